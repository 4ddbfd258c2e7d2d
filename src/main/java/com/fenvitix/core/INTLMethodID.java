/*
 * Holds the integer IDs that name SDK methods, grouped by feature under comment headings. Each
 * value is a compile-time constant, so code that reads it gets the value inlined, and changing one
 * means every user must be rebuilt. Most groups share a leading range, such as Auth in the 100s,
 * Push in the 400s and Compliance in the 900s. Values inside a group are not always in declaration
 * order, and some hundreds are shared by two headings.
 */
package com.fenvitix.core;

public class INTLMethodID {

    //LBS方法ID
    public static final int INTL_METHOD_ID_LBS_REQUEST_IPINFO = 1201;
    /**
     * Listed under the LBS heading but uses the 1300s rather than LBS's 1200s.
     */
    public static final int INTL_METHOD_ID_EXTEND_INVOKE = 1301;

    // Achievements方法ID
    public static final int INTL_METHOD_ID_ACHIEVEMENT_UNLOCK = 2701;
    /**
     * The Achievement IDs 2701–2703 are the highest values in this class.
     */
    public static final int INTL_METHOD_ID_ACHIEVEMENT_INCREMENT = 2702;
    public static final int INTL_METHOD_ID_ACHIEVEMENT_SHOW_UI = 2703;

    //Auth方法ID
    public static final int INTL_METHOD_ID_AUTH_AUTOLOGIN = 101;
    /**
     * Auth IDs run from 101 to 125 without gaps. Before adding one, search by value, because the
     * later Auth blocks below jump around.
     */
    public static final int INTL_METHOD_ID_AUTH_LOGIN = 102;
    public static final int INTL_METHOD_ID_AUTH_BIND = 103;
    public static final int INTL_METHOD_ID_AUTH_GET_AUTH_RESULT = 104;
    public static final int INTL_METHOD_ID_AUTH_SWITCH_USER = 105;
    public static final int INTL_METHOD_ID_AUTH_QUERY_USER_INFO = 106;
    public static final int INTL_METHOD_ID_AUTH_LOGOUT = 107;
    public static final int INTL_METHOD_ID_AUTH_LOGIN_WITH_CONFIRM_CODE = 108;
    public static final int INTL_METHOD_ID_AUTH_WAKEUP = 109;
    public static final int INTL_METHOD_ID_AUTH_SCHEME = 110;
    public static final int INTL_METHOD_ID_AUTH_RESET_GUEST = 111;
    public static final int INTL_METHOD_ID_AUTH_QUERY_CAN_BIND = 112;
    public static final int INTL_METHOD_ID_AUTH_QUERY_ACTIVE_USER = 113;
    public static final int INTL_METHOD_ID_AUTH_SHOW_ACCOUNT_PICKER = 114;
    public static final int INTL_METHOD_ID_AUTH_CHECK_ACTIVE_USER = 115;
    public static final int INTL_METHOD_ID_AUTH_NEED_REFRESH_USER = 116;
    public static final int INTL_METHOD_ID_AUTH_REQUEST_VERIFY_CODE = 117;
    public static final int INTL_METHOD_ID_AUTH_RESET_PASSWORD = 118;
    public static final int INTL_METHOD_ID_AUTH_MODIFY_ACCOUNT = 119;
    public static final int INTL_METHOD_ID_AUTH_LOGIN_WITH_CODE = 120;
    public static final int INTL_METHOD_ID_AUTH_QUERY_REGISTER_STATUS = 121;
    public static final int INTL_METHOD_ID_AUTH_QUERY_VERIFY_CODE_STATUS = 122;
    public static final int INTL_METHOD_ID_AUTH_QUERY_IS_RECEIVE_EMAIL = 123;
    public static final int INTL_METHOD_ID_AUTH_REGISTER = 124;
    public static final int INTL_METHOD_ID_AUTH_MODIFY_PROFILE = 125;

    // token
    public static final int INTL_METHOD_ID_QUERY_ID_TOKEN = 130;

    /**
     * Continues after the token ID at 130; no constant in this class takes 131.
     */
    public static final int INTL_METHOD_ID_AUTH_UNBIND = 132;
    public static final int INTL_METHOD_ID_AUTH_QUERY_USERNAME_STATUS = 133;
    public static final int INTL_METHOD_ID_AUTH_QUERY_DATA_PROTECTION_ACCEPTANCE= 134;
    public static final int INTL_METHOD_ID_AUTH_MODIFY_DATA_PROTECTION_ACCEPTANCE= 135;
    public static final int INTL_METHOD_ID_AUTH_QUERY_ACCOUNT_PROFILE = 136;
    public static final int INTL_METHOD_ID_AUTH_LAUNCH_ACCOUNT_UI = 137;
    public static final int INTL_METHOD_ID_AUTH_QUERY_LEGAL_DOCUMENTS = 138;
    public static final int INTL_METHOD_ID_AUTH_MODIFY_LEGAL_DOCUMENTS = 139;
    public static final int INTL_METHOD_ID_AUTH_QUERY_BIND_INFO = 140;
    public static final int INTL_METHOD_ID_AUTH_CANCEL_ACCOUNT_DELETION = 141;
    /**
     * Jumps from 141 to 161. The values 153 to 160 are declared further down, after 165.
     */
    public static final int INTL_METHOD_ID_AUTH_BIND_WITH_VERIFY_CODE = 161;
    public static final int INTL_METHOD_ID_AUTH_BIND_USING_PLUGIN_CACHE = 162;
    public static final int INTL_METHOD_ID_AUTH_AUTO_LOGIN_FOR_LI = 163;
    public static final int INTL_METHOD_ID_AUTH_QUERY_NEED_UPGRADE = 165;

    /**
     * Declared after 165 even though these values are lower. No constant in this class takes 155
     * or 157.
     */
    public static final int INTL_METHOD_ID_AUTH_QUERY_ACCOUNT_REGISTRATION_INFO = 153;
    public static final int INTL_METHOD_ID_AUTH_AUTHORIZE_USING_PLUGIN_CACHE = 154;
    public static final int INTL_METHOD_ID_AUTH_CANCEL_LI_DELETION = 156;
    public static final int INTL_METHOD_ID_AUTH_UPGRADE_SACC_TO_LI = 158;
    public static final int INTL_METHOD_ID_AUTH_GET_LI_UID_TOKEN_FOR_CERT = 159;
    public static final int INTL_METHOD_ID_AUTH_LOGIN_WITH_VERIFY_CODE = 160;

    /**
     * The highest Auth value, standing apart from the 153–165 run.
     */
    public static final int INTL_METHOD_ID_AUTH_ACTIVATE_PGS_SERVICE = 179;

    //garena subchannel unbind
    public static final int INTL_METHOD_ID_AUTH_UNBIND_GARENA_SUBCHANNEL = 222;

    //Compliance
    public static final int INTL_METHOD_ID_COMPLIANCE_COMMMIT_BIRTHDAY = 906;
    /**
     * Compliance values are not in declaration order: 906 is declared first and 907 comes after
     * 908. Look a value up before reusing it.
     */
    public static final int INTL_METHOD_ID_COMPLIANCE_SET_USERPROFILE = 901;
    public static final int INTL_METHOD_ID_COMPLIANCE_QUERY_USERStATUS = 902;
    public static final int INTL_METHOD_ID_COMPLIANCE_SET_ADULTHOOD = 903;
    public static final int INTL_METHOD_ID_COMPLIANCE_SET_EUAGREESTATUS = 904;
    public static final int INTL_METHOD_ID_COMPLIANCE_SEND_EMAIL = 905;
    public static final int INTL_METHOD_ID_COMPLIANCE_QUERY_ISEEA = 908;
    public static final int INTL_METHOD_ID_COMPLIANCE_SET_PARENT_CERTIFICATE_STATUS = 907;
    public static final int INTL_METHOD_ID_COMPLIANCE_VERIFY_CREDIT_CARD = 909;
    public static final int INTL_METHOD_ID_COMPLIANCE_INIT = 910;
    public static final int INTL_METHOD_ID_COMPLIANCE_INIT_WITH_PARAMS = 911;
    public static final int INTL_METHOD_ID_COMPLIANCE_SET_USER_INFO_WITH_AGE_STATUS = 912;
    public static final int INTL_METHOD_ID_COMPLIANCE_SET_USER_INFO_WITH_BIRTHDAY = 913;
    public static final int INTL_METHOD_ID_COMPLIANCE_QUERY_USER_INFO = 914;
    public static final int INTL_METHOD_ID_COMPLIANCE_QUERY_STRATEGY = 915;
    public static final int INTL_METHOD_ID_COMPLIANCE_VERIFY_REAL_NAME = 916;
    /**
     * Jumps from 916 to 925 and then to 932. No constant in this class takes 917–924 or 926–931.
     */
    public static final int INTL_METHOD_ID_COMPLIANCE_VERIFY_ADULT = 925;
    public static final int INTL_METHOD_ID_COMPLIANCE_REQUEST_USER_AGE_STATUS = 932;
    public static final int INTL_METHOD_ID_COMPLIANCE_SET_CUSTOM_AGE_GATES = 933;
    public static final int INTL_METHOD_ID_COMPLIANCE_GET_USER_VERIFICATION_INFO = 934;



    //Analytics
    public static final int INTL_METHOD_ID_ANALYTICS_CRASH_EXTRA_MESSAGE = 701;
    /**
     * Sits under Analytics with the 700s, though its name has no ANALYTICS prefix.
     */
    public static final int INTL_METHOD_ID_DEVICE_LEVEL = 703;
    /**
     * 742 is far above the other Analytics values, 701 and 703.
     */
    public static final int INTL_METHOD_ID_ANALYTICS_ADJUST_ATTRS_CHANGED = 742;

    //Customer
    public static final int INTL_METHOD_ID_CUSTOMER_INIT = 1101;
    public static final int INTL_METHOD_ID_SHOW_ALLFAQSECTIONS = 1102;
    public static final int INTL_METHOD_ID_SHOW_FAQSECTION = 1103;
    public static final int INTL_METHOD_ID_SHOW_SINGLEFAQ = 1104;

    //Notice
    public static final int INTL_METHOD_ID_NOTICE_REQUEST_DATA = 501;

    // Device Display
    public static final int INTL_METHOD_ID_DISPLAY_CUTOUT = 603;

    // update
    public static final int INTL_METHOD_ID_UDPATE_START_REPO_NEW_VERSION_INFO = 1001;
    /**
     * The update block fills 1001–1004 with no gaps.
     */
    public static final int INTL_METHOD_ID_UDPATE_PROGRESS = 1002;
    public static final int INTL_METHOD_ID_UDPATE_RESULT = 1003;
    public static final int INTL_METHOD_ID_UDPATE_OPTIONAL_REPO_INIT_RESULT = 1004;

    // Push
    public static final int INTL_METHOD_ID_PUSH_REGISTER = 401;
    /**
     * Push IDs fill 401–411 with no gaps, so the next free Push value is 412.
     */
    public static final int INTL_METHOD_ID_PUSH_UNREGISTER = 402;
    public static final int INTL_METHOD_ID_PUSH_SET_TAG = 403;
    public static final int INTL_METHOD_ID_PUSH_DELETE_TAG = 404;
    public static final int INTL_METHOD_ID_PUSH_ADD_LOCAL_NOTIFICATION = 405;
    public static final int INTL_METHOD_ID_PUSH_CLEAR_LOCAL_NOTIFICATIONS = 406;
    public static final int INTL_METHOD_ID_PUSH_NOTIFICATION_CALLBACK = 407;
    public static final int INTL_METHOD_ID_PUSH_NOTIFICATION_SHOW = 408;
    public static final int INTL_METHOD_ID_PUSH_NOTIFICATION_CLICK = 409;
    public static final int INTL_METHOD_ID_PUSH_SET_ACCOUNT = 410;
    public static final int INTL_METHOD_ID_PUSH_DELETE_ACCOUNT = 411;

    // WebView
    public static final int INTL_METHOD_ID_WEBVIEW_WINDOW_OPEN = 300;
    /**
     * WebView IDs start at 300 rather than 301.
     */
    public static final int INTL_METHOD_ID_WEBVIEW_CLOSE_URL = 301;
    public static final int INTL_METHOD_ID_WEBVIEW_GET_ENCRYPT_URL = 302;
    public static final int INTL_METHOD_ID_WEBVIEW_JS_CALL = 303;

    public static final int INTL_METHOD_ID_WEBVIEW_JS_SHARE = 304;
    public static final int INTL_METHOD_ID_WEBVIEW_JS_SEND_MESSAGE = 305;
    public static final int INTL_METHOD_ID_WEBVIEW_JS_IS_APP_INSTALLED = 306;
    public static final int INTL_METHOD_ID_WEBVIEW_TOOLBAR_SHARE = 307;
    /**
     * Follows 307 directly; no constant in this class takes 308.
     */
    public static final int INTL_METHOD_ID_WEBVIEW_JS_BIND_RESULT = 309;

    //Tools
    public static final int INTL_METHOD_ID_TOOLS_OPEN_DEEP_LINK = 601;
    /**
     * Tools holds 601–602, and the Device Display ID 603 above shares the same hundreds.
     */
    public static final int INTL_METHOD_ID_TOOLS_CONVERT_SHORT_URL = 602;

    // dns解析域名相关
    public static final int INTL_METHOD_ID_DNS_QUERY_IP_BY_HOST = 1401;

    //Friend
    public static final int INTL_METHOD_ID_FRIEND_SHARE = 201;
    /**
     * Friend IDs are 201–203, and 222 under the Auth-related heading also falls in the 200s.
     */
    public static final int INTL_METHOD_ID_FRIEND_SEND_MESSAGE = 202;
    public static final int INTL_METHOD_ID_FRIEND_QUERY_FRIENDS = 203;

    //Passkey
    public static final int INTL_METHOD_ID_CREATE_PASSKEY_NATIVE = 2406;
    /**
     * The Passkey heading covers 2401 and 2406–2408, declared out of value order. No constant in
     * this class takes 2402–2405.
     */
    public static final int INTL_METHOD_ID_QRCODE_SCAN = 2401;
    public static final int INTL_METHOD_ID_LOGIN_PASSKEY_NATIVE = 2407;
    public static final int INTL_METHOD_ID_DELETE_PASSKEY_NATIVE = 2408;

    // WhatsApp sig
    public static final int INTL_METHOD_ID_GET_WHATSAPP_SIG = 2200;

}
