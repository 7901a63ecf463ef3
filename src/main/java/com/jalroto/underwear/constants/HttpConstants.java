/*
 * Holds endpoint URLs built by appending paths to two base URLs read from system properties when
 * the class loads, each with a built-in default.
 */
package com.jalroto.underwear.constants;

/**
 * 接口地址。服务器地址取自系统属性 server.url，微信接口地址取自 wx.api.url。
 */
public class HttpConstants {
    public static final int serverRequestOK = 200;

    /**
     * Paths are appended directly, so the base must end with "/". Because the fields are static
     * final, setting the property after class load has no effect.
     */
    public static final String BASE_URL = System.getProperty("server.url", "http://203.0.113.10:8081/intellingence-web/");
    public static final String WX_API_URL = System.getProperty("wx.api.url", "https://api.weixin.qq.com/sns/");

    /** 短信模板 */
    public static final String VERIFY_CODE = "YOUR_SMS_TEMPLATE_ID";

    public static final String WX_GET_TOKEN = WX_API_URL + "oauth2/access_token";
    public static final String WX_GET_USER = WX_API_URL + "userinfo";

    public static final String WX_IS_EXIT_URL = BASE_URL + "user/weixinExist";
    public static final String WX_LOGIN_URL = BASE_URL + "user/weixinLogin";
    public static final String PHONE_LOGIN_URL = BASE_URL + "user/login";
    public static final String PHONE_REGIST_URL = BASE_URL + "user/register";
    public static final String PWD_RESET_URL = BASE_URL + "user/resetPassword";
    public static final String USER_EDIT_URL = BASE_URL + "user/edit";
    public static final String UPLOAD_IMG_URL = BASE_URL + "picture/upload";
    public static final String FEEDBACK_URL = BASE_URL + "feedback/add";

    public static final String SPORT_TOADAY_URL = BASE_URL + "sport/today";
    public static final String SPORT_ADD_URL = BASE_URL + "sport/add";
    public static final String SPORT_LIST_URL = BASE_URL + "sport/list";
    public static final String SPORT_STATISTIC_URL = BASE_URL + "sport/statistics";
    /**
     * Holds a %s placeholder, so it must be formatted before use as a URL.
     */
    public static final String SPORT_DETAIL_URL = BASE_URL + "sport/detail/%s";
}
