/*
 * Validates user-supplied strings for user records; each static method runs its checks in a fixed
 * order and throws a ValidationException carrying HTTP 400 at the first failed check. On success
 * most methods return the input unchanged, so callers can assign the result directly. The password
 * method instead returns the output of TextUtil.getMd5. Methods that receive a UserJpaRepository
 * also query it for an existing record, which makes them the uniqueness check for those fields.
 */
package umun.iam.util;

import org.springframework.http.HttpStatus;

import umun.core.constants.AllowedDimensions;
import umun.core.constants.ValidationException;
import umun.core.util.TextUtil;
import umun.iam.repository.UserJpaRepository;

public class StringValidationUtil {
    /**
     * Checks run in this order: emptiness, length against MAX_STRING_LENGTH, letters and spaces
     * only, and only then the database lookup, so a malformed name never reaches the repository.
     * Passing isSameNameAllowed as true skips findByFullName. The repository must be non-null when
     * it is false.
     */
    public static String getValidatedFullName(UserJpaRepository repository, String fullName, boolean isSameNameAllowed) throws ValidationException {
        if (TextUtil.isEmpty(fullName)) {
            throw new ValidationException("Name cannot be empty.", HttpStatus.BAD_REQUEST);
        }

        if (!TextUtil.isInLengthLimit(fullName, AllowedDimensions.MAX_STRING_LENGTH)) {
            throw new ValidationException(String.format("Name cannot be larger than %d characters.", AllowedDimensions.MAX_STRING_LENGTH.getValue()), HttpStatus.BAD_REQUEST);
        }

        if (!TextUtil.isAlphaWithSpace(fullName)) {
            throw new ValidationException("Name can only have alphabets and spaces.", HttpStatus.BAD_REQUEST);
        }

        if (!isSameNameAllowed) {
            if (repository.findByFullName(fullName) != null) {
                throw new ValidationException("Name already exists.", HttpStatus.BAD_REQUEST);
            }
        }

        return fullName;
    }

    /**
     * Both length bounds are inclusive: with a minimum of 8, an 8-character password passes and a
     * 7-character one fails. The caller receives the getMd5 result, not the raw text.
     */
    public static String getValidatedPassword(String password) throws ValidationException {
        if (TextUtil.isEmpty(password)) {
            throw new ValidationException("Password cannot be empty.", HttpStatus.BAD_REQUEST);
        }

        if (password.length() < AllowedDimensions.MIN_PASSWORD_LENGTH.getValue()) {
            throw new ValidationException(String.format("Password must be atleast %d characters", AllowedDimensions.MIN_PASSWORD_LENGTH.getValue()), HttpStatus.BAD_REQUEST);
        }

        if (password.length() > AllowedDimensions.MAX_STRING_LENGTH.getValue()) {
            throw new ValidationException(String.format("Password cannot be larger than %d characters", AllowedDimensions.MAX_STRING_LENGTH.getValue()), HttpStatus.BAD_REQUEST);
        }

        return TextUtil.getMd5(password);
    }

    public static String getValidatedEmail(UserJpaRepository repository, String email) throws ValidationException {
        if (TextUtil.isEmpty(email)) {
            throw new ValidationException("Email cannot be empty.", HttpStatus.BAD_REQUEST);
        }

        if (!TextUtil.isInLengthLimit(email, AllowedDimensions.MAX_STRING_LENGTH)) {
            throw new ValidationException(String.format("Email cannot be larger than %d characters.", AllowedDimensions.MAX_STRING_LENGTH.getValue()), HttpStatus.BAD_REQUEST);
        }

        if (!TextUtil.isMail(email)) {
            throw new ValidationException("Please enter a valid email.", HttpStatus.BAD_REQUEST);
        }

        // A null repository skips the duplicate check and leaves only the format checks. The count
        // ignores case, so an address that differs only in letter case still counts as existing.
        if (repository != null && repository.countByEmailIgnoreCase(email) > 0) {
            throw new ValidationException("Email already exists.", HttpStatus.BAD_REQUEST);
        }

        return email;
    }

    /**
     * Unlike getValidatedPhoneNonUnique, no length is enforced here. Only emptiness, digits-only
     * and, when repository is non-null, a case-insensitive duplicate count are checked.
     */
    public static String getValidatedPhone(UserJpaRepository repository, String phone) throws ValidationException {
        if (TextUtil.isEmpty(phone)) {
            throw new ValidationException("Please enter a User-code/Phone Number", HttpStatus.BAD_REQUEST);
        }

        if (!TextUtil.isNumeric(phone)) {
            throw new ValidationException("Please enter a valid numeric User-code/Phone Number.", HttpStatus.BAD_REQUEST);
        }

        if (repository != null && repository.countByPhoneIgnoreCase(phone) > 0) {
            throw new ValidationException("User-code/Phone Number already exists.", HttpStatus.BAD_REQUEST);
        }
        return phone;
    }

    public static String getValidatedPhoneNonUnique(String phone) throws ValidationException {
        // An empty value is treated as optional here and yields "" instead of an error. Any other
        // value must have exactly LENGTH_PHONE characters, all numeric. No uniqueness lookup is
        // made.
        if (TextUtil.isEmpty(phone)) {
            return "";
        }

        if (phone.length() != AllowedDimensions.LENGTH_PHONE.getValue()) {
            throw new ValidationException(String.format("Phone number should be %d characters long.", AllowedDimensions.LENGTH_PHONE.getValue()), HttpStatus.BAD_REQUEST);
        }

        if (!TextUtil.isNumeric(phone)) {
            throw new ValidationException("Please enter a valid phone number.", HttpStatus.BAD_REQUEST);
        }

        return phone;
    }

    /**
     * Only rejects empty input; any non-empty value is returned as given.
     */
    public static String getValidatedDeviceId(UserJpaRepository repository, String uiid) throws ValidationException {
        if (TextUtil.isEmpty(uiid)) {
            throw new ValidationException("Uiid cannot be null or empty", HttpStatus.BAD_REQUEST);
        }
        return uiid;
    }
}
