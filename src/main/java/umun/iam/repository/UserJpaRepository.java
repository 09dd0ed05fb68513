/*
 * Spring Data repository for User rows. Apart from one explicit JPQL query, Spring builds each
 * query from the method name; e.g. findByBlockedAndUserTypeOrderByFullName filters on blocked and
 * userType and sorts by fullName.
 */
package umun.iam.repository;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import umun.iam.constants.UserTypes;
import umun.iam.model.User;

/**
 * For more details check the official documents on Spring data JPA.
 *
 */
@Repository
public interface UserJpaRepository extends JpaRepository<User, Long> {
    int countByEmailIgnoreCase(String email);
    int countByPhoneIgnoreCase(String phone);
    int countByBlocked(boolean blocked);
    User findByPhone(String phone);
    Optional<User> findByToken(String token);
    /**
     * LIKE without wildcards behaves as an exact match on dial code plus phone, or on email. The
     * path u.country implies an inner join, so users with no country are never found here, not
     * even by email. More than one hit makes Spring Data throw.
     */
    @Query("Select u from User u where concat(u.country.dialCode, u.phone) like :ph or u.email like :ph")
    Optional<User> findByPhoneAndDialCodeOrEmail(@Param("ph") String ph);

    User findByPhoneOrEmail(String phone, String email);

    User findByEmail(String email);

    User findByFullName(String fullName);

    List<User> findByBlockedAndUserTypeOrderByFullName(boolean blocked, UserTypes userType);
    List<User> findByBlockedAndUserTypeAndCreatedByOrderByFullName(boolean blocked, UserTypes userType, User createdBy);

    Slice<User> findByBlocked(boolean blocked, Pageable pageable);

    User findTopByUserType(UserTypes userType);

    /**
     * Top returns the first matching row or null; PhoneNot leaves out the one given phone.
     */
    User findTopByUserTypeAndPhoneNot(UserTypes userType, String phone);

    List<User> findByUserType(UserTypes userType);
    List<User> findByUserTypeOrUserType(UserTypes userType, UserTypes otherUserType);

    /**
     * Groups as (userType and blocked) or (otherUserType and otherBlocked), counting two
     * type/state pairs in one query.
     */
    int countByUserTypeAndBlockedOrUserTypeAndBlocked(UserTypes userType, Boolean blocked, UserTypes otherUserType, Boolean otherBlocked);
    int countByUserTypeAndBlocked(UserTypes userType, boolean blocked);
}
