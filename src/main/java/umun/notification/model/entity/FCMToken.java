package umun.notification.model.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import umun.iam.model.User;

/**
 * The FCM token of a user, stored under the user's id: one row per user.
 */
@Entity
public class FCMToken {
    @Id
    private Long id;

    @OneToOne
    @JoinColumn(name = "user_id")
    private User user;

    private String token;

    public FCMToken() {
    }

    public FCMToken(User user, String token) {
        this.id = user.getId();
        this.user = user;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
