/*
 * Callback after unblocking, given the unblocked user and acting user.
 */
package umun.iam.iterfaces;

import umun.iam.model.User;

public interface UserUnblocked {
    void onUnBlock(User userEntity, User loggedInUser);
}
