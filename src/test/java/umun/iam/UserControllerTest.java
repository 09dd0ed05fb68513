/*
 * Exercises the version 1 user endpoints end to end: login, auto-login, adding and
 * self-registering users, listing, reading, updating, password changes and FCM tokens. Users come
 * from the base class's newUser and log in with their phone as password. Requests carry a token
 * from token or login, and the bodies are built by register and update. Where the server should
 * push a logout message, the test subscribes to /user/logout/ plus the token before the triggering
 * call, then polls the queue for up to five seconds. A preference changed to open registration is
 * set back in finally.
 */
package umun.iam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import com.fasterxml.jackson.databind.JsonNode;

import umun.IntegrationTest;
import umun.iam.model.User;
import umun.iam.service.UserService;
import umun.iam.util.UserUtil;
import umun.log.entity.LoginLog;
import umun.log.repository.LoginLogRepository;
import umun.notification.repository.FCMTokenJpaRepository;

public class UserControllerTest extends IntegrationTest {
    @Autowired
    private UserService userService;
    @Autowired
    private LoginLogRepository loginLogRepository;
    @Autowired
    private FCMTokenJpaRepository fcmTokenJpaRepository;

    @Test
    public void loginAnswersTheTokenLogsItAndLogsTheOldTokenOut() throws Exception {
        String phone = newUser("CLIENT");
        String oldToken = token(phone, phone);
        // Subscribed before the second login so that the message sent to the old token is not
        // missed.
        BlockingQueue<String> logout = subscribe("/user/logout/" + oldToken);

        // The deviceUUID sent here is recorded on the new login log.
        JsonNode body = json(call(HttpMethod.POST, "/api/v1/user/login", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + phone + "\",\"deviceUUID\":\"d1\"}"));

        User user = userService.findByPhone(phone);
        // A fresh login issues a new token instead of reusing the old one.
        assertNotEquals(oldToken, body.get("authToken").asText());
        // uType 0 is a client; the ADMIN test below expects 1.
        assertEquals(0, body.get("uType").asInt());
        assertEquals("1", body.get("latestVersion").asText());
        assertEquals((long) user.getId(), body.get("id").asLong());
        assertEquals(user.getFullName(), body.get("name").asText());
        assertEquals("Account logged in on another location. Please login again!!", logout.poll(5, TimeUnit.SECONDS));
        // Two logins leave one live log, for device d1, and one deleted log.
        List<LoginLog> live = loginLogRepository.findByUserAndDeleted(user, false);
        assertEquals(1, live.size());
        assertEquals("d1", live.get(0).getDeviceUUID());
        assertEquals(1, loginLogRepository.findByUserAndDeleted(user, true).size());
    }

    @Test
    public void loginRefusesWrongPasswordUnknownPhoneAndBlockedUser() throws Exception {
        String phone = newUser("CLIENT");
        assertEquals("Wrong login credentials", login(phone, "wrong password").getBody());
        // An unknown phone and a wrong password get different messages.
        assertEquals("User not found.", login("1234", "whatever").getBody());
        // The block is applied through the SU's update. Its status is not checked, only its effect
        // on login.
        call(HttpMethod.PUT, "/api/v1/user/" + userService.findByPhone(phone).getId(), token(SU_PHONE, SU_PHONE), update("Blocked One", "blocked@x.in", phone, true));
        ResponseEntity<String> blocked = login(phone, phone);
        assertEquals(401, blocked.getStatusCodeValue());
        // A blocked user gets 401 even with the right password.
        assertEquals("Blocked from system. Contact the admin.", blocked.getBody());
    }

    @Test
    public void autoLoginAnswersTheTokenAndRefusesUnknownOrEmptyOnes() throws Exception {
        String token = token(SU_PHONE, SU_PHONE);
        assertEquals(token, call(HttpMethod.GET, "/api/v1/user/login", token, null).getBody());
        // An unknown token gives 403, while a blank one gives 400.
        assertEquals(403, call(HttpMethod.GET, "/api/v1/user/login", "no such token", null).getStatusCodeValue());
        assertEquals(400, call(HttpMethod.GET, "/api/v1/user/login", " ", null).getStatusCodeValue());
    }

    @Test
    public void suAddsUsersWhoLogInWithTheirPhoneAndBadInputIsRefused() throws Exception {
        String phone = newUser("ADMIN");
        // A user created as ADMIN logs in with uType 1.
        assertEquals(1, json(login(phone, phone)).get("uType").asInt());

        String su = token(SU_PHONE, SU_PHONE);
        assertEquals("Name can only have alphabets and spaces.", call(HttpMethod.POST, "/api/v1/user", su, register("Agent 7", "a7@x.in", "5550001")).getBody());
        assertEquals("Please enter a valid email.", call(HttpMethod.POST, "/api/v1/user", su, register("Agent Seven", "a7", "5550001")).getBody());
        // The phone belongs to the admin created above, so the add is refused with 400.
        ResponseEntity<String> taken = call(HttpMethod.POST, "/api/v1/user", su, register("Agent Seven", "a7@x.in", phone));
        assertEquals(400, taken.getStatusCodeValue());
        assertEquals("User-code/Phone Number already exists.", taken.getBody());
        // A valid body sent with the admin's token gets 401.
        assertEquals(401, call(HttpMethod.POST, "/api/v1/user", token(phone, phone), register("Agent Seven", "a7@x.in", "5550001")).getStatusCodeValue());
    }

    @Test
    public void maxUsersLimitRefusesANewUser() throws Exception {
        // With max_users at 2 the limit is already reached, because the SU and the managing admin
        // exist. The refusal is 403 and names the limit.
        systemPrefService.setValue("max_users", "2");
        ResponseEntity<String> response = call(HttpMethod.POST, "/api/v1/user", token(SU_PHONE, SU_PHONE), register("Over Limit", "over@x.in", "5550002"));
        assertEquals(403, response.getStatusCodeValue());
        assertEquals("System User Limit 2", response.getBody());
    }

    @Test
    public void selfRegistrationIsBlockedByDefaultAndMakesAClientWithOneTokenWhenOpen() throws Exception {
        // The body has no userType and sets its own password.
        String body = "{\"fullName\":\"Self Made\",\"email\":\"self@x.in\",\"phone\":\"5550003\",\"password\":\"chosen1\"}";
        assertEquals(405, call(HttpMethod.POST, "/api/v1/user/register", null, body).getStatusCodeValue());
        systemPrefService.setValue("isBlockRegister", "false");
        try {
            // Asking for ADMIN through self-registration gets 401.
            assertEquals(401, call(HttpMethod.POST, "/api/v1/user/register", null, body.replace("}", ",\"userType\":\"ADMIN\"}")).getStatusCodeValue());
            // The same body without a type registers.
            assertEquals(200, call(HttpMethod.POST, "/api/v1/user/register", null, body).getStatusCodeValue());
        } finally {
            systemPrefService.setValue("isBlockRegister", "true");
        }
        // The chosen password, not the phone, is the one that works.
        assertEquals(401, login("5550003", "5550003").getStatusCodeValue());
        String token = token("5550003", "chosen1");
        // Path id 0 changes the caller's own password.
        assertEquals(200, call(HttpMethod.POST, "/api/v1/user/0/password", token, "chosen2").getStatusCodeValue());
        assertEquals(200, login("5550003", "chosen2").getStatusCodeValue());
    }

    @Test
    public void suListsAdminsOrClientsAndAClientMayNot() throws Exception {
        String client = newUser("CLIENT");
        String su = token(SU_PHONE, SU_PHONE);
        // isAdmins splits the list. The managing admin appears only among admins and the new
        // client only among clients.
        String admins = call(HttpMethod.GET, "/api/v1/user?isAdmins=true&allowBlocked=false", su, null).getBody();
        String clients = call(HttpMethod.GET, "/api/v1/user?isAdmins=false&allowBlocked=false", su, null).getBody();
        assertTrue(admins.contains("0987654322") && !admins.contains(client));
        assertTrue(clients.contains(client) && !clients.contains("0987654322"));
        // A client may not list users.
        assertEquals(401, call(HttpMethod.GET, "/api/v1/user?isAdmins=false&allowBlocked=false", token(client, client), null).getStatusCodeValue());
    }

    @Test
    public void aUserReadsTheirOwnRecordAndAnAdminAnyone() throws Exception {
        String client = newUser("CLIENT");
        long id = userService.findByPhone(client).getId();
        // A second client supplies an id that the first client may not read.
        long otherId = userService.findByPhone(newUser("CLIENT")).getId();
        String token = token(client, client);
        JsonNode own = json(call(HttpMethod.GET, "/api/v1/user/" + id, token, null));
        assertEquals(client, own.get("phone").asText());
        // The password and token fields are left out of the answer.
        assertFalse(own.has("password") || own.has("token"));
        assertEquals(401, call(HttpMethod.GET, "/api/v1/user/" + otherId, token, null).getStatusCodeValue());
        assertEquals(200, call(HttpMethod.GET, "/api/v1/user/" + id, token(SU_PHONE, SU_PHONE), null).getStatusCodeValue());
        // The SU gets 404 for an id that has no user.
        assertEquals(404, call(HttpMethod.GET, "/api/v1/user/99999", token(SU_PHONE, SU_PHONE), null).getStatusCodeValue());
    }

    @Test
    public void updateStoresTheChangeAndTellsTheUserOfAPhoneChangeBlockAndUnblock() throws Exception {
        String phone = newUser("CLIENT");
        long id = userService.findByPhone(phone).getId();
        String su = token(SU_PHONE, SU_PHONE);
        // The user's token is taken and subscribed to before the updates, so each push can be
        // polled in order.
        BlockingQueue<String> logout = subscribe("/user/logout/" + token(phone, phone));
        List<Long> unblocked = new ArrayList<>();
        // The listener collects the ids of users reported as unblocked.
        UserUtil.addUnblockListener((user, by) -> unblocked.add(user.getId()));
        // Makes a different phone by changing its first 7 to 8.
        String newPhone = phone.replaceFirst("7", "8");

        JsonNode changed = json(call(HttpMethod.PUT, "/api/v1/user/" + id, su, update("Renamed User", "renamed@x.in", newPhone, false)));
        assertEquals("Renamed User", changed.get("fullName").asText());
        assertEquals(newPhone, userService.findUser(id).getPhone());
        // A phone change pushes the credentials-changed message to the old token.
        assertEquals("Your login credentials have changed. Contact the admin.", logout.poll(5, TimeUnit.SECONDS));

        call(HttpMethod.PUT, "/api/v1/user/" + id, su, update("Renamed User", "renamed@x.in", newPhone, true));
        // Blocking pushes its own message and does not fire the unblock listener.
        assertEquals("You are blocked from the system. Contact the admin.", logout.poll(5, TimeUnit.SECONDS));
        assertTrue(userService.findUser(id).isBlocked());
        assertTrue(unblocked.isEmpty());

        // Setting blocked back to false fires the listener with this user's id.
        call(HttpMethod.PUT, "/api/v1/user/" + id, su, update("Renamed User", "renamed@x.in", newPhone, false));
        assertEquals(id, (long) unblocked.get(0));
        // Only the phone changed, so the new phone works with the old password.
        assertEquals(200, login(newPhone, phone).getStatusCodeValue());
    }

    @Test
    public void passwordChangesForOwnerAndAdminAndLogsTheOldTokenOut() throws Exception {
        String phone = newUser("CLIENT");
        String token = token(phone, phone);
        // A password under six characters is refused with the validation message as the body.
        assertEquals("Password must be atleast 6 characters", call(HttpMethod.POST, "/api/v1/user/0/password", token, "abc").getBody());
        BlockingQueue<String> logout = subscribe("/user/logout/" + token);
        assertEquals(200, call(HttpMethod.POST, "/api/v1/user/0/password", token, "mine123").getStatusCodeValue());
        // A successful change logs the old token out with a message of its own.
        assertEquals("Your password has been changed. Please login again!!", logout.poll(5, TimeUnit.SECONDS));
        assertEquals(401, login(phone, phone).getStatusCodeValue());

        String other = newUser("CLIENT");
        long otherId = userService.findByPhone(other).getId();
        // A client may not change another user's password, but the SU may.
        assertEquals(401, call(HttpMethod.POST, "/api/v1/user/" + otherId + "/password", token(phone, "mine123"), "theirs123").getStatusCodeValue());
        assertEquals(200, call(HttpMethod.POST, "/api/v1/user/" + otherId + "/password", token(SU_PHONE, SU_PHONE), "theirs123").getStatusCodeValue());
        assertEquals(200, login(other, "theirs123").getStatusCodeValue());
    }

    @Test
    public void fcmTokenIsStoredOncePerUserAndClearedToLogOut() throws Exception {
        String phone = newUser("CLIENT");
        User user = userService.findByPhone(phone);
        String token = token(phone, phone);
        // The body is the raw FCM token, and the answer is the literal k.
        assertEquals("k", call(HttpMethod.POST, "/api/v1/user/fcmtoken", token, "first").getBody());
        assertEquals("k", call(HttpMethod.POST, "/api/v1/user/fcmtoken", token, "second").getBody());
        // A second post replaces the stored value, so each user keeps one token.
        assertEquals("second", userService.getFcmTokenOf(user));
        assertEquals("k", call(HttpMethod.DELETE, "/api/v1/user/fcmtoken", token, null).getBody());
        // Deleting stores the logOut value under the user's id instead of removing the row.
        assertEquals("logOut", fcmTokenJpaRepository.findOne(user.getId()).getToken());
    }

    private String register(String fullName, String email, String phone) {
        // Used for the SU's add call: always CLIENT and never with a password.
        return String.format("{\"fullName\":\"%s\",\"email\":\"%s\",\"phone\":\"%s\",\"userType\":\"CLIENT\"}", fullName, email, phone);
    }

    private String update(String fullName, String email, String phone, boolean blocked) {
        // %b writes blocked as JSON true or false, so the same body edits the fields and sets or
        // clears the block.
        return String.format("{\"fullName\":\"%s\",\"email\":\"%s\",\"phone\":\"%s\",\"blocked\":%b}", fullName, email, phone, blocked);
    }
}
