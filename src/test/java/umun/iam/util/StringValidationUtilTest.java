/*
 * Unit-tests the static checks in StringValidationUtil against a Mockito mock of
 * UserJpaRepository. Uniqueness therefore depends only on the stubbed lookups, since unstubbed
 * calls answer null or zero. Each case either expects a returned value or passes a lambda to
 * assertRefused, which requires a ValidationException with the exact message and a 400 status.
 */
package umun.iam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;
import org.springframework.http.HttpStatus;

import umun.core.constants.ValidationException;
import umun.core.util.TextUtil;
import umun.iam.model.User;
import umun.iam.repository.UserJpaRepository;

public class StringValidationUtilTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets a fresh mock with no
     * stubs from other tests.
     */
    private final UserJpaRepository repository = mock(UserJpaRepository.class);

    @Test
    public void fullNameMustBePresentShortAlphabeticAndUnlessAllowedUnique() throws Exception {
        when(repository.findByFullName("Taken Name")).thenReturn(new User());
        assertRefused("Name cannot be empty.", () -> StringValidationUtil.getValidatedFullName(repository, " ", false));
        // 256 copies of 'a', one past the 255 limit.
        assertRefused("Name cannot be larger than 255 characters.", () -> StringValidationUtil.getValidatedFullName(repository, new String(new char[256]).replace('\0', 'a'), false));
        assertRefused("Name can only have alphabets and spaces.", () -> StringValidationUtil.getValidatedFullName(repository, "R2 D2", false));
        assertRefused("Name already exists.", () -> StringValidationUtil.getValidatedFullName(repository, "Taken Name", false));
        // With the last flag true, a name that already exists is returned instead of refused.
        assertEquals("Taken Name", StringValidationUtil.getValidatedFullName(repository, "Taken Name", true));
    }

    @Test
    public void passwordMustFitTheLengthsAndComesBackAsMd5() throws Exception {
        assertRefused("Password cannot be empty.", () -> StringValidationUtil.getValidatedPassword(null));
        assertRefused("Password must be atleast 6 characters", () -> StringValidationUtil.getValidatedPassword("12345"));
        assertRefused("Password cannot be larger than 255 characters", () -> StringValidationUtil.getValidatedPassword(new String(new char[256]).replace('\0', 'a')));
        // A valid password comes back as its MD5 hex, not as typed.
        assertEquals(TextUtil.getMd5("123456"), StringValidationUtil.getValidatedPassword("123456"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", TextUtil.getMd5("123456"));
    }

    @Test
    public void emailMustBeAMailThatIsNotTaken() throws Exception {
        when(repository.countByEmailIgnoreCase("taken@x.in")).thenReturn(1);
        assertRefused("Email cannot be empty.", () -> StringValidationUtil.getValidatedEmail(repository, ""));
        assertRefused("Please enter a valid email.", () -> StringValidationUtil.getValidatedEmail(repository, "no at sign"));
        assertRefused("Email already exists.", () -> StringValidationUtil.getValidatedEmail(repository, "taken@x.in"));
        // With a null repository an email that is otherwise valid passes, so no uniqueness lookup
        // is made.
        assertEquals("taken@x.in", StringValidationUtil.getValidatedEmail(null, "taken@x.in"));
    }

    @Test
    public void phoneMustBeNumericAndNotTakenUnlessOnlyItsLengthIsChecked() throws Exception {
        when(repository.countByPhoneIgnoreCase("9876543210")).thenReturn(1);
        assertRefused("Please enter a User-code/Phone Number", () -> StringValidationUtil.getValidatedPhone(repository, null));
        assertRefused("Please enter a valid numeric User-code/Phone Number.", () -> StringValidationUtil.getValidatedPhone(repository, "98765x"));
        assertRefused("User-code/Phone Number already exists.", () -> StringValidationUtil.getValidatedPhone(repository, "9876543210"));
        // The non-unique variant answers an empty string for null instead of refusing it, and
        // checks the length before the characters.
        assertEquals("", StringValidationUtil.getValidatedPhoneNonUnique(null));
        assertRefused("Phone number should be 10 characters long.", () -> StringValidationUtil.getValidatedPhoneNonUnique("98765"));
        // Ten characters that include letters pass the length check and fail the digit check.
        assertRefused("Please enter a valid phone number.", () -> StringValidationUtil.getValidatedPhoneNonUnique("98765abcde"));
        assertEquals("9876543210", StringValidationUtil.getValidatedPhoneNonUnique("9876543210"));
    }

    interface Validation {
        void run() throws ValidationException;
    }

    /**
     * Every refusal in this class must carry BAD_REQUEST.
     */
    private void assertRefused(String message, Validation validation) {
        try {
            validation.run();
            fail("accepted: " + message);
        } catch (ValidationException e) {
            assertEquals(message, e.getMessage());
            assertEquals(HttpStatus.BAD_REQUEST, e.getHttpStatus());
        }
    }
}
