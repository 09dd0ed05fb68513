/*
 * Hooks a user-management flow can call to apply application rules: validating new and updated
 * users, choosing which creator types may register a user, listing and finding users, and reacting
 * after a user is added or logs in. Every hook may reject the action with ValidationException.
 */
package umun.iam.iterfaces;

import java.util.List;

import umun.core.constants.ValidationException;
import umun.iam.constants.UserTypes;
import umun.iam.model.User;
import umun.iam.model.request.RequestRegisterUser;
import umun.iam.model.response.ResponseLogin;
import umun.log.entity.LoginLog;

public interface UserActivityListener {
    void validateUpdateUser(User user) throws ValidationException;

    void validateNewUser(User user, User createdBy) throws ValidationException;

    List<?> getAllUsers(boolean isAdmin, boolean allowBlocked, User requestingUser) throws ValidationException;

    void onUserAdded(User user, User createdBy) throws ValidationException;

    UserTypes[] getExpectedCreatorType(RequestRegisterUser registerUserModel) throws ValidationException;

    Object findUser(long id) throws ValidationException;

    Object onLogin(ResponseLogin responseLogin, User user, LoginLog loginLog) throws ValidationException;
}
