/*
 * Stored notification for one user, holding a time, title, body, type string, data payload and a
 * link to an InternalNotificationType. The user is left out of JSON, so a list of notifications
 * serializes without the owner's fields.
 */
package umun.notification.model.entity;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import umun.iam.model.User;
import umun.notification.model.internal.InternalNotificationType;

/**
 * A notification sent to a user, kept so that the user can read it again.
 */
@Entity
public class Notification {
    @Id
    @GeneratedValue
    private Long id;

    @JsonIgnore
    @ManyToOne
    private User user;

    /**
     * Only the JSON form is shaped here: Jackson writes the instant in the IST zone with this
     * pattern, while the stored value stays a Date.
     */
    @JsonFormat(pattern = "dd MMM yyyy HH:mm:ss", timezone = "IST")
    private Date time;

    private String title;

    /**
     * Length 1000 sets the column width that schema generation uses, wider than the default 255.
     */
    @Column(length = 1000)
    private String body;

    private String type;

    /**
     * Data column gets 4000 characters, the widest here.
     */
    @Column(length = 4000)
    private String data;

    @ManyToOne
    private InternalNotificationType notificationType;

    /**
     * No-argument constructor that JPA uses when loading rows.
     */
    public Notification() {
    }

    public Notification(User user, Date time, String title, String body, String type, String data,
            InternalNotificationType notificationType) {
        this.user = user;
        this.time = time;
        this.title = title;
        this.body = body;
        this.type = type;
        this.data = data;
        this.notificationType = notificationType;
    }

    public Long getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public Date getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public InternalNotificationType getNotificationType() {
        return notificationType;
    }
}
