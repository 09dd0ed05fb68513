/*
 * Data access for stored FCM tokens, hidden from Spring Data REST. It looks tokens up by user,
 * pages over tokens linked to a user, filters by either of two user types and buckets users by id.
 */
package umun.notification.repository;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RestResource;
import org.springframework.stereotype.Repository;

import umun.iam.constants.UserTypes;
import umun.iam.model.User;
import umun.notification.model.entity.FCMToken;

@RestResource(exported = false)
@Repository
public interface FCMTokenJpaRepository extends JpaRepository<FCMToken, Long> {
	/**
	 * Buckets users by the last decimal digit of their id, so division ranges over 0 to 9, e.g.
	 * user 37 falls in division 7.
	 */
	@Query("SELECT token FROM FCMToken t where t.user.id % 10 = :division")
	public List<String> findFcmTokenOfUsersOfDivision(@Param("division") long division);
	
	public FCMToken findByUser(User user);
	public Slice<FCMToken> findByUserNotNull(Pageable pageable);
	
	public List<FCMToken> findByUserUserTypeOrUserUserType(UserTypes firstUserType, UserTypes secondUserType);
}
