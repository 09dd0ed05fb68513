/*
 * Exposes the v1 user REST endpoints: adding and self-registering users, listing and reading them,
 * updating details, password and header-token login, password change, and FCM token storage. Each
 * handler first resolves the caller from the Authorization header through TokenService, in most
 * cases restricted to a list of roles, then calls UserService, UserServiceBasic or TokenService,
 * with IamPrefService choosing between the basic-auth and token-based services. A
 * ValidationException becomes a response carrying its message, and usually its status. When the
 * static UserService.userActivityListener is set, it changes the required creator roles, the
 * single-user lookup and the login response.
 */
package umun.iam.controller;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import umun.core.constants.ValidationException;
import umun.core.service.SystemPrefService;
import umun.core.util.TextUtil;
import umun.iam.constants.IamConstants;
import umun.iam.constants.UserTypes;
import umun.iam.model.Token;
import umun.iam.model.User;
import umun.iam.model.request.RequestLoginUser;
import umun.iam.model.request.RequestRegisterMe;
import umun.iam.model.request.RequestRegisterUser;
import umun.iam.model.request.RequestUpdateUser;
import umun.iam.model.response.ResponseLogin;
import umun.iam.service.IamPrefService;
import umun.iam.service.TokenService;
import umun.iam.service.UserService;
import umun.iam.service.UserServiceBasic;
import umun.iam.util.StringValidationUtil;
import umun.iam.util.UserUtil;
import umun.log.entity.LoginLog;
import umun.log.service.LoginLogService;

@RestController
public class UserController {

    @Autowired
    private UserService userService;

    @Autowired
    private UserServiceBasic userServiceBasic;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private SystemPrefService systemPrefService;

    @Autowired
    private IamPrefService iamPrefService;

    @Autowired
    private LoginLogService loginLogService;

    /**
     * Spring injects a request-scoped proxy here, so getRemoteAddr() reads the current call's
     * client address even though the controller is a singleton.
     */
    @Autowired
    private HttpServletRequest request;

    /**
     * Two named log4j loggers keep login events apart from the audit lines for user changes.
     */
    private Logger loginLog = Logger.getLogger("login");
    private Logger userLog = Logger.getLogger("user");

    @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.POST, value = IamConstants.NODE_USER)
    @ApiOperation(value = "Add User", notes = "Admin/Mother panel may add users")
    @Transactional
    @ResponseBody
    public ResponseEntity<?> addUser(@RequestHeader("Authorization") String authHeader, @RequestBody RequestRegisterUser registerUser) {
        try {
            // Only SU may create users, unless the listener supplies its own role list for this
            // request.
            UserTypes[] expectedCreatorType = {UserTypes.SU};
            if(UserService.userActivityListener != null){
                expectedCreatorType = UserService.userActivityListener.getExpectedCreatorType(registerUser);
            }
            Token token = tokenService.getToken(authHeader,expectedCreatorType);
            // The caller resolved from the token is passed on as the creator, and the basic-auth
            // preference sends creation to UserServiceBasic instead of UserService.
            if(iamPrefService.isBasicAuth()){
                userServiceBasic.createNewUser(registerUser, token.getUser());
            } else {
                userService.createNewUser(registerUser, token.getUser());
            }
            return ResponseEntity.ok("New user created.");
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }

    @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.POST, value = IamConstants.NODE_USER_REGISTER)
    @ApiOperation(value = "Register User", notes = "User registers himself. Always added as client")
    @ResponseBody
    public ResponseEntity<?> register(@RequestBody RequestRegisterMe registerUser) {
        try {
            if(iamPrefService.isBlockRegister()){
                throw new ValidationException("Registeration not allowed!!",HttpStatus.METHOD_NOT_ALLOWED);
            }
            // A missing type defaults to CLIENT, and any other explicit type is refused with 401,
            // so self-registration can only create clients.
            if(registerUser.getUserType() == null){
                registerUser.setUserType(UserTypes.CLIENT);
            }
            if (!registerUser.getUserType().equals(UserTypes.CLIENT)) {
                throw new ValidationException("Please contact Admin for adding non clients.", HttpStatus.UNAUTHORIZED);
            }
            // The user is created with no creator, and its token is then moved from the phone to
            // the password in the request.
            User savedUser = userService.createNewUser(registerUser, null);
            tokenService.updateToken(savedUser, registerUser.getPassword());
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
        return ResponseEntity.ok("New user created.");
    }

    @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.GET, value = IamConstants.NODE_USER)
    @ResponseBody
    public ResponseEntity<?> getUsers(@RequestHeader("Authorization") String authHeader, @RequestParam(IamConstants.REQ_PARAM_ADMINS) boolean isAdmin, @RequestParam(IamConstants.REQ_PARAM_ALLOW_BLOCKED) boolean allowBlocked) {
        try {
            // Every role except CLIENT may list users, and the two query flags and the caller are
            // handed to getAllUsers unchanged.
            Token token = tokenService.getToken(authHeader, new UserTypes[]{UserTypes.SU, UserTypes.ADMIN, UserTypes.PANEL, UserTypes.MOTHER_PANEL, UserTypes.VIEWER});
            return ResponseEntity.ok(userService.getAllUsers(isAdmin, allowBlocked, token.getUser()));
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }

    @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.GET, value = IamConstants.NODE_SPECIFIC_USER)
    @ResponseBody
    public ResponseEntity<?> getUser(@RequestHeader("Authorization") String authHeader, @PathVariable(IamConstants.PATH_VARIABLE_USER_ID) long userId) {
        try {
            // Reading your own record needs only a valid token. For another id, the caller must
            // also hold one of the listed roles, checked by calling getToken a second time on the
            // same header, and must pass UserUtil.validateAccess for that id.
            if (tokenService.getToken(authHeader).getUser().getId() != userId) {
                Token adminToken = tokenService.getToken(authHeader, new UserTypes[]{UserTypes.ADMIN, UserTypes.SU, UserTypes.PANEL, UserTypes.MOTHER_PANEL, UserTypes.VIEWER});
                UserUtil.validateAccess(adminToken.getUser(), userId);
            }
            // When a listener is set, it fully replaces findUser as the source of the returned
            // record.
            if(UserService.userActivityListener != null){
                return ResponseEntity.ok(UserService.userActivityListener.findUser(userId));
            }
            return ResponseEntity.ok(userService.findUser(userId));
       } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }

    @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.PUT, value = IamConstants.NODE_SPECIFIC_USER)
    @ResponseBody
    public ResponseEntity<?> updateUser(@RequestHeader("Authorization") String authHeader, @RequestBody RequestUpdateUser requestUpdateUser, @PathVariable(IamConstants.PATH_VARIABLE_USER_ID) long userId) {
        try {
            // Unlike reads, updates are not open to VIEWER.
            Token adminToken = tokenService.getToken(authHeader, new UserTypes[]{UserTypes.ADMIN, UserTypes.SU, UserTypes.PANEL, UserTypes.MOTHER_PANEL});
            UserUtil.validateAccess(adminToken.getUser(), userId);
            User userToBeUpdated = userService.findUser(userId);
            // The audit line records the old phone, email and blocked flag before updateUser runs,
            // since the update may change them.
            userLog.info(String.format("User (%d:%s) details updated by %d:%s. OLD_VALUES PH:%s EM:%s BL:%b", userToBeUpdated.getId(), userToBeUpdated.getFullName(), adminToken.getUser().getId(), adminToken.getUser().getFullName(), userToBeUpdated.getPhone(), userToBeUpdated.getEmail(), userToBeUpdated.isBlocked()));
            // The old phone is kept in a local because userToBeUpdated is reassigned below to the
            // updated user, whose phone may differ.
            String oldPhone = userToBeUpdated.getPhone();
            userToBeUpdated = userService.updateUser(userToBeUpdated, requestUpdateUser, adminToken.getUser());
            // Blocking takes precedence: a blocked user gets only the blocked message. The
            // credentials message is sent only when the phone in the request differs from the old
            // one, and a null phone in the request also counts as different.
            if (requestUpdateUser.isBlocked()) {
                tokenService.notifyLogout(userToBeUpdated, "You are blocked from the system. Contact the admin.");
            } else if (!oldPhone.equals(requestUpdateUser.getPhone())) {
                tokenService.notifyLogout(userToBeUpdated, "Your login credentials have changed. Contact the admin.");
            }
            return ResponseEntity.ok(userToBeUpdated);
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }

    @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.POST, value = IamConstants.NODE_LOGIN)
    @ResponseBody
    public ResponseEntity<?> login(@RequestBody RequestLoginUser loginUser) {
        try {
            // A null token means the credentials did not match and becomes 401; a
            // ValidationException also maps to 401, ignoring its own status.
            Token token = tokenService.getToken(loginUser);
            if (token == null) {
                return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("Wrong login credentials");
            } else {
                ResponseLogin response = new ResponseLogin();
                response.setAuthToken(token.getToken());
                // The role is sent to the client as its int code, for example 1 for ADMIN.
                response.setUType(token.getUser().getUserType().getUserType());
                response.setMinRequiredVersion(systemPrefService.getMinRequiredVersion());
                response.setLatestVersion(systemPrefService.getLatestVersion());
                response.setId(token.getUser().getId());
                response.setName(token.getUser().getFullName());
                loginLog.info(String.format("Password login by %d : %s", token.getUser().getId(),token.getUser().getFullName()));
                // The login is written to LoginLog with the client address before the listener
                // runs, and the listener receives that entry and may return a different body.
                LoginLog logLogin = loginLogService.logLogin(token.getUser(), loginUser,request.getRemoteAddr());
                if(UserService.userActivityListener != null){
                    return ResponseEntity.ok(UserService.userActivityListener.onLogin(response,token.getUser(), logLogin));
                }
                return ResponseEntity.ok(response);
            }
        } catch (ValidationException e) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(e.getMessage());
        }
    }

    @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.GET, value = IamConstants.NODE_LOGIN)
    @ResponseBody
    public ResponseEntity<?> login(@RequestHeader("Authorization") String authHeader) {
        // An empty header is rejected with 400 before any token lookup.
        if (TextUtil.isEmpty(authHeader)) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Auth Header Required");
        }
        try {
            Token token = tokenService.getToken(authHeader);
            loginLog.info(String.format("Auto login by %d : %s", token.getUser().getId(),token.getUser().getFullName()));
            // Returns the token string of the Token resolved from the header.
            return ResponseEntity.ok(token.getToken());
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("Some error occurred.");
        }
    }

     @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.POST, value = IamConstants.NODE_PASSWORD)
    @ResponseBody
    public ResponseEntity<?> changePassword(@RequestHeader("Authorization") String authHeader, @RequestBody String newPassword, @PathVariable(IamConstants.PATH_VARIABLE_USER_ID) long userId) {
        try {
            Token token = tokenService.getToken(authHeader);
            User user = token.getUser();
            // A userId of zero or below always means the caller's own account; for example, caller
            // 7 posting to /api/v1/user/0/password changes user 7's password. Only a positive id
            // that names someone else goes through the role check and validateAccess, and that
            // user is then loaded.
            if (!(token.getUser().getId() == userId) && userId > 0) {
                Token adminToken = tokenService.getToken(authHeader, new UserTypes[]{UserTypes.ADMIN, UserTypes.SU, UserTypes.PANEL, UserTypes.MOTHER_PANEL});
                UserUtil.validateAccess(adminToken.getUser(), userId);
                user = userService.findUser(userId);
            }
            // This check runs before either service, so a ValidationException from it leaves the
            // password unchanged; both services receive the raw newPassword.
            StringValidationUtil.getValidatedPassword(newPassword);
            // Basic-auth mode changes the password through UserServiceBasic; otherwise
            // TokenService.updateToken receives the new password, the same call that register
            // uses.
            if(iamPrefService.isBasicAuth()){
                userServiceBasic.changePassword(user, newPassword);
            } else {
                tokenService.updateToken(user, newPassword);
            }
            return ResponseEntity.ok("Password changed successfully.");
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }

    @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.POST, value = IamConstants.NODE_FCM_TOKEN)
    @ResponseBody
    public ResponseEntity<?> updateFCMToken(@RequestHeader("Authorization") String authHeader,
                                @RequestBody String fcmToken) {
        try{
            Token token = tokenService.getToken(authHeader);
            // The raw request body is taken as the caller's FCM token, and the "k" reply carries
            // no data.
            userService.updateFcmToken(token.getUser(), fcmToken);
            return ResponseEntity.ok("k");
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }

    @CrossOrigin(origins = "*")
    @RequestMapping(method = RequestMethod.DELETE, value = IamConstants.NODE_FCM_TOKEN)
    @ResponseBody
    public ResponseEntity<?> deleteFCMToken(@RequestHeader("Authorization") String authHeader) {
        try{
            Token token = tokenService.getToken(authHeader);
            // Clears the caller's FCM token and needs no request body.
            userService.deleteFcmToken(token.getUser());
            return ResponseEntity.ok("k");
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }
}
