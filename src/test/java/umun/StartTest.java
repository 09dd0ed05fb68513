/*
 * Checks that startup leaves exactly one SU and one managing admin, stores the registration,
 * basic-auth and version preferences, and lets the SU log in with its phone as password but not
 * with a wrong one.
 */
package umun;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import umun.iam.constants.UserTypes;
import umun.iam.repository.UserJpaRepository;
import umun.iam.service.UserService;

public class StartTest extends IntegrationTest {
    @Autowired
    private UserService userService;
    @Autowired
    private UserJpaRepository userJpaRepository;

    @Test
    public void startCreatesTheSuAndManagingAdminOnceAndStoresThePreferences() throws Exception {
        userService.startUp(null);

        // Counts rather than mere presence, so a duplicate SU or admin row made by startUp fails
        // here.
        assertEquals(1, userJpaRepository.findByUserType(UserTypes.SU).size());
        assertEquals("0987654322", userService.findManagingAdmin().getPhone());
        assertEquals(1, userJpaRepository.countByPhoneIgnoreCase("0987654322"));
        assertEquals("true", systemPrefService.getValue("isBlockRegister", "unset"));
        assertEquals("false", systemPrefService.getValue("isBasicAuth", "unset"));
        assertEquals("11", systemPrefService.getValue("Iam Version", "unset"));
        assertEquals(200, login(SU_PHONE, SU_PHONE).getStatusCodeValue());
        assertEquals(401, login(SU_PHONE, "wrong password").getStatusCodeValue());
    }
}
