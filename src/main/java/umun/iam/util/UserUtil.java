/*
 * Holds process-wide static hooks for user blocking, unblocking and access checks, which other
 * code registers and every caller shares. Listeners run in registration order. A null
 * SecurityInterface turns access validation into a no-op.
 */
package umun.iam.util;

import java.util.ArrayList;
import java.util.List;

import umun.core.constants.ValidationException;
import umun.iam.iterfaces.SecurityInterface;
import umun.iam.iterfaces.UserActivityListener;
import umun.iam.iterfaces.UserBlocked;
import umun.iam.iterfaces.UserUnblocked;
import umun.iam.model.User;
import umun.iam.service.UserService;

public class UserUtil {
    private static final List<UserUnblocked> unblockListeners = new ArrayList<>();

    public static void addUnblockListener(UserUnblocked unblocked) {
        unblockListeners.add(unblocked);
    }

    /**
     * Nothing is caught here, so an unchecked exception from one listener stops the remaining
     * ones.
     */
    public static void notifyUnBlocked(User unblockedUser, User actionBy) {
        unblockListeners.forEach(listener -> {
            listener.onUnBlock(unblockedUser, actionBy);
        });
    }

    private static final List<UserBlocked> blockListeners = new ArrayList<>();

    public static void addBlockListener(UserBlocked blocked) {
        blockListeners.add(blocked);
    }

    /**
     * Any listener can veto by throwing ValidationException, which ends the loop so later
     * listeners are not consulted. Only blockedBy is passed to them.
     */
    public static void validateBlocked(User blockedUser, User blockedBy) throws ValidationException {
        for (UserBlocked listener : blockListeners) {
            listener.validateBlockPermission(blockedBy);
        }
    }

    /**
     * Unlike validateBlocked, a ValidationException from one listener is printed and swallowed, so
     * the remaining listeners are still notified.
     */
    public static void notifyBlocked(User user, User admin) {
        for (UserBlocked listener : blockListeners) {
            try {
                listener.notifyBlocked(user, admin);
            } catch (ValidationException e) {
                e.printStackTrace();
            }
        }
    }

    private static SecurityInterface securityInterface;

    public static void setSecurityInterface(SecurityInterface securityInterface) {
        UserUtil.securityInterface = securityInterface;
    }

    /**
     * If no SecurityInterface has been set, every request passes. Otherwise the interface decides,
     * rejecting by throwing.
     */
    public static void validateAccess(User requestBy, long userId) throws ValidationException {
        if (securityInterface == null) {
            return;
        }
        securityInterface.validateAccess(requestBy, userId);
    }

    public static UserActivityListener userActivityListener;

    public static void setUserActivityListener(UserActivityListener userActivityListener) {
        UserService.userActivityListener = userActivityListener;
        System.out.println(UserService.userActivityListener == null);
    }
}
