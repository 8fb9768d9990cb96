/*
 * Empty request-parameter type with no fields.
 */
package com.obnobex.restaurant.andr.param;

public class ReqParamsGetMsgList {
}
