/*
 * Stores notification types by identifier and is not exported over Spring Data REST. The finder
 * matches the active flag and does a substring match on the comma-separated string of allowed user
 * types.
 */
package umun.notification.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.rest.core.annotation.RestResource;
import org.springframework.stereotype.Repository;

import umun.notification.model.internal.InternalNotificationType;

@RestResource(exported = false)
@Repository
public interface InternalNotificationTypeRepository extends JpaRepository<InternalNotificationType, String> {
	List<InternalNotificationType> findByActiveAndAllowedForUserTypesContaining(boolean active, String allowedForUserTypes);
}
