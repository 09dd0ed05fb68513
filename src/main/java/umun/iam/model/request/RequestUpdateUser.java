/*
 * Update request body carrying name, email, phone and the blocked flag; blocked is primitive, so
 * it reads false when omitted.
 */
package umun.iam.model.request;

public class RequestUpdateUser {
    private String fullName;
    private String email;
    private String phone;
    private boolean blocked;

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
