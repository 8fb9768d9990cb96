/*
 * Names string keys for app events such as login, logout, list refreshes and pay-way choice; the
 * fields are public static but not final, so any code can reassign them.
 */
package com.obnobex.restaurant.andr.event;

public final class EventConstant {
	
	public static String LOGIN_SUCCESS = "loginSuccess";
	public static String THREE_BIND_SUCCESS = "three_bind_success";
	public static String LOGOUT = "logout";
	public static String REFRESH_USER_INFO = "refresh_user_info";
    public static String REFRESH_ADDRESS_LIST = "refreshAddressList";
    public static String REFRESH_ORDER_LIST = "refreshOrderList";
    public static String GO_TO_HOME = "go_to_home";
    public static String BOTTOM_PAY_WAY = "bottom_pay_way";
    public static String SELECTED_POI = "selectedPoi";

}
