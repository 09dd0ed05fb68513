/*
 * Serves the v2 user endpoints, which receive the caller from Spring Security as an Authentication
 * whose principal UserServiceBasic.getUser turns into CustomUserDetails. Login builds a richer
 * response than v1, adding country, language, email, roles and phone. Registration always creates
 * a client with the default language. The secured key endpoint lets SU and ADMIN users fetch
 * another user's token.
 */
package umun.iam.controller;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import umun.core.constants.ValidationException;
import umun.core.service.SystemPrefService;
import umun.iam.constants.UserTypes;
import umun.iam.model.CustomUserDetails;
import umun.iam.model.Token;
import umun.iam.model.request.RequestLoginUser;
import umun.iam.model.request.RequestRegisterUser;
import umun.iam.model.response.ResponseLogin;
import umun.iam.service.IamPrefService;
import umun.iam.service.TokenService;
import umun.iam.service.UserService;
import umun.iam.service.UserServiceBasic;
import umun.log.entity.LoginLog;
import umun.log.service.LoginLogService;

/**
 * Every path here gets the /api/v2 prefix, so login is GET /api/v2/secured/user/login, and CORS is
 * open to any origin for all handlers.
 */
@RestController
@RequestMapping("/api/v2")
@CrossOrigin(origins = "*")
public class UserControllerBasic {

    @Autowired
    private SystemPrefService systemPrefService;

    @Autowired
    private LoginLogService loginLogService;

    @Autowired
    private HttpServletRequest request;

    @Autowired
    private TokenService tokenService;

    @Autowired
    private IamPrefService iamPrefService;

    @Autowired
    private UserServiceBasic userServiceBasic;

    @GetMapping("/secured/user/login")
    public ResponseEntity<?> login(Authentication authentication) {
        try {
            CustomUserDetails user = UserServiceBasic.getUser(authentication);
            // This stays null for users with a country, so in that case the login log gets no
            // request object.
            RequestLoginUser requestLoginUser = null;
            ResponseLogin response = new ResponseLogin();
            // Users without a country get a token from TokenService using their phone and the
            // password kept as the Authentication credentials, matching the provider's phone
            // fallback. Users with a country return the token already held on their details.
            if (user.getCountry() == null) {
                // The cast relies on the credentials being a String, which is how
                // CustomAuthenticationProvider stores the password.
                requestLoginUser = new RequestLoginUser(user.getPhone(), (String) authentication.getCredentials());
                Token token = tokenService.getToken(requestLoginUser);
                response.setAuthToken(token.getToken());
            } else {
                response.setAuthToken(user.getToken());
            }
            response.setUType(user.getUserType().getUserType());
            response.setMinRequiredVersion(systemPrefService.getMinRequiredVersion());
            response.setLatestVersion(systemPrefService.getLatestVersion());
            response.setId(user.getId());
            response.setName(user.getFullName());
            response.country = user.getCountry();
            response.language = user.getLanguage();
            response.email = user.getEmail();
            response.roles = user.getRoles();
            response.phone = user.getPhone();
            LoginLog logLogin = loginLogService.logLogin(user, requestLoginUser, request.getRemoteAddr());
            if (UserService.userActivityListener != null) {
                // If set, the listener gets the log entry and may replace the response body.
                return ResponseEntity.ok(UserService.userActivityListener.onLogin(response, user, logLogin));
            }
            return ResponseEntity.ok(response);
        } catch (ValidationException e) {
            // Every ValidationException maps to 401 here, regardless of its own status.
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(e.getMessage());
        }
    }

    @PostMapping("/user")
    public ResponseEntity<?> register(@RequestBody RequestRegisterUser requestRegisterUser) {
        try {
            if(iamPrefService.isBlockRegister()){
                throw new ValidationException("Registeration not allowed!!",HttpStatus.METHOD_NOT_ALLOWED);
            }
            // Type and language from the request body are overwritten, so self-registration always
            // creates a CLIENT with UserServiceBasic.DEFAULT_LANGUAGE_ID and no creator.
            requestRegisterUser.setUserType(UserTypes.CLIENT);
            requestRegisterUser.language = UserServiceBasic.DEFAULT_LANGUAGE_ID;
            userServiceBasic.createNewUser(requestRegisterUser, null);
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
        return ResponseEntity.ok("New user created.");
    }

    @GetMapping("/secured/smith")
    public ResponseEntity<?> getKey(Authentication authentication, @RequestParam("userName") String phoneWithDialCodeOrEmail) {
        try {
            CustomUserDetails agent = UserServiceBasic.getUser(authentication);
            // Only SU and ADMIN pass isAnyTypeOfAdmin; panels, viewers and clients get 401.
            if (!agent.getUserType().isAnyTypeOfAdmin()) {
                throw new ValidationException("Copper Tops not allowed.", HttpStatus.UNAUTHORIZED);
            }
            // The userName value is passed unchanged to UserServiceBasic.getToken, together with
            // the requesting agent.
            return ResponseEntity.ok(userServiceBasic.getToken(phoneWithDialCodeOrEmail, agent));
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }
}
