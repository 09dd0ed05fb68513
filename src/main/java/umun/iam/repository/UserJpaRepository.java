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
    @Query("Select u from User u where concat(u.country.dialCode, u.phone) like :ph or u.email like :ph")
    Optional<User> findByPhoneAndDialCodeOrEmail(@Param("ph") String ph);

    User findByPhoneOrEmail(String phone, String email);

    User findByEmail(String email);

    User findByFullName(String fullName);

    List<User> findByBlockedAndUserTypeOrderByFullName(boolean blocked, UserTypes userTypes);
    List<User> findByBlockedAndUserTypeAndCreatedByOrderByFullName(boolean blocked, UserTypes userTypes, User createdBy);

    Slice<User> findByBlocked(boolean blocked, Pageable pageable);

    User findTopByUserType(UserTypes userTypes);

    User findTopByUserTypeAndPhoneNot(UserTypes localType, String phone);

    List<User> findByUserType(UserTypes userType);
    List<User> findByUserTypeOrUserType(UserTypes userTypes, UserTypes ofUserType);

    int countByUserTypeAndBlockedOrUserTypeAndBlocked(UserTypes localType, Boolean blocked, UserTypes localType1, Boolean blocked2);
    int countByUserTypeAndBlocked(UserTypes localType, boolean blocked);
}
