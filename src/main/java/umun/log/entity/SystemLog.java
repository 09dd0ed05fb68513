/*
 * Persisted log entry built on Meta that links a user through user_id and records an action text,
 * the client IP and an action group.
 */
package umun.log.entity;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import umun.iam.model.Meta;
import umun.iam.model.User;

/**
 * An action taken by a user, with the IP it came from.
 */
@Entity
public class SystemLog extends Meta {
    /**
     * Cascades DETACH only: detaching a log also detaches its user, while saving or removing a log
     * never saves or removes the user.
     */
    @ManyToOne(cascade = CascadeType.DETACH)
    @JoinColumn(name = "user_id")
    private User user;
    private String action;
    private String ip;
    private LogActionGroup actionGroup;

    public SystemLog() {
    }

    public SystemLog(User user, String action, String ip, LogActionGroup actionGroup) {
        this.user = user;
        this.action = action;
        this.ip = ip;
        this.actionGroup = actionGroup;
    }

    public User getUser() {
        return user;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIp() {
        return ip;
    }
}
