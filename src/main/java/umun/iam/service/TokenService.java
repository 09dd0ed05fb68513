/*
 * Issues and resolves login tokens. A token row pairs a user with the TextUtil.getMd5 hash of
 * their password and an opaque bearer string. That string is regenerated on each successful
 * credential check and on each password change. Bearer lookups fall back to tokens held by
 * UserServiceBasic, and credential checks fall back to its login validation when basic-auth mode
 * is on. Before a bearer string is replaced, a logout message is sent over the socket channel,
 * keyed by the old string, so clients still holding it sign in again.
 */
package umun.iam.service;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import umun.core.constants.ValidationException;
import umun.core.util.DateUtil;
import umun.core.util.TextUtil;
import umun.iam.constants.UserTypes;
import umun.iam.model.Token;
import umun.iam.model.User;
import umun.iam.model.request.RequestLoginUser;
import umun.iam.repository.TokenJpaRepository;
import umun.socket.SocketMessageRoot;
import umun.socket.SocketMessageService;

@Service
public class TokenService {
    /**
     * One SecureRandom instance, which is thread-safe, supplies the random part of every token for
     * this singleton service.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

    @Autowired
    private TokenJpaRepository tokenJpaRepository;
    @Autowired
    private UserService userService;
    @Autowired
    private UserServiceBasic userServiceBasic;
    @Autowired
    private SocketMessageService socketMessageService;
    @Autowired
    private IamPrefService iamPrefService;

    /**
     * Persists a new row without looking for an existing token of this user, and returns only the
     * bearer string.
     */
    public String createNewToken(User user, String actualPassword) throws ValidationException {
        if (user == null || actualPassword == null)
            throw new ValidationException("User/password cannot be empty.", HttpStatus.BAD_REQUEST);
        String md5Pass = TextUtil.getMd5(actualPassword);
        Token token = new Token();
        token.setUser(user);
        token.setPassword(md5Pass);
        token.setToken(createBasicAuthToken(user.getId(), md5Pass));
        token.setLastLoginTime(DateUtil.getCurrentTimeInIST());
        tokenJpaRepository.saveAndFlush(token);
        return token.getToken();
    }

    public Token getToken(String basicAuth) throws ValidationException {
        if (basicAuth == null)
            throw new ValidationException("Auth cannot be empty.", HttpStatus.FORBIDDEN);
        // Stored rows win; UserServiceBasic is asked only when no row holds this string.
        Token token = tokenJpaRepository.findByToken(basicAuth);
        if (token == null) {
            token = userServiceBasic.findByToken(basicAuth);
        }
        if (token == null)
            throw new ValidationException("No such token found.", HttpStatus.FORBIDDEN);
        // A valid token still fails once its user is blocked.
        if (token.getUser().isBlocked())
            throw new ValidationException("User Blocked.", HttpStatus.FORBIDDEN);
        return token;
    }

    /**
     * Prefers the stored row. Otherwise it returns an unsaved Token built from the user and the
     * user's own token value. It returns null only for a null user.
     */
    public Token getToken(User user) {
        Token token = tokenJpaRepository.findByUser(user);
        if (token != null) return token;
        if (user != null) {
            return new Token(user, user.getToken(), "", null);
        }
        return null;
    }

    public Token getAdminToken(String basicAuth) throws ValidationException {
        return getToken(basicAuth, new UserTypes[]{UserTypes.ADMIN, UserTypes.SU});
    }

    public Token getClientToken(String basicAuth) throws ValidationException {
        return getToken(basicAuth, new UserTypes[]{UserTypes.CLIENT});
    }

    /**
     * Null ofTypes accepts any user type; otherwise one listed type must match. E.g. getAdminToken
     * passes ADMIN and SU, so a CLIENT user gets 401, and an empty array always fails.
     */
    public Token getToken(String basicAuth, UserTypes... ofTypes) throws ValidationException {
        Token token = getToken(basicAuth);
        if (ofTypes == null)
            return token;
        for (UserTypes ofType : ofTypes) {
            if (ofType.isEqualTo(token.getUser().getUserType())) {
                return token;
            }
        }
        throw new ValidationException("Action Unauthorized.", HttpStatus.UNAUTHORIZED);
    }

    /**
     * Blocked users get a specific message before any password check. Wrong credentials do not
     * throw here: checkCredentialsAndGetToken returns null, so callers must handle it.
     */
    public Token getToken(RequestLoginUser loginUser) throws ValidationException {
        if (loginUser == null || TextUtil.isEmpty(loginUser.getPhone()) || TextUtil.isEmpty(loginUser.getPassword())) {
            throw new ValidationException("Login credentials cannot be empty.", HttpStatus.BAD_REQUEST);
        }
        User user = userService.findByPhone(loginUser.getPhone());
        if (user == null)
            throw new ValidationException("User not found.", HttpStatus.FORBIDDEN);
        if(user.isBlocked()){
            throw new ValidationException("Blocked from system. Contact the admin.", HttpStatus.FORBIDDEN);
        }
        return checkCredentialsAndGetToken(user, loginUser.getPassword());
    }

    /**
     * Order matters: the logout notice must use the old bearer string before it is overwritten,
     * then the new hash and new string are saved together. It throws if the user has no row.
     */
    public void updateToken(User user, String actualPassword) throws ValidationException {
        String md5Pass = TextUtil.getMd5(actualPassword);
        Token token = tokenJpaRepository.findByUser(user);
        if (token == null) {
            throw new ValidationException("No such token found.", HttpStatus.FORBIDDEN);
        }
        notifyLogout(token.getToken(), "Your password has been changed. Please login again!!");
        token.setPassword(md5Pass);
        token.setToken(createBasicAuthToken(user.getId(), md5Pass));
        tokenJpaRepository.saveAndFlush(token);
    }

    // The user's version 1 token, where there is one, follows a password change made in basic-auth mode.
    public void updateTokenIfAny(User user, String actualPassword) throws ValidationException {
        if (tokenJpaRepository.findByUser(user) != null) updateToken(user, actualPassword);
    }

    public void notifyLogout(User user, String message) {
        Token token = tokenJpaRepository.findByUser(user);
        if (token != null) {
            notifyLogout(token.getToken(), message);
        }
    }

    /**
     * Returns null for a null user or a bad password. Normally a row matching user and hash
     * exists. Without one, basic-auth mode validates through UserServiceBasic and builds an
     * unsaved Token, which updateLoginTime then saves.
     */
    public Token checkCredentialsAndGetToken(User user, String actualPassword) {
        if (user == null) return null;
        String md5Pass = TextUtil.getMd5(actualPassword);
        Token token = tokenJpaRepository.findByUserAndPassword(user, md5Pass);
        if (token == null) {
            // Users without a country never get the basic fallback, even when it is switched on.
            if (!iamPrefService.isBasicAuth() || user.getCountry() == null) return null;
            if (userServiceBasic.isLoginValid(user, actualPassword)) {
                token = new Token(user, "", md5Pass, new Date());
            } else return null;

        }
        // Each successful login invalidates the previous bearer string, and clients using it are
        // told to log in again.
        notifyLogout(token.getToken(), "Account logged in on another location. Please login again!!");
        token.setToken(createBasicAuthToken(user.getId(), md5Pass));
        updateLoginTime(token);
        return token;
    }

    /**
     * Returns base64 of "id:random"; e.g. id 42 gives base64 of "42:" followed by 43 URL-safe
     * characters from 32 random bytes.
     */
    private String createBasicAuthToken(long id, String md5Password) {
        byte[] randomBytes = new byte[32];
        TOKEN_RANDOM.nextBytes(randomBytes);
        String plainToken = String.format("%d:%s", id, Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes));
        return Base64.getEncoder().encodeToString(plainToken.getBytes());
    }

    /**
     * Saving here also persists rows first created by the basic-auth fallback.
     */
    private void updateLoginTime(Token token) {
        if (token == null) return;
        token.setLastLoginTime(DateUtil.getCurrentTimeInIST());
        tokenJpaRepository.saveAndFlush(token);
    }

    private void notifyLogout(String token, String message) {
        // Addressed under the USER root to the topic /logout/<old token>, so the message is tied
        // to that one bearer string.
        socketMessageService.send(SocketMessageRoot.USER, String.format("/logout/%s", token), message);
    }
}
