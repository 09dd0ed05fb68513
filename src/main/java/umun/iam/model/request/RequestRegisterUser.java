/*
 * Registration request body. Language falls back to UserServiceBasic.DEFAULT_LANGUAGE_ID when the
 * JSON omits it, and password, country and the device id are public fields.
 */
package umun.iam.model.request;

import umun.iam.constants.UserTypes;
import umun.iam.service.UserServiceBasic;

public class RequestRegisterUser {
    private String fullName;
    private String email;
    private String phone;
    private UserTypes userType;
    public String password;
    public String country;
    /**
     * The initializer runs before either constructor body, but the five-argument constructor then
     * overwrites it, so passing null there leaves language null.
     */
    public Long language = UserServiceBasic.DEFAULT_LANGUAGE_ID;
    public String registerationDeviceId;

    public RequestRegisterUser() {
    }

    public RequestRegisterUser(String fullName, String email, String phone, UserTypes userType, Long language) {
        this.fullName = fullName;
        this.email = email;
        this.phone = phone;
        this.userType = userType;
        this.language = language;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public UserTypes getUserType() {
        return userType;
    }

    public void setUserType(UserTypes userType) {
        this.userType = userType;
    }
}
