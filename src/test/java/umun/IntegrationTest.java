/*
 * Base class that boots the whole app on a random port against an in-memory H2 database and gives
 * subclasses helpers for JSON REST calls, logins, creating users as the SU and STOMP subscriptions
 * over WebSocket. DB_CLOSE_DELAY=-1 keeps the database alive while connections close, so rows
 * persist across the test classes sharing the context. The max_users preference is set before
 * every test, whatever an earlier test stored.
 */
package umun;

import java.lang.reflect.Type;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessageHeaderAccessor;
import org.springframework.messaging.simp.SimpMessageType;
import org.springframework.messaging.simp.broker.SimpleBrokerMessageHandler;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import umun.core.service.SystemPrefService;

/**
 * The whole service on a random port, with an in-memory database shared by every test class.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.datasource.url=jdbc:h2:mem:security;DB_CLOSE_DELAY=-1")
public abstract class IntegrationTest {
    /**
     * The SU's phone, which the tests also use as its password.
     */
    protected static final String SU_PHONE = "0987654321";
    /**
     * Starts from the clock modulo 100,000,000, so values differ between runs; incrementAndGet
     * gives every newUser call its own number, even across threads.
     */
    private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis() % 100_000_000L);

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected SystemPrefService systemPrefService;
    @Autowired
    private SimpleBrokerMessageHandler broker;
    @LocalServerPort
    protected int port;

    /**
     * A plain ObjectMapper used only to parse response bodies into trees.
     */
    protected final ObjectMapper mapper = new ObjectMapper();

    @Before
    public void allowManyUsers() {
        systemPrefService.setValue("max_users", "1000");
    }

    /**
     * Sends the body as JSON and omits Authorization when authHeader is null; String bodies go out
     * as written, so callers pass raw JSON text.
     */
    protected ResponseEntity<String> call(HttpMethod method, String url, String authHeader, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (authHeader != null)
            headers.set("Authorization", authHeader);
        // TestRestTemplate returns error statuses as responses instead of throwing, so callers
        // inspect the status themselves.
        return rest.exchange(url, method, new HttpEntity<>(body, headers), String.class);
    }

    protected JsonNode json(ResponseEntity<String> response) throws Exception {
        return mapper.readTree(response.getBody());
    }

    protected ResponseEntity<String> login(String phone, String password) {
        return call(HttpMethod.POST, "/api/v1/user/login", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}");
    }

    protected String token(String phone, String password) throws Exception {
        // Throws NullPointerException when the login answer has no authToken field, as for a
        // failed login.
        return json(login(phone, password)).get("authToken").asText();
    }

    /** Adds a user as the SU; the new user's password is its phone, which is returned. */
    protected String newUser(String userType) throws Exception {
        long n = COUNTER.incrementAndGet();
        // "7" followed by the counter zero-padded to nine digits: 12345678 gives 7012345678, ten
        // digits in all.
        String phone = String.format("7%09d", n);
        // Spells the counter in base 26 with letters, so the name holds only letters and a space:
        // 27 is "11" in base 26, giving "User bb".
        String name = "User " + Long.toString(n, 26).chars().mapToObj(c -> String.valueOf((char) ('a' + Character.digit(c, 26)))).reduce("", String::concat);
        // Email u<n>@x.in is unique per counter value, and +91 is the dial code the user is
        // created with.
        String body = String.format("{\"fullName\":\"%s\",\"email\":\"u%d@x.in\",\"phone\":\"%s\",\"userType\":\"%s\",\"country\":\"+91\"}", name, n, phone, userType);
        // Logs the SU in again for every new user and sends the raw token as the Authorization
        // header.
        ResponseEntity<String> response = call(HttpMethod.POST, "/api/v1/user", token(SU_PHONE, SU_PHONE), body);
        // Any status other than 200 aborts with the response body as the message.
        if (response.getStatusCodeValue() != 200)
            throw new IllegalStateException(response.getBody());
        return phone;
    }

    /** Subscribes a STOMP client to the destination; the queue receives each message's body. */
    protected BlockingQueue<String> subscribe(String destination) throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
        // Waits up to five seconds for the STOMP connection; the empty adapter ignores session
        // events.
        StompSession session = client.connect("ws://localhost:" + port + "/socket", new StompSessionHandlerAdapter() {
        }).get(5, TimeUnit.SECONDS);
        session.subscribe(destination, new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders headers) {
                // byte[] makes the frame body arrive unconverted; handleFrame then decodes it with
                // the platform default charset.
                return byte[].class;
            }

            @Override
            public void handleFrame(StompHeaders headers, Object payload) {
                received.add(new String((byte[]) payload));
            }
        });
        // A probe message to the destination lets the broker's registry be asked whether this
        // subscription has arrived yet.
        SimpMessageHeaderAccessor probe = SimpMessageHeaderAccessor.create(SimpMessageType.MESSAGE);
        probe.setDestination(destination);
        // Subscribing is asynchronous, so this polls every 50 ms, up to 100 times or about five
        // seconds, until the broker has a match; after that it returns anyway, and messages sent
        // before the subscription lands can be missed.
        for (int i = 0; i < 100 && broker.getSubscriptionRegistry().findSubscriptions(MessageBuilder.createMessage(new byte[0], probe.getMessageHeaders())).isEmpty(); i++)
            Thread.sleep(50);
        return received;
    }
}
