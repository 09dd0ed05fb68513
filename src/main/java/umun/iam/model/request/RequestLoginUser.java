/*
 * Login request body read from JSON: phone and password, plus a device UUID and location fields
 * named geo_lat, geo_long and geo_accuracy after their getters.
 */
package umun.iam.model.request;

public class RequestLoginUser {
    private String phone;
    private String password;
    private String deviceUUID;
    /**
     * Primitive doubles become 0.0 when the JSON omits them, so a missing location cannot be told
     * apart from 0,0.
     */
    private double geo_lat;
    private double geo_long;
    private double geo_accuracy;

    /**
     * No-argument constructor needed for JSON deserialization.
     */
    public RequestLoginUser() {
    }

    public RequestLoginUser(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public double getGeo_lat() {
        return geo_lat;
    }

    public double getGeo_long() {
        return geo_long;
    }

    public double getGeo_accuracy() {
        return geo_accuracy;
    }
}
