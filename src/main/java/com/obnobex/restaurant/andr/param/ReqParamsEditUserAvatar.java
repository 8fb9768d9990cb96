package com.obnobex.restaurant.andr.param;

/**
 * The avatar edit (flag 0) of the editUserInfo route. It is sent as a multipart form with the
 * image, whose parts are read from this object.
 */
public class ReqParamsEditUserAvatar extends ReqParamsEditUserInfo {
}
