/*
 * Holds the server endpoint URLs used by the rest of the app, each built by appending a path
 * segment to First.API_PATH. The values are computed once, when the class is first initialized, so
 * they reflect whatever First.API_PATH held at that moment. Callers pass these strings straight to
 * network requests as the target URL.
 */
package com.belvilia;

/**
 * The fields are public, static and not final, so any code can reassign an endpoint at runtime.
 * Such a change is seen by every later reader of the field.
 */
public class APIC {

    public static String API_UPDATE_PROFILE = First.API_PATH + "update_profile";

    public static String API_EXCHANGE =  First.API_PATH + "exchanges";
    public static String API_DOMESTIC_EXCHANGE =  First.API_PATH + "domestic_exchanges";

    /**
     * The "click" endpoint is the one BR posts to after an ad click leads to an install.
     */
    public static String API_ADs_APP = First.API_PATH + "click";
    public static String API_IMPRESSION = First.API_PATH + "impression";
    public static String API_VIDEO_TASK = First.API_PATH + "video_task";
    public static String API_WALLET = First.API_PATH + "wallet";
    public static String API_FAQ = First.API_PATH + "faq";
    public static String API_NETWORK = First.API_PATH + "network";
    public static String API_NOTIFICATION = First.API_PATH + "notification";
    public static String API_INIT = First.API_PATH + "initial";
    public static String API_CLICK_CONFIG = First.API_PATH + "getClickConfigs";

    public static String API_WALLPAPER = First.API_PATH + "wallpaper";
    public static String API_SHARE_MESSAGE = First.API_PATH + "shareApp";

    /**
     * The transfer and domestic-transfer endpoints come in parallel pairs, one pair for making a
     * request and one for reading the history.
     */
    public static String API_TRANSFER_REQUEST = First.API_PATH + "transfer_request";
    public static String API_DOMESTIC_TRANSFER_REQUEST = First.API_PATH + "domestic_transfer_request";
    public static String API_TRANSFER_HISTORY = First.API_PATH + "transfer_history";
    public static String API_DOMESTIC_TRANSFER_HISTORY = First.API_PATH + "domestic_transfer_history";
    public static String API_GET_SUPPORT_TITLE = First.API_PATH + "getSupportTitle";
    public static String API_SUPPORT_REQUEST = First.API_PATH + "support_request";
    public static String API_SUPPORT_HISTORY = First.API_PATH + "support_history";

    public static String API_TASK = First.API_PATH + "task";
    public static String API_CHARGES = First.API_PATH + "getCharges";

    public static String API_LOGIN = First.API_PATH + "login";
    public static String API_SIGN_UP = First.API_PATH + "signup";
    public static String API_TASK_DATA = First.API_PATH + "getTaskData";

}
