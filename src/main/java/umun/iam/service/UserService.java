/*
 * Manages user accounts on top of UserJpaRepository: registration, updates and blocking, lookups,
 * FCM push-token rows and the built-in accounts. On context refresh startUp makes sure an SU and a
 * managing admin exist. It creates them through createNewUser with the lazily created system admin
 * as creator, which skips the user-limit and listener checks. New and updated users pass through
 * StringValidationUtil and validateMaxUsers before saveAndFlush. An optional static
 * UserActivityListener, shared with UserServiceBasic, can reject creation or unblocking and is
 * told about added users.
 */
package umun.iam.service;

import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Slice;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import umun.core.constants.ValidationException;
import umun.core.util.DateUtil;
import umun.iam.constants.UserTypes;
import umun.iam.iterfaces.UserActivityListener;
import umun.iam.model.User;
import umun.iam.model.request.RequestRegisterUser;
import umun.iam.model.request.RequestUpdateUser;
import umun.iam.repository.UserJpaRepository;
import umun.iam.util.StringValidationUtil;
import umun.iam.util.UserUtil;
import umun.notification.model.entity.FCMToken;
import umun.notification.repository.FCMTokenJpaRepository;

@Service
public class UserService {
    @Autowired
    private UserJpaRepository userJpaRepository;
    @Autowired
    private FCMTokenJpaRepository fcmTokenJpaRepository;
    @Autowired
    private IamPrefService iamPrefService;
    @Autowired
    private TokenService tokenService;

    Logger userLog = Logger.getLogger("user");

    // region FIELDS
    private final static String SYSTEM_ADMIN_PHONE = "8055";
    /**
     * Static so this service and UserServiceBasic share one listener; it stays null until
     * setUserActivityListener runs, and each use checks for null, so the extra checks and
     * callbacks are skipped without one.
     */
    public static UserActivityListener userActivityListener;

    public static void setUserActivityListener(UserActivityListener userActivityListener) {
        UserService.userActivityListener = userActivityListener;
    }
    // endregion

    // Create the SU and managing admin accounts if they don't exist yet
    @EventListener
    public void startUp(ContextRefreshedEvent event) {
        // A new SU is made only when no SU row exists. Passing the system admin as creator makes
        // createNewUser skip the limit and listener checks. A ValidationException is printed and
        // startup goes on.
        User su = userJpaRepository.findTopByUserType(UserTypes.SU);
        if (su != null) {
            System.out.println("SU found " + su.getPhone());
        } else {
            try {
                createNewUser(new RequestRegisterUser("SU", "su@su.su", "0987654321", UserTypes.SU, -1L), getSystemAdmin());
                System.out.println("New SU Created");
            } catch (ValidationException e) {
                System.err.println("Error in creating SU");
                e.printStackTrace();
            }
        }

        // findManagingAdmin excludes the system admin by phone, so the system user created by
        // getSystemAdmin never counts as the managing admin.
        User managingAdmin = findManagingAdmin();

        if (managingAdmin == null) {
            System.out.println("Managing admin not found");
            try {
                createNewUser(new RequestRegisterUser("MAdmin", "ma@min.com", "0987654322", UserTypes.ADMIN, -1L), getSystemAdmin());
            } catch (ValidationException e) {
                System.err.println("Managing Admin could not be created");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an unsaved User whose name, email and phone each go through StringValidationUtil with
     * the repository; the name check also takes the same-name preference. A ValidationException
     * from any check propagates before a User is returned.
     */
    public User getVerifiedUser(RequestRegisterUser registerUser, User createdBy) throws ValidationException {
        if (registerUser == null) throw new ValidationException("Null Register User Object", HttpStatus.BAD_REQUEST);

        User user = new User();
        user.setFullName(StringValidationUtil.getValidatedFullName(userJpaRepository, registerUser.getFullName(), iamPrefService.isUsersWithSameNameAllowed()));
        user.setEmail(StringValidationUtil.getValidatedEmail(userJpaRepository, registerUser.getEmail()));
        user.setPhone(StringValidationUtil.getValidatedPhone(userJpaRepository, registerUser.getPhone()));
        user.setCreateTime(DateUtil.getCurrentTimeInIST());
        user.setUserType(registerUser.getUserType());
        user.setCreatedBy(createdBy);
        return user;
    }


    /**
     * The blocked branches compare against the user's old flag, so setBlocked must stay after
     * them: notifyBlocked fires only on unblocked-to-blocked and notifyUnBlocked only on
     * blocked-to-unblocked. Any request leaving the user unblocked, even with no change, runs
     * validateMaxUsers and validateUpdateUser. Email and phone are revalidated only when they
     * differ from the stored values.
     */
    @Transactional
    public User updateUser(User user, RequestUpdateUser requestUpdateUser, User admin) throws ValidationException {
        if (requestUpdateUser == null) throw new ValidationException("Null Update User Object", HttpStatus.BAD_REQUEST);
        user.setFullName(requestUpdateUser.getFullName());

        if (requestUpdateUser.isBlocked() != user.isBlocked()) {
            UserUtil.validateBlocked(user, admin);
        }

        if (requestUpdateUser.isBlocked()) {
            System.out.println("Blocking the user");
            if (!user.isBlocked()) UserUtil.notifyBlocked(user, admin);
        } else {
            validateMaxUsers(user.getUserType());
            if (userActivityListener != null) userActivityListener.validateUpdateUser(user);
            if (user.isBlocked()) UserUtil.notifyUnBlocked(user, admin);
        }
        user.setBlocked(requestUpdateUser.isBlocked());

        if (!user.getEmail().equals(requestUpdateUser.getEmail()))
            user.setEmail(StringValidationUtil.getValidatedEmail(userJpaRepository, requestUpdateUser.getEmail()));
        if (!user.getPhone().equals(requestUpdateUser.getPhone()))
            user.setPhone(StringValidationUtil.getValidatedPhone(userJpaRepository, requestUpdateUser.getPhone()));


        return userJpaRepository.saveAndFlush(user);
    }


    protected void beforeUserUnblock(User user) {

    }

    /**
     * The limit and listener checks are skipped only when the creator is the system admin, matched
     * by email; a null creator is self-registration and is checked. onUserAdded is skipped for
     * viewers and SU. The token is created after saving, using the user's phone.
     */
    @Transactional
    public User createNewUser(RequestRegisterUser registerUser, User createdBy) throws ValidationException {
        User newUser = getVerifiedUser(registerUser, createdBy);
        if (createdBy == null || !createdBy.getEmail().equals("system_admin@do_not_block.com")) {
            validateMaxUsers(newUser.getUserType());
            if (userActivityListener != null) userActivityListener.validateNewUser(newUser, createdBy);
        }

        newUser = userJpaRepository.saveAndFlush(newUser);

        if (!newUser.getUserType().isViewer() && !newUser.getUserType().isEqualTo(UserTypes.SU) && userActivityListener != null) {
            userActivityListener.onUserAdded(newUser, createdBy);
        }

        if (createdBy != null)
            userLog.info(String.format("New user %d : %s created by %d : %s", newUser.getId(), newUser.getFullName(), createdBy.getId(), createdBy.getFullName()));
        else
            userLog.info(String.format("New user %d : %s registered", newUser.getId(), newUser.getFullName()));

        // Create a token for the new user
        tokenService.createNewToken(newUser, newUser.getPhone());

        return newUser;
    }

    public User findByPhone(String phone) {
        return userJpaRepository.findByPhone(phone);
    }

    public Optional<User> findByPhoneOrEmail(String phoneWithDialCodeOrEmail) {
        return userJpaRepository.findByPhoneAndDialCodeOrEmail(phoneWithDialCodeOrEmail);
    }

    /**
     * The same string is tried as phone and as email; a miss is reported as FORBIDDEN.
     */
    public User findUser(String credential) throws ValidationException {
        User user = userJpaRepository.findByPhoneOrEmail(credential, credential);
        if (user == null)
            throw new ValidationException("No such user found.", HttpStatus.FORBIDDEN);
        return user;
    }

    public void updateFcmToken(User user, String fcmToken) {
        // Token rows are looked up by the user's id, and an existing row is updated in place
        // rather than a new one made.
        FCMToken fcmTokenEntity = fcmTokenJpaRepository.findOne(user.getId());
        if (fcmTokenEntity == null) {
            fcmTokenEntity = new FCMToken(user, fcmToken);
        } else {
            fcmTokenEntity.setToken(fcmToken);
        }
        fcmTokenJpaRepository.saveAndFlush(fcmTokenEntity);
    }

    public void deleteFcmToken(User user) {
        FCMToken fcmTokenEntity = fcmTokenJpaRepository.findOne(user.getId());
        if (fcmTokenEntity == null) return;

        // Logout keeps the row and overwrites the token with the "logOut" marker; a user with no
        // row is left alone.
        fcmTokenEntity.setToken("logOut");
        fcmTokenJpaRepository.saveAndFlush(fcmTokenEntity);
    }

    public String getFcmTokenOf(User user) {
        FCMToken fcmToken = fcmTokenJpaRepository.findByUser(user);
        if (fcmToken == null) return null;
        return fcmToken.getToken();
    }


    /**
     * allowBlocked is matched against the blocked column, so true lists only blocked users and
     * false only unblocked ones. With isAdmin the caller must be some kind of admin and gets ADMIN
     * users; otherwise admins get CLIENT users and other callers go to the listener, or get null
     * without one.
     */
    public List<?> getAllUsers(boolean isAdmin, boolean allowBlocked, User requestingUser) throws ValidationException {
        if (isAdmin) {
            if (!requestingUser.getUserType().isAnyTypeOfAdmin())
                throw new ValidationException("Only admin can fetch admins", HttpStatus.UNAUTHORIZED);
            return userJpaRepository.findByBlockedAndUserTypeOrderByFullName(allowBlocked, UserTypes.ADMIN);
        }

        if (requestingUser.getUserType().isAnyTypeOfAdmin()) {

            return userJpaRepository.findByBlockedAndUserTypeOrderByFullName(allowBlocked, UserTypes.CLIENT);
        }

        if (userActivityListener == null) {
            System.err.println("User Activity Listener Null");
            return null;
        }
        return userActivityListener.getAllUsers(isAdmin, allowBlocked, requestingUser);
    }

    public List<User> getAllActiveClients() {
        return userJpaRepository.findByBlockedAndUserTypeOrderByFullName(false, UserTypes.CLIENT);
    }

    /**
     * Zero-based page of 20 unblocked users.
     */
    public Slice<User> findUsers(int page) {
        PageRequest pageRequest = new PageRequest(page, 20);
        return userJpaRepository.findByBlocked(false, pageRequest);
    }

    public User findUser(long userId) throws ValidationException {
        User user = userJpaRepository.findOne(userId);
        if (user == null)
            throw new ValidationException("User not found", HttpStatus.NOT_FOUND);
        return user;
    }

    public User findManagingAdmin() {
        return userJpaRepository.findTopByUserTypeAndPhoneNot(UserTypes.ADMIN, SYSTEM_ADMIN_PHONE);
    }

    /**
     * Removal happens only with at least two admins, dropping the last one whose phone matches the
     * managing admin's; the SU is always appended. Example: A, B, C with B managing gives A, C,
     * SU; a lone admin A gives A, SU.
     */
    public List<User> findAllNonManagingAdmins() {
        List<User> admins = userJpaRepository.findByUserType(UserTypes.ADMIN);

        if (admins.size() > 1) {
            User managingAdmin = findManagingAdmin();
            int loc = -1;
            for (int i = 0; i < admins.size(); i++) {
                if (admins.get(i).getPhone().equals(managingAdmin.getPhone())) loc = i;
            }

            if (loc >= 0) admins.remove(loc);
        }

        admins.add(userJpaRepository.findTopByUserType(UserTypes.SU));


        return admins;
    }

    public List<User> findAllAdmins() {
        return userJpaRepository.findByUserTypeOrUserType(UserTypes.ADMIN, UserTypes.SU);
    }

    public List<FCMToken> getFCMTokensOfAllAdmins() {
        return fcmTokenJpaRepository.findByUserUserTypeOrUserUserType(UserTypes.ADMIN, UserTypes.SU);
    }

    /**
     * Swaps PANEL and MOTHER_PANEL, rejects other types with FORBIDDEN, and returns true when the
     * saved user is now MOTHER_PANEL.
     */
    public boolean toggleMother(User panel) throws ValidationException {
        if (panel.getUserType().isEqualTo(UserTypes.PANEL))
            panel.setUserType(UserTypes.MOTHER_PANEL);
        else if (panel.getUserType().isEqualTo(UserTypes.MOTHER_PANEL))
            panel.setUserType(UserTypes.PANEL);
        else
            throw new ValidationException("Sub panel property not applicable to this user type.", HttpStatus.FORBIDDEN);

        panel = userJpaRepository.saveAndFlush(panel);

        return panel.getUserType().isEqualTo(UserTypes.MOTHER_PANEL);
    }


    /**
     * Found by its fixed email and created on first use as an ADMIN with SYSTEM_ADMIN_PHONE; both
     * createNewUser methods compare creators against this email.
     */
    public User getSystemAdmin() {
        User systemUser = userJpaRepository.findByEmail("system_admin@do_not_block.com");
        if (systemUser == null) {
            systemUser = new User("SYSTEM", SYSTEM_ADMIN_PHONE, "system_admin@do_not_block.com", UserTypes.ADMIN);
            systemUser = userJpaRepository.saveAndFlush(systemUser);
        }
        return systemUser;
    }

    /**
     * Counts all unblocked users whatever userType is, refusing only when the count exceeds the
     * maximum: with a maximum of 10, 10 users pass and 11 throw FORBIDDEN.
     */
    public void validateMaxUsers(UserTypes userType) throws ValidationException {
        // Check User count
        if (userJpaRepository.countByBlocked(false) > iamPrefService.getMaxUsers()) {
            userLog.info("Max user limit");
            throw new ValidationException(String.format("System User Limit %d", iamPrefService.getMaxUsers()), HttpStatus.FORBIDDEN);
        }
    }
}
