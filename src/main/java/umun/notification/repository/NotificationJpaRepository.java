/*
 * Pages a user's stored notifications newest id first, either all of them or only those whose type
 * identifier is in the given array. It is not exported over Spring Data REST.
 */
package umun.notification.repository;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.rest.core.annotation.RestResource;
import org.springframework.stereotype.Repository;

import umun.iam.model.User;
import umun.notification.model.entity.Notification;

@RestResource(exported = false)
@Repository
public interface NotificationJpaRepository extends JpaRepository<Notification, Long> {
	Slice<Notification> findByUserOrderByIdDesc(User user, Pageable pageable);
	
	Slice<Notification> findByUserAndNotificationTypeIdentifierInOrderByIdDesc(User user, String[] types, Pageable pageable);
}
