package com.sy277.sdk.api;

/**
 * Platform server address and the paths appended to it.
 */
public class Constant {

    /**
     * System property naming the platform server's base URL (no trailing slash).
     */
    public static final String SERVER_URL_PROPERTY = "sy277.server.url";

    public static final String[] HTTP_URLS = new String[]{
            System.getProperty(SERVER_URL_PROPERTY, "http://127.0.0.1:8277")
    };

    public static String HTTP_URL = HTTP_URLS[0];

    public static final String INIT = "/sdkapi/init";
    public static final String REFRESH_GAME_DATA = "/sdkapi/game_data";
    public static final String GET_USER_CERTIFICATION = "/sdkapi/user_certification";
    public static final String UPDATE_USER_GAME_ONLINE = "/sdkapi/online_time";
    public static final String CERTIFICATION_PAGE = "/h5/certification";
}
