/*
 * Covers the login-log read endpoints over HTTP and calls SystemLogService.create directly. The
 * first test logs a new client in twice so that it has one deleted and one live login log, then
 * reads the paged and latest views as the SU. The second binds a MockHttpServletRequest to the
 * current thread through RequestContextHolder, which is where create gets the IP, and resets it in
 * finally so later code on the thread does not see it.
 */
package umun.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.fasterxml.jackson.databind.JsonNode;

import umun.IntegrationTest;
import umun.iam.model.User;
import umun.iam.service.UserService;
import umun.log.entity.SystemLog;
import umun.log.service.SystemLogService;

public class LogTest extends IntegrationTest {
    @Autowired
    private UserService userService;
    @Autowired
    private SystemLogService systemLogService;

    @Test
    public void adminsReadLoginLogsNewestFirstAndTheLatestOnesOfAUser() throws Exception {
        String phone = newUser("CLIENT");
        long id = userService.findByPhone(phone).getId();
        token(phone, phone);
        token(phone, phone);
        String su = token(SU_PHONE, SU_PHONE);

        // Filtered by uid, so only this user's two logs appear; content holds the page's entries.
        JsonNode logs = json(call(HttpMethod.GET, "/api/v1/logs/login?page=0&uid=" + id, su, null)).get("content");
        assertEquals(2, logs.size());
        // Newest first: the higher id comes first, and the older entry is the deleted one.
        assertTrue(logs.get(0).get("id").asLong() > logs.get(1).get("id").asLong());
        assertTrue(logs.get(1).get("deleted").asBoolean());
        // With a uid, latest holds only the newest log.
        JsonNode latest = json(call(HttpMethod.GET, "/api/v1/logs/login/latest?uid=" + id, su, null));
        assertEquals(1, latest.size());
        assertEquals(logs.get(0).get("id"), latest.get(0).get("id"));
        // Without a uid, latest covers all users and includes this user's phone.
        assertTrue(call(HttpMethod.GET, "/api/v1/logs/login/latest", su, null).getBody().contains("\"phone\":\"" + phone + "\""));
        // The page size is 20 when none is given.
        assertEquals(20, json(call(HttpMethod.GET, "/api/v1/logs/login?page=0", su, null)).get("size").asInt());

        // An unknown uid gives 404, and a client reading the logs gets 401.
        assertEquals(404, call(HttpMethod.GET, "/api/v1/logs/login/latest?uid=99999", su, null).getStatusCodeValue());
        assertEquals(401, call(HttpMethod.GET, "/api/v1/logs/login?page=0", token(phone, phone), null).getStatusCodeValue());
    }

    @Test
    public void systemLogKeepsTheRequestIpAndCutsLongActions() throws Exception {
        User user = userService.findByPhone(SU_PHONE);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("127.0.0.9");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            // The action is a format string with arguments, giving "SU blocked 4".
            SystemLog log = systemLogService.create(user, "%s blocked %d", "SU", 4);
            assertEquals("SU blocked 4", log.getAction());
            assertEquals("127.0.0.9", log.getIp());
            assertEquals(user.getId(), log.getUser().getId());
            String hundred = new String(new char[100]).replace('\0', 'a');
            // An action of 100 characters is stored whole. At 101 characters the action becomes
            // its first 99 characters followed by "...", 102 in all.
            assertEquals(hundred, systemLogService.create(user, hundred).getAction());
            assertEquals(hundred.substring(1) + "...", systemLogService.create(user, hundred + "b").getAction());
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }
}
