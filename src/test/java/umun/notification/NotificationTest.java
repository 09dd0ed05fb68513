/*
 * Tests push delivery, notification type visibility and time-to-live selection against the running
 * application. The push test records every POST body sent to a local HTTP server, watches a socket
 * subscription keyed by the user's token, and then reads stored notifications back through the
 * REST API filtered by type. The type test checks each type's active flag against system
 * preferences, and which types each caller can list.
 */
package umun.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import umun.IntegrationTest;
import umun.iam.constants.UserTypes;
import umun.iam.model.User;
import umun.iam.service.UserService;
import umun.notification.model.internal.InternalNotification;
import umun.notification.model.internal.InternalNotification.Priority;
import umun.notification.model.internal.InternalNotificationType;
import umun.notification.service.InternalNotificationTypeService;
import umun.notification.service.PushNotificationService;

public class NotificationTest extends IntegrationTest {
    @Autowired
    private PushNotificationService pushNotificationService;
    @Autowired
    private InternalNotificationTypeService typeService;
    @Autowired
    private UserService userService;

    @Test
    public void pushIsStoredSentOnTheSocketPostedToFcmAndReadByType() throws Exception {
        // Each request body lands here, so the test can wait with a timeout instead of sleeping.
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 lets the OS pick a free port, and a backlog of 0 uses the system default.
        HttpServer fcm = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        fcm.createContext("/fcm/send", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 at end of stream, so a body larger than the buffer is
            // kept whole.
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; )
                body.write(buffer, 0, n);
            posts.add(body.toString("UTF-8"));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        fcm.start();
        // getTargetObject unwraps the Spring proxy so the field is set on the real bean, and the
        // port is read back after start because it was chosen by the OS.
        ReflectionTestUtils.setField((Object) AopTestUtils.getTargetObject(pushNotificationService), "fcmUrl", "http://localhost:" + fcm.getAddress().getPort() + "/fcm/send");
        try {
            String phone = newUser("CLIENT");
            User user = userService.findByPhone(phone);
            String token = token(phone, phone);
            // Subscribing before any push lets the queue receive the first message.
            BlockingQueue<String> socket = subscribe("/notification/" + token);
            InternalNotificationType trade = typeService.create(type("PUSH_TRADE", "", UserTypes.CLIENT));
            InternalNotificationType chat = typeService.create(type("PUSH_CHAT", "", UserTypes.CLIENT));

            // With a device id, the test expects both a socket message and a post whose "to" is
            // that id.
            pushNotificationService.sendPush("fcm-device", user, new InternalNotification("Bought", "Ten shares", Priority.HIGH, "TRADE", Collections.singletonMap("qty", 10), 0, trade));
            assertTrue(socket.poll(5, TimeUnit.SECONDS).contains("\"title\":\"Bought\""));
            JsonNode post = mapper.readTree(posts.poll(5, TimeUnit.SECONDS));
            assertEquals("fcm-device", post.get("to").asText());
            assertEquals("Bought", post.get("notification").get("title").asText());
            assertEquals("Ten shares", post.get("notification").get("body").asText());

            // A null device still reaches the socket, but no post may arrive within 500 ms.
            pushNotificationService.sendPush(null, user, new InternalNotification("Hello", "No device", Priority.LOW, "MESSAGE", null, 0, chat));
            assertTrue(socket.poll(5, TimeUnit.SECONDS).contains("\"title\":\"Hello\""));
            assertNull(posts.poll(500, TimeUnit.MILLISECONDS));

            // The data map is returned as a JSON string, so {qty=10} reads back as {"qty":10}.
            JsonNode trades = json(call(HttpMethod.GET, "/api/v2/notification?page=0&types=PUSH_TRADE", token, null)).get("content");
            assertEquals(1, trades.size());
            assertEquals("{\"qty\":10}", trades.get(0).get("data").asText());
            // The assertions expect the later push, "Hello", before "Bought".
            JsonNode both = json(call(HttpMethod.GET, "/api/v2/notification?page=0&types=PUSH_TRADE,PUSH_CHAT", token, null)).get("content");
            assertEquals("Hello", both.get(0).get("title").asText());
            assertEquals("Bought", both.get(1).get("title").asText());
        } finally {
            // Runs in finally so the port is released even when an assertion fails; 0 means no
            // wait for open exchanges.
            fcm.stop(0);
        }
    }

    @Test
    public void typeIsActiveWithoutAHideKeyOrWhenItsPreferenceIsTrueAndIsReplacedByIdentifier() throws Exception {
        // An empty hide key makes a type active, while a key with no stored preference makes it
        // inactive and stores "false" for that key.
        assertTrue(typeService.create(type("TYPE_OPEN", "", UserTypes.CLIENT)).isActive());
        assertFalse(typeService.create(type("TYPE_HIDDEN", "hideTypeHidden", UserTypes.CLIENT)).isActive());
        assertEquals("false", systemPrefService.getValue("hideTypeHidden", "unset"));
        // Setting the preference to "true" first makes the next type active.
        systemPrefService.setValue("hideTypeShown", "true");
        assertTrue(typeService.create(type("TYPE_SHOWN", "hideTypeShown", UserTypes.CLIENT)).isActive());
        // No allowed user types are passed, so clients must not see this type, but the superuser
        // must.
        typeService.create(new InternalNotificationType("TYPE_STAFF", "Staff", "i", "c", "s", "sc", false, ""));

        // Creating with an existing identifier replaces that type, so clients see the new display
        // name.
        InternalNotificationType renamed = type("TYPE_OPEN", "", UserTypes.CLIENT);
        renamed.setDisplayName("Renamed");
        typeService.create(renamed);

        String client = newUser("CLIENT");
        String clientTypes = call(HttpMethod.GET, "/api/v2/notification/type", token(client, client), null).getBody();
        assertTrue(clientTypes.contains("\"identifier\":\"TYPE_OPEN\",\"displayName\":\"Renamed\"") && clientTypes.contains("TYPE_SHOWN"));
        assertFalse(clientTypes.contains("TYPE_HIDDEN") || clientTypes.contains("TYPE_STAFF"));
        assertTrue(call(HttpMethod.GET, "/api/v2/notification/type", token(SU_PHONE, SU_PHONE), null).getBody().contains("TYPE_STAFF"));
    }

    @Test
    public void timeToLiveIsTheRequestedOneOrFollowsThePriority() {
        // A positive requested value is kept as is, so 5 stays 5; zero or negative falls back to
        // the priority: LOW 10000, MEDIUM 30000, HIGH 60000.
        assertEquals(5, new InternalNotification("t", "b", Priority.LOW, "T", null, 5, null).timeToLive);
        assertEquals(10_000, new InternalNotification("t", "b", Priority.LOW, "T", null, 0, null).timeToLive);
        assertEquals(30_000, new InternalNotification("t", "b", Priority.MEDIUM, "T", null, -1, null).timeToLive);
        assertEquals(60_000, new InternalNotification("t", "b", Priority.HIGH, "T", null, 0, null).timeToLive);
    }

    /**
     * Uses the identifier as the display name too, with fixed icons and colours.
     */
    private InternalNotificationType type(String identifier, String hideKey, UserTypes... allowed) {
        return new InternalNotificationType(identifier, identifier, "icon", "red", "icon2", "blue", true, hideKey, allowed);
    }
}
