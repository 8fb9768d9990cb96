package com.obnobex.restaurant.andr.param;

/**
 * One page of the user's delivery addresses.
 */
public class ReqParamsGetAddress extends ReqParamsPaging {
}
