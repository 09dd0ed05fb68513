package umun;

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
import org.springframework.test.context.junit4.SpringRunner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import umun.core.service.SystemPrefService;

/**
 * The whole service on a random port, with an in-memory database shared by every test class.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.datasource.url=jdbc:h2:mem:security;DB_CLOSE_DELAY=-1")
public abstract class IntegrationTest {
    protected static final String SU_PHONE = "0987654321";

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected SystemPrefService systemPrefService;
    @LocalServerPort
    protected int port;

    protected final ObjectMapper mapper = new ObjectMapper();

    @Before
    public void allowManyUsers() {
        systemPrefService.setValue("max_users", "1000");
    }

    protected ResponseEntity<String> call(HttpMethod method, String url, String authHeader, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (authHeader != null)
            headers.set("Authorization", authHeader);
        return rest.exchange(url, method, new HttpEntity<>(body, headers), String.class);
    }

    protected JsonNode json(ResponseEntity<String> response) throws Exception {
        return mapper.readTree(response.getBody());
    }

    protected ResponseEntity<String> login(String phone, String password) {
        return call(HttpMethod.POST, "/api/v1/user/login", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}");
    }

    protected String token(String phone, String password) throws Exception {
        return json(login(phone, password)).get("authToken").asText();
    }
}
