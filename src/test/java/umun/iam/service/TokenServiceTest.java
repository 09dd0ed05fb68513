/*
 * Checks each refusal of TokenService.getToken against its exact message and HTTP status, using a
 * PANEL user logged in through the base class. The local assertRefused runs a TokenCall, fails if
 * nothing is thrown, and compares the ValidationException's message and status. TokenCall exists
 * because these calls throw a checked exception, which a Runnable cannot.
 */
package umun.iam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

import umun.IntegrationTest;
import umun.core.constants.ValidationException;
import umun.iam.constants.UserTypes;
import umun.iam.model.User;
import umun.iam.model.request.RequestLoginUser;
import umun.iam.repository.UserJpaRepository;

public class TokenServiceTest extends IntegrationTest {
    @Autowired
    private TokenService tokenService;
    @Autowired
    private UserJpaRepository userJpaRepository;

    @Test
    public void tokenChecksRefuseMissingUnknownBlockedAndWrongTypes() throws Exception {
        String phone = newUser("PANEL");
        String token = token(phone, phone);
        assertEquals(phone, tokenService.getToken(token, UserTypes.ADMIN, UserTypes.PANEL).getUser().getPhone());
        // A null type array puts no restriction on the user's type.
        assertEquals(phone, tokenService.getToken(token, (UserTypes[]) null).getUser().getPhone());

        // A valid token whose user is not one of the listed types gets 401, not 403.
        assertRefused(HttpStatus.UNAUTHORIZED, "Action Unauthorized.", () -> tokenService.getToken(token, UserTypes.ADMIN, UserTypes.SU));
        assertRefused(HttpStatus.FORBIDDEN, "Auth cannot be empty.", () -> tokenService.getToken((String) null));
        assertRefused(HttpStatus.FORBIDDEN, "No such token found.", () -> tokenService.getToken("unknown"));
        // The RequestLoginUser overload refuses an empty password with 400.
        assertRefused(HttpStatus.BAD_REQUEST, "Login credentials cannot be empty.", () -> tokenService.getToken(new RequestLoginUser(phone, "")));

        // The block is written straight to the repository and flushed, so the next lookup by token
        // sees it.
        User user = userJpaRepository.findByPhone(phone);
        user.setBlocked(true);
        userJpaRepository.saveAndFlush(user);
        assertRefused(HttpStatus.FORBIDDEN, "User Blocked.", () -> tokenService.getToken(token));
    }

    interface TokenCall {
        void run() throws ValidationException;
    }

    private void assertRefused(HttpStatus status, String message, TokenCall call) {
        try {
            call.run();
            fail("accepted: " + message);
        } catch (ValidationException e) {
            assertEquals(message, e.getMessage());
            assertEquals(status, e.getHttpStatus());
        }
    }
}
