/*
 * Contract for rejecting, via ValidationException, a user's access to an entity id.
 */
package umun.iam.iterfaces;

import umun.core.constants.ValidationException;
import umun.iam.model.User;

public interface SecurityInterface {
    void validateAccess(User user, long id) throws ValidationException;
}
