/*
 * Reads and writes IAM settings that SystemPrefService stores as strings, and parses them into
 * booleans and ints with defaults given at each call. On every context refresh it calls each
 * getter and discards the results. It then writes the IAM version setting.
 */
package umun.iam.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

import umun.core.service.SystemPrefService;

@Service
public class IamPrefService {
    @Autowired
    private SystemPrefService systemPrefService;

    @EventListener
    public void onApplicationEvent(ContextRefreshedEvent event) {
        getMaxUsers();
        isBlockRegister();
        isBasicAuth();
        isUsersWithSameNameAllowed();
        systemPrefService.setValue("Iam Version", "11");
    }

    /**
     * Enables/disables validating a login through the basic user service when no stored token matches.
     */
    public void setBasicAuth(boolean isWithBasicAuth) {
        systemPrefService.setValue("isBasicAuth", String.valueOf(isWithBasicAuth));
    }

    public boolean isBasicAuth() {
        return Boolean.parseBoolean(systemPrefService.getValue("isBasicAuth", "false"));
    }

    public boolean isUsersWithSameNameAllowed() {
        return Boolean.parseBoolean(systemPrefService.getValue("isUserWithSameNameAllowed", "false"));
    }

    public void setUsersWithSameName(boolean isUsersWithSameNameAllowed) {
        systemPrefService.setValue("isUserWithSameNameAllowed", String.valueOf(isUsersWithSameNameAllowed));
    }

    public int getMaxUsers() {
        // Non-numeric stored text makes Integer.parseInt throw NumberFormatException, which during
        // the refresh listener would escape startup handling.
        return Integer.parseInt(systemPrefService.getValue("max_users", "20"));
    }

    public boolean isBlockRegister() {
        // Boolean.parseBoolean gives false for anything other than a case-insensitive "true", so
        // malformed text turns registration blocking off.
        return Boolean.parseBoolean(systemPrefService.getValue("isBlockRegister", "true"));
    }
}
