/*
 * Holds shared string constants: three-digit server error codes, the device type label, a device
 * model string, section names, and key_user_id, the preference key under which both messaging
 * services read the stored user id.
 */
package com.app.spardhamantraacademy.utilities;

public class Constant {

    public static final String ONE_PLUS_6 = "ONEPLUSA6000";

    public static final String DEVICE_TYPE = "android";

    public static final String ERROR_NO_RECORD_FOUND = "000";
    public static final String ERROR_LOGIN_OTHER_DEVICE = "104";
    public static final String ERROR_DEACTIVATE_USER = "105";
    public static final String ERROR_MAX_LIMIT = "106";

    public static final String USER_ID = "key_user_id";
    public static final String COURSE = "course";
    public static final String FEATURE = "feature";
    public static final String RECENT = "recent";

}
