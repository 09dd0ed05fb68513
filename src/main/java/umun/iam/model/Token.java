/*
 * Login token row tied one-to-one to a User through the user_id column, with a password value and
 * the last login time. Setters let an existing row be updated in place instead of replaced by a
 * new one.
 */
package umun.iam.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * The token a user logs in with, and the MD5 of the password it was made from.
 */
@Entity
public class Token {
    @Id
    @GeneratedValue
    private Long id;

    @OneToOne
    @JoinColumn(name = "user_id")
    private User user;

    private String token;

    private String password;

    /**
     * Set from the constructor or setLastLoginTime; it has no getter here.
     */
    private Date lastLoginTime;

    /**
     * No-argument constructor that JPA uses when loading rows.
     */
    public Token() {
    }

    public Token(User user, String token, String password, Date lastLoginTime) {
        this.user = user;
        this.token = token;
        this.password = password;
        this.lastLoginTime = lastLoginTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
