/*
 * Blocking hooks: a permission check that may throw ValidationException, and a notice naming who
 * blocked.
 */
package umun.iam.iterfaces;

import umun.core.constants.ValidationException;
import umun.iam.model.User;

public interface UserBlocked {

    void validateBlockPermission(User userEntity) throws ValidationException;

    void notifyBlocked(User userEntity, User loggedInUser) throws ValidationException;
}
