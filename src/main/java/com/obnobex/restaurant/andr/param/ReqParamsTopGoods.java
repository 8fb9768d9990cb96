package com.obnobex.restaurant.andr.param;

/**
 * The home page's top goods; it sends only the common fields.
 */
public class ReqParamsTopGoods extends ReqParamsSpecial {
}
