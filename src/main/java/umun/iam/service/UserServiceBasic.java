/*
 * Handles password registration and HTTP Basic credentials. setPassword stores a bcrypt hash of
 * the password and, as the user's token, a Basic header built from dial code plus phone and the
 * password's MD5. isLoginValid and findByToken compare against that stored header. Because the
 * header needs the country's dial code, createNewUser and changePassword set the country before
 * setPassword. New users face the same limit and listener checks as UserService.createNewUser,
 * through its static listener.
 */
package umun.iam.service;

import java.util.Base64;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

import umun.core.constants.ValidationException;
import umun.core.util.TextUtil;
import umun.iam.constants.UserTypes;
import umun.iam.model.CustomUserDetails;
import umun.iam.model.Token;
import umun.iam.model.User;
import umun.iam.model.request.RequestRegisterUser;
import umun.iam.repository.UserJpaRepository;
import umun.iam.util.StringValidationUtil;
import umun.localization.service.CountryService;
import umun.localization.service.LanguageService;

@Service
public class UserServiceBasic {

    @Autowired
    private UserService userService;
    @Autowired
    private UserJpaRepository userJpaRepository;
    @Autowired
    private CountryService countryService;
    @Autowired
    private LanguageService languageService;

    @Autowired
    private BCryptPasswordEncoder bCryptPasswordEncoder;

    @Autowired
    private TokenService tokenService;

    public static final String OLD_ACCOUNTS_COUNTRY_CODE = "+91";
    public static final long DEFAULT_LANGUAGE_ID = 1;

    // region AUTHENTICATION

    public static CustomUserDetails getUser(Authentication authentication) throws ValidationException {
        // Null authentication is reported as NOT_FOUND; any principal other than CustomUserDetails
        // makes the cast throw ClassCastException.
        if (authentication == null)
            throw new ValidationException("No authentication provided. Please change password " +
                    "if the problem persists", HttpStatus.NOT_FOUND);
        return (CustomUserDetails) authentication.getPrincipal();
    }

    /**
     * When another user creates the account, the phone number becomes the initial password,
     * replacing any password in the request.
     */
    public User createNewUser(RequestRegisterUser registerUser, User createdBy) throws ValidationException {

        if (createdBy != null) {
            registerUser.password = registerUser.getPhone();
        }

        User newUser = userService.getVerifiedUser(registerUser, createdBy);

        System.out.println(registerUser.country);
        newUser.setCountry(countryService.findCountry(registerUser.country));
        newUser.setLanguage(languageService.findLanguage(registerUser.language));
        newUser.setRegisterationDeviceId(registerUser.registerationDeviceId);

        // Must run after setCountry, since the token embeds the country's dial code.
        setPassword(newUser, registerUser.password);

        if (createdBy == null || !createdBy.getEmail().equals("system_admin@do_not_block.com")) {

            userService.validateMaxUsers(newUser.getUserType());
            if (UserService.userActivityListener != null)
                UserService.userActivityListener.validateNewUser(newUser, createdBy);
        }

        newUser = userJpaRepository.saveAndFlush(newUser);

        if (!newUser.getUserType().isViewer() && !newUser.getUserType().isEqualTo(UserTypes.SU) && UserService.userActivityListener != null) {
            UserService.userActivityListener.onUserAdded(newUser, createdBy);
        }


        return userJpaRepository.saveAndFlush(newUser);
    }

    /**
     * Accounts without a country get the +91 country and language 1 first, because setPassword
     * reads the dial code; the plaintext password then goes to updateTokenIfAny before saving.
     */
    public void changePassword(User user, String newPassword) throws ValidationException {
        if (user.getCountry() == null) {
            user.setCountry(countryService.findCountry(OLD_ACCOUNTS_COUNTRY_CODE));
            user.setLanguage(languageService.findLanguage(DEFAULT_LANGUAGE_ID));
        }
        setPassword(user, newPassword);
        tokenService.updateTokenIfAny(user, newPassword);
        userJpaRepository.saveAndFlush(user);
    }

    /**
     * Matches the whole stored header, "Basic " prefix included; null when no user holds it.
     */
    public Token findByToken(String basicAuth) {
        Optional<User> optionalUser = userJpaRepository.findByToken(basicAuth);
        if (!optionalUser.isPresent())
            return null;
        return new Token(optionalUser.get(), basicAuth, "", null);
    }

    // The key holds the password's MD5. The key itself, sent back as the Basic header, passes too,
    // as does a key stored before it held the MD5.
    public boolean isLoginValid(User user, String actualPassword) {
        // Must equal the string setPassword builds: the dial code, such as "+91", followed by the
        // phone digits.
        String phone = user.getCountry().getDialCode() + user.getPhone();
        return createBasicAuthToken(phone, TextUtil.getMd5(actualPassword)).equals(user.getToken())
                || createBasicAuthToken(phone, actualPassword).equals(user.getToken());
    }


    /**
     * Validation runs before hashing, so an invalid password throws before the user is changed.
     */
    private String getEncryptedPassword(String pass) throws ValidationException {
        return bCryptPasswordEncoder.encode(StringValidationUtil.getValidatedPassword(pass));
    }

    private void setPassword(User user, String newPassword) throws ValidationException {
        user.setPassword(getEncryptedPassword(newPassword));
        // TOKEN
        user.setToken(createBasicAuthToken(user.getCountry().getDialCode() + user.getPhone(), TextUtil.getMd5(newPassword)));
    }

    /**
     * Example: phone "+911234" and hash "h" give "Basic " followed by the Base64 of "+911234:h";
     * getBytes uses the platform default charset.
     */
    public static String createBasicAuthToken(String phone, String md5Password) {
        String plainToken = String.format("%s:%s", phone, md5Password);
        return String.format("Basic %s", Base64.getEncoder().encodeToString(plainToken.getBytes()));
    }

    /**
     * Looks the user up by phone with dial code or by email and returns the stored Basic header;
     * NOT_FOUND when absent.
     */
    public String getToken(String phoneWithDialCodeOrEmail, CustomUserDetails agent) throws ValidationException {
        Optional<User> user = userService.findByPhoneOrEmail(phoneWithDialCodeOrEmail);
        if (!user.isPresent()) {
            throw new ValidationException(String.format("Username %s not found", phoneWithDialCodeOrEmail), HttpStatus.NOT_FOUND);
        }
        return user.get().getToken();
    }

    // endregion
}
