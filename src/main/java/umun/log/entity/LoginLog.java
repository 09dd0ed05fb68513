/*
 * JPA entity recording one login: the user, a remark, a device identifier, client coordinates with
 * their accuracy, and the IP address. Id, create time and the deleted flag are inherited, and the
 * full constructor sets the create time from the supplied login time.
 */
package umun.log.entity;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import umun.iam.model.Meta;
import umun.iam.model.User;

@Entity
public class LoginLog extends Meta {
    /**
     * DETACH cascade propagates only detach operations to the User, so saving or removing a log
     * does not persist or remove the user.
     */
    @ManyToOne(cascade = CascadeType.DETACH)
    @JoinColumn(name = "user_id")
    private User user;
    private String remark;
    private String deviceUUID;
    private double geo_lat;
    private double geo_long;
    private double geo_accuracy;
    private String ip;

    /**
     * JPA needs this no-argument constructor to instantiate rows when loading.
     */
    public LoginLog() {
    }

    public LoginLog(User user, String remark, String deviceUUID, double geo_lat, double geo_long, double geo_accuracy, String ip, Date loginTime) {
        this.user = user;
        this.remark = remark;
        this.deviceUUID = deviceUUID;
        this.geo_lat = geo_lat;
        this.geo_long = geo_long;
        this.geo_accuracy = geo_accuracy;
        this.ip = ip;
        // The login time goes through the inherited setter, so the createTime-based repository
        // queries see the actual login moment.
        setCreateTime(loginTime);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public double getGeo_lat() {
        return geo_lat;
    }

    public void setGeo_lat(double geo_lat) {
        this.geo_lat = geo_lat;
    }

    public double getGeo_long() {
        return geo_long;
    }

    public void setGeo_long(double geo_long) {
        this.geo_long = geo_long;
    }

    public double getGeo_accuracy() {
        return geo_accuracy;
    }

    public void setGeo_accuracy(double geo_accuracy) {
        this.geo_accuracy = geo_accuracy;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
