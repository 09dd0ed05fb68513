/*
 * Integration tests that call service methods directly rather than over HTTP: user look-ups by
 * type and FCM token, mother-panel toggling, login-log queries, role checks and preference
 * toggles. Users come from IntegrationTest.newUser, and since the database is shared, users made
 * by other tests also appear in results, so assertions check membership instead of exact lists.
 */
package umun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import umun.core.constants.ValidationException;
import umun.iam.model.User;
import umun.iam.service.CustomUserDetailsService;
import umun.iam.service.IamPrefService;
import umun.iam.service.UserService;
import umun.log.service.LoginLogService;
import umun.notification.model.entity.FCMToken;
import umun.notification.repository.FCMTokenJpaRepository;

/**
 * The look-ups and toggles that an embedding application calls.
 */
public class EmbeddingServicesTest extends IntegrationTest {
    @Autowired
    private UserService userService;
    @Autowired
    private LoginLogService loginLogService;
    @Autowired
    private FCMTokenJpaRepository fcmTokenJpaRepository;
    @Autowired
    private IamPrefService iamPrefService;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    public void userLookUpsAnswerWhatTheirNamesSay() throws Exception {
        // A fresh client each time, so its phone and FCM token cannot clash with rows other tests
        // left behind.
        User client = userService.findByPhone(newUser("CLIENT"));
        User su = userService.findByPhone(SU_PHONE);
        userService.updateFcmToken(client, "client-fcm");
        userService.updateFcmToken(su, "su-fcm");

        assertEquals("client-fcm", userService.getFcmTokenOf(client));
        List<String> adminTokens = userService.getFCMTokensOfAllAdmins().stream().map(FCMToken::getToken).collect(Collectors.toList());
        assertTrue(adminTokens.contains("su-fcm") && !adminTokens.contains("client-fcm"));
        // The test passes the client's id modulo 10 as the division, so the client's own token
        // must be among the results.
        assertTrue(fcmTokenJpaRepository.findFcmTokenOfUsersOfDivision(client.getId() % 10).contains("client-fcm"));
        List<String> admins = phones(userService.findAllAdmins());
        List<String> nonManaging = phones(userService.findAllNonManagingAdmins());
        // 0987654322 is a second admin that the test expects to exist beside the SU.
        assertTrue(admins.contains(SU_PHONE) && admins.contains("0987654322") && !admins.contains(client.getPhone()));
        // The non-managing list must keep the SU but drop 0987654322, and the size check below
        // says that is the only admin dropped.
        assertTrue(nonManaging.contains(SU_PHONE) && !nonManaging.contains("0987654322"));
        assertEquals(admins.size() - 1, nonManaging.size());
        assertTrue(phones(userService.getAllActiveClients()).contains(client.getPhone()));
        // Page 0 of findUsers must hold only unblocked users, with a page size of 20.
        assertTrue(userService.findUsers(0).getContent().stream().noneMatch(User::isBlocked));
        assertEquals(20, userService.findUsers(0).getSize());

        User panel = userService.findByPhone(newUser("PANEL"));
        // toggleMother returns the new state: a new panel first becomes true, then the reloaded
        // panel flips back to false.
        assertTrue(userService.toggleMother(panel));
        assertFalse(userService.toggleMother(userService.findByPhone(panel.getPhone())));
        // A client must be refused with ValidationException; reaching the throw fails the test.
        try {
            userService.toggleMother(client);
            throw new AssertionError("a client became a mother panel");
        } catch (ValidationException expected) {
        }
    }

    @Test
    public void loginLogLookUpsAnswerOtherUsersRecentLoginsAndOnesDevices() throws Exception {
        String phone = newUser("CLIENT");
        // Three logins from two devices, dev-a twice, so the unique device list must hold exactly
        // two entries.
        for (String device : new String[]{"dev-a", "dev-b", "dev-a"})
            call(HttpMethod.POST, "/api/v1/user/login", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + phone + "\",\"deviceUUID\":\"" + device + "\"}");
        User user = userService.findByPhone(phone);
        // Logs the SU in as well, so the exclusion below is checked against a user who has logged
        // in too.
        token(SU_PHONE, SU_PHONE);

        assertEquals(new HashSet<>(Arrays.asList("dev-a", "dev-b")), new HashSet<>(loginLogService.findAllUniqueDeviceUUID(user)));
        List<Long> others = loginLogService.getRecordsOfOtherUsers(userService.findByPhone(SU_PHONE), 1).stream().map(log -> log.getUser().getId()).collect(Collectors.toList());
        assertTrue(others.contains(user.getId()) && !others.contains(userService.findByPhone(SU_PHONE).getId()));
    }

    @Test
    public void rolesAuthorizeAndPreferenceSettersStore() throws Exception {
        User user = userService.findByPhone(newUser("CLIENT"));
        // The role row reuses the user's id, so one value serves as both ids in the join row, and
        // unique user ids keep role ids from colliding.
        jdbcTemplate.update("INSERT INTO role (id, role) VALUES (?, ?)", user.getId(), "TRADER");
        jdbcTemplate.update("INSERT INTO user_roles (user_id, roles_id) VALUES (?, ?)", user.getId(), user.getId());
        // Reloaded after the JDBC inserts so the eagerly fetched roles include the new TRADER
        // role.
        user = userService.findByPhone(user.getPhone());
        // Passes when the user holds any of the named roles, and fails when VIEWER, which the user
        // lacks, is the only one named.
        assertTrue(CustomUserDetailsService.isAuthorized(user, "VIEWER", "TRADER"));
        assertFalse(CustomUserDetailsService.isAuthorized(user, "VIEWER"));

        iamPrefService.setUsersWithSameName(true);
        iamPrefService.setBasicAuth(true);
        try {
            assertTrue(iamPrefService.isUsersWithSameNameAllowed() && iamPrefService.isBasicAuth());
        } finally {
            iamPrefService.setUsersWithSameName(false);
            iamPrefService.setBasicAuth(false);
        }
        assertFalse(iamPrefService.isUsersWithSameNameAllowed() || iamPrefService.isBasicAuth());
    }

    /**
     * Maps users to their phones for membership checks.
     */
    private List<String> phones(List<User> users) {
        return users.stream().map(User::getPhone).collect(Collectors.toList());
    }
}
