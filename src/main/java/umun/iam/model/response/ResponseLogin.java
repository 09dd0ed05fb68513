/*
 * Login response written as JSON: auth token, user type as an int, the minimum and latest app
 * versions, and user details including country, language and roles. The fields are public, so code
 * can assign those that have no setter directly.
 */
package umun.iam.model.response;

import java.util.Set;

import umun.iam.model.Role;
import umun.localization.model.Country;
import umun.localization.model.Language;

public class ResponseLogin {
    public String authToken;
    public int uType;
    /**
     * Version values are strings, passed on as they are stored.
     */
    public String minRequiredVersion;
    public String latestVersion;
    public Long id;
    public String name;
    public Country country;
    public Language language;
    public String email;
    public Set<Role> roles;
    public String phone;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setUType(int uType) {
        this.uType = uType;
    }

    public void setMinRequiredVersion(String minRequiredVersion) {
        this.minRequiredVersion = minRequiredVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
