/*
 * A persisted user account built on Meta: contact details, user type, a blocked flag, stored
 * password and token, country and language references, and an eagerly loaded role set. The
 * password and token getters carry @JsonIgnore, so Jackson leaves both out whenever a User is
 * serialized. The copy constructor builds a new instance from an existing user's state.
 */
package umun.iam.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

import umun.iam.constants.UserTypes;
import umun.localization.model.Country;
import umun.localization.model.Language;

@Entity
public class User extends Meta {
    private String fullName;
    private String phone;
    private String email;
    private UserTypes userType;
    private boolean blocked;
    private String password;
    private String token;
    private String registerationDeviceId;
    @ManyToOne
    private Country country;
    @ManyToOne
    private Language language;
    /**
     * Eager fetch loads the roles together with the user, so they can still be read once the
     * persistence context is closed.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    private Set<Role> roles = new HashSet<>();

    public User() {
    }

    /**
     * Leaves password, token, device id, country, language and roles unset and blocked false;
     * setters fill them in afterwards.
     */
    public User(String fullName, String phone, String email, UserTypes userType) {
        this.fullName = fullName;
        this.phone = phone;
        this.email = email;
        this.userType = userType;
    }

    /**
     * Shallow copy: the roles set, country and language are the very objects of the source, so
     * adding to the copy's roles also changes the source's.
     */
    public User(User user) {
        super(user);
        // Takes the source's id, so the copy refers to the same database row.
        id = user.id;
        fullName = user.fullName;
        phone = user.phone;
        email = user.email;
        userType = user.userType;
        blocked = user.blocked;
        password = user.password;
        token = user.token;
        registerationDeviceId = user.registerationDeviceId;
        country = user.country;
        language = user.language;
        roles = user.roles;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public UserTypes getUserType() {
        return userType;
    }

    public void setUserType(UserTypes userType) {
        this.userType = userType;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @JsonIgnore
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @JsonIgnore
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRegisterationDeviceId(String registerationDeviceId) {
        this.registerationDeviceId = registerationDeviceId;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public Set<Role> getRoles() {
        return roles;
    }
}
