/*
 * Tests the version 2 registration and Basic-auth login endpoints over HTTP, and calls the
 * authentication provider and UserServiceBasic directly. Users come from registerBasic, which
 * builds a +91 client JSON with registration and passes it to UserServiceBasic.createNewUser.
 * Requests are signed by basic, which puts the value of UserServiceBasic.createBasicAuthToken for
 * a name and password into the Authorization header. Tests that open registration or turn on
 * basic-auth mode change a system preference and restore it in a finally block, because other
 * tests expect registration blocked and basic auth off.
 */
package umun.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;

import com.fasterxml.jackson.databind.JsonNode;

import umun.IntegrationTest;
import umun.core.util.TextUtil;
import umun.iam.config.CustomAuthenticationProvider;
import umun.iam.model.CustomUserDetails;
import umun.iam.model.User;
import umun.iam.model.request.RequestRegisterUser;
import umun.iam.service.TokenService;
import umun.iam.service.UserService;
import umun.iam.service.UserServiceBasic;

public class UserControllerBasicTest extends IntegrationTest {
    @Autowired
    private UserService userService;
    @Autowired
    private UserServiceBasic userServiceBasic;
    @Autowired
    private TokenService tokenService;

    @Test
    public void registrationWithACountryIsBlockedByDefaultAndMakesAClientWhenOpen() throws Exception {
        // With isBlockRegister at its default of true, even a valid body gets 405.
        assertEquals(405, call(HttpMethod.POST, "/api/v2/user", null, registration("Kay Vee", "5551001", "kaypass1")).getStatusCodeValue());
        systemPrefService.setValue("isBlockRegister", "false");
        try {
            // Validation messages come back as the response body, so this path checks the name and
            // the password.
            assertEquals("Name can only have alphabets and spaces.", call(HttpMethod.POST, "/api/v2/user", null, registration("Kay 2", "5551001", "kaypass1")).getBody());
            assertEquals("Password must be atleast 6 characters", call(HttpMethod.POST, "/api/v2/user", null, registration("Kay Vee", "5551001", "kay")).getBody());
            // Replacing CLIENT with SU still succeeds. The checks after the finally show the
            // stored user is a client anyway, so the requested type is not kept.
            assertEquals(200, call(HttpMethod.POST, "/api/v2/user", null, registration("Kay Vee", "5551001", "kaypass1").replace("CLIENT", "SU")).getStatusCodeValue());
        } finally {
            // Restored even when an assertion fails, so later tests see registration blocked.
            systemPrefService.setValue("isBlockRegister", "true");
        }
        User user = userService.findByPhone("5551001");
        // The +91 from the body becomes the user's country, and the user gets the language with id
        // 1.
        assertEquals("+91", user.getCountry().getDialCode());
        assertEquals(1L, (long) user.getLanguage().getId());
        assertTrue(user.getUserType().isClient());
    }

    @Test
    public void basicLoginAnswersTheStoredTokenAndTheUsersDetails() throws Exception {
        User user = registerBasic("Lou Basic", "5551002", "loupass1");
        // The Basic user name is the dial code followed by the phone, here +91 then 5551002.
        ResponseEntity<String> response = basic(HttpMethod.GET, "/api/v2/secured/user/login", "+915551002", "loupass1");
        JsonNode body = json(response);
        // The answered authToken equals a Basic header built from the same name and the MD5 of the
        // password.
        assertEquals(UserServiceBasic.createBasicAuthToken("+915551002", TextUtil.getMd5("loupass1")), body.get("authToken").asText());
        assertEquals((long) user.getId(), body.get("id").asLong());
        assertEquals("+91", body.get("country").get("dialCode").asText());
        assertEquals("English", body.get("language").get("name").asText());
        assertEquals("5551002", body.get("phone").asText());
        assertEquals("lou@x.in", body.get("email").asText());
        assertEquals(401, basic(HttpMethod.GET, "/api/v2/secured/user/login", "+915551002", "wrongpass").getStatusCodeValue());
        // The answered key, sent back as the Basic header, passes too.
        assertEquals(200, basic(HttpMethod.GET, "/api/v2/secured/user/login", "+915551002", TextUtil.getMd5("loupass1")).getStatusCodeValue());
    }

    @Test
    public void suWithoutACountryLogsInThroughTheFallbackAndGetsAToken() throws Exception {
        // The SU is named with +91 before its phone and gives its phone as password. The answered
        // token resolves to a user whose type number is 2.
        String token = json(basic(HttpMethod.GET, "/api/v2/secured/user/login", "+91" + SU_PHONE, SU_PHONE)).get("authToken").asText();
        assertEquals(2, tokenService.getToken(token).getUser().getUserType().getUserType());
    }

    @Test
    public void anAdminReadsAUsersKeyAndAClientMayNot() throws Exception {
        User user = registerBasic("Mo Basic", "5551003", "mopass11");
        // The smith endpoint looks a user up by email or by dial code plus phone (%2B is an
        // encoded plus) and answers that user's stored token as the body.
        assertEquals(user.getToken(), basic(HttpMethod.GET, "/api/v2/secured/smith?userName=mo@x.in", "+91" + SU_PHONE, SU_PHONE).getBody());
        // The managing admin, phone 0987654322, may read it as well as the SU.
        assertEquals(user.getToken(), basic(HttpMethod.GET, "/api/v2/secured/smith?userName=%2B915551003", "+910987654322", "0987654322").getBody());
        // An unknown user name gives 404 rather than an empty body.
        assertEquals(404, basic(HttpMethod.GET, "/api/v2/secured/smith?userName=nobody@x.in", "+91" + SU_PHONE, SU_PHONE).getStatusCodeValue());
        // A client gets 401 even when it asks about itself.
        assertEquals(401, basic(HttpMethod.GET, "/api/v2/secured/smith?userName=mo@x.in", "+915551003", "mopass11").getStatusCodeValue());
    }

    @Test
    public void inBasicAuthModeUsersAreAddedAndChangePasswordsThroughTheBasicService() throws Exception {
        // Basic-auth mode stays on for the whole test and is switched off in finally.
        systemPrefService.setValue("isBasicAuth", "true");
        try {
            String su = token(SU_PHONE, SU_PHONE);
            // The body has no password, and the logins below with 5551004 succeed, so this user's
            // password is its phone. The country +44 is stored as given.
            String body = "{\"fullName\":\"Nan Basic\",\"email\":\"nan@x.in\",\"phone\":\"5551004\",\"userType\":\"CLIENT\",\"country\":\"+44\"}";
            assertEquals(200, call(HttpMethod.POST, "/api/v1/user", su, body).getStatusCodeValue());
            assertEquals("+44", userService.findByPhone("5551004").getCountry().getDialCode());

            // The Basic name uses this user's +44 dial code, not +91.
            String basicToken = json(basic(HttpMethod.GET, "/api/v2/secured/user/login", "+445551004", "5551004")).get("authToken").asText();
            // The version 1 auto-login accepts the Basic token as its auth and answers it back
            // unchanged.
            assertEquals(basicToken, call(HttpMethod.GET, "/api/v1/user/login", basicToken, null).getBody());
            assertEquals(200, login("5551004", "5551004").getStatusCodeValue());

            // Path id 0 means the caller's own account.
            assertEquals(200, call(HttpMethod.POST, "/api/v1/user/0/password", basicToken, "nanpass2").getStatusCodeValue());
            assertEquals(200, basic(HttpMethod.GET, "/api/v2/secured/user/login", "+445551004", "nanpass2").getStatusCodeValue());
            // After the change the old password fails under Basic as well.
            assertEquals(401, basic(HttpMethod.GET, "/api/v2/secured/user/login", "+445551004", "5551004").getStatusCodeValue());
            // The version 1 token follows the change: the old password is refused, the new one keeps the one row.
            assertEquals(401, login("5551004", "5551004").getStatusCodeValue());
            assertEquals(200, login("5551004", "nanpass2").getStatusCodeValue());
            // In this mode the SU's update that blocks the user must also answer 200.
            String block = "{\"fullName\":\"Nan Basic\",\"email\":\"nan@x.in\",\"phone\":\"5551004\",\"blocked\":true}";
            assertEquals(200, call(HttpMethod.PUT, "/api/v1/user/" + userService.findByPhone("5551004").getId(), su, block).getStatusCodeValue());
        } finally {
            systemPrefService.setValue("isBasicAuth", "false");
        }
    }

    @Test
    public void providerChecksCountryUsersByTheirKeyAndOthersByTheirToken() throws Exception {
        User user = registerBasic("Oz Basic", "5551005", "ozpass11");
        // Built by hand from the three services so that authenticate can be called without an HTTP
        // request.
        CustomAuthenticationProvider provider = new CustomAuthenticationProvider(userService, userServiceBasic, tokenService);

        // A bare email name is accepted with the raw password, and the principal is a
        // CustomUserDetails carrying the user's id.
        Authentication byEmail = provider.authenticate(new UsernamePasswordAuthenticationToken("oz@x.in", "ozpass11"));
        assertEquals(user.getId(), ((CustomUserDetails) byEmail.getPrincipal()).getId());
        assertRefused(provider, "+915551005", "wrongpass");
        // The SU's phone with a +91 prefix and its phone as password authenticates as the user
        // with phone 0987654321.
        assertEquals("0987654321", ((CustomUserDetails) provider.authenticate(new UsernamePasswordAuthenticationToken("+910987654321", SU_PHONE)).getPrincipal()).getPhone());
        assertRefused(provider, "+910987654321", "wrongpass");
        // A country user named without the dial code is left to the next provider.
        assertNull(provider.authenticate(new UsernamePasswordAuthenticationToken("xx5551005", "ozpass11")));
        // Unknown names and a two-character name give null rather than a BadCredentialsException.
        assertNull(provider.authenticate(new UsernamePasswordAuthenticationToken("nobody", "whatever")));
        assertNull(provider.authenticate(new UsernamePasswordAuthenticationToken("ab", "whatever")));

        // isLoginValid checks a raw password against a user without going through the provider.
        assertTrue(userServiceBasic.isLoginValid(user, "ozpass11"));
        assertFalse(userServiceBasic.isLoginValid(user, "ozpass12"));
    }

    /**
     * Passes only when authenticate throws BadCredentialsException. A null result or a returned
     * Authentication ends in an AssertionError, and any other exception propagates.
     */
    private void assertRefused(CustomAuthenticationProvider provider, String name, String password) {
        try {
            provider.authenticate(new UsernamePasswordAuthenticationToken(name, password));
            throw new AssertionError("accepted " + name);
        } catch (BadCredentialsException expected) {
        }
    }

    private User registerBasic(String fullName, String phone, String password) throws Exception {
        String body = registration(fullName, phone, password);
        // The returned user carries the id and token that the later assertions compare against.
        return userServiceBasic.createNewUser(mapper.readValue(body, RequestRegisterUser.class), null);
    }

    private String registration(String fullName, String phone, String password) {
        String email = fullName.split(" ")[0].toLowerCase() + "@x.in";
        // Every registration is a +91 client, and the password is sent as typed.
        return String.format("{\"fullName\":\"%s\",\"email\":\"%s\",\"phone\":\"%s\",\"password\":\"%s\",\"country\":\"+91\",\"userType\":\"CLIENT\"}", fullName, email, phone, password);
    }

    private ResponseEntity<String> basic(HttpMethod method, String url, String userName, String password) {
        HttpHeaders headers = new HttpHeaders();
        // Given an MD5 as the password, this header reproduces the answered authToken, which is
        // how the last login in the Basic login test passes.
        headers.set("Authorization", UserServiceBasic.createBasicAuthToken(userName, password));
        return rest.exchange(URI.create("http://localhost:" + port + url), method, new HttpEntity<>(headers), String.class);
    }
}
