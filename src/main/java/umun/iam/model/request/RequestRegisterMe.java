package umun.iam.model.request;

/**
 * A user registering themself, with the password they chose.
 */
public class RequestRegisterMe extends RequestRegisterUser {

    public String getPassword() {
        return password;
    }
}
