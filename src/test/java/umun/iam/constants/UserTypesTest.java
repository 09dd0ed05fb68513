/*
 * Checks that each UserTypes group accepts only its own constants: SU and ADMIN count as admins
 * but only ADMIN passes isAdmin, and isEqualToAny with an empty array is false.
 */
package umun.iam.constants;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserTypesTest {

    @Test
    public void groupsHoldTheirTypesOnly() {
        assertTrue(UserTypes.SU.isAnyTypeOfAdmin() && UserTypes.ADMIN.isAnyTypeOfAdmin());
        assertFalse(UserTypes.PANEL.isAnyTypeOfAdmin());
        assertTrue(UserTypes.MOTHER_PANEL.isAnyTypeOfPanel() && UserTypes.PANEL.isAnyTypeOfPanel());
        assertFalse(UserTypes.CLIENT.isAnyTypeOfPanel());
        assertTrue(UserTypes.ADMIN.isAdmin());
        assertFalse(UserTypes.SU.isAdmin());
        assertTrue(UserTypes.CLIENT.isClient() && UserTypes.VIEWER.isViewer());
        assertFalse(UserTypes.SU.isEqualToAny(new UserTypes[0]));
    }
}
