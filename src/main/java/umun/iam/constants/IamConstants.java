/*
 * Holds the URL paths and request parameter names of the v1 user API, built by concatenation so
 * that every node sits under /api/v1/user. For example, NODE_PASSWORD becomes
 * /api/v1/user/{uid}/password, with uid bound by @PathVariable.
 */
package umun.iam.constants;

public class IamConstants {

    public final static String NODE_USER = "/api/v1/user";
    public final static String NODE_USER_REGISTER = NODE_USER + "/register";
    public final static String REQ_PARAM_ADMINS = "isAdmins";
    public final static String REQ_PARAM_ALLOW_BLOCKED = "allowBlocked";

    public final static String PATH_VARIABLE_USER_ID = "uid";
    public static final String NODE_SPECIFIC_USER = NODE_USER + "/{" + PATH_VARIABLE_USER_ID + "}";

    public static final String NODE_LOGIN = NODE_USER + "/login";

    public static final String NODE_PASSWORD = NODE_SPECIFIC_USER + "/password";

    public static final String REQ_PARAM_CREDENTIAL = "credential";

    public static final String NODE_FCM_TOKEN = NODE_USER + "/fcmtoken";

}
