/*
 * Saves notification types with an active flag taken from a system preference, and lists the
 * active types allowed for a user's type.
 */
package umun.notification.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import umun.core.service.SystemPrefService;
import umun.iam.model.User;
import umun.notification.model.internal.InternalNotificationType;
import umun.notification.repository.InternalNotificationTypeRepository;

@Service
public class InternalNotificationTypeService {

	@Autowired
	private InternalNotificationTypeRepository repository;

	@Autowired
	private SystemPrefService systemPrefService;

	public InternalNotificationType create(InternalNotificationType type) {
		// With a key set, the type is active only if that preference parses as true; a missing
		// preference defaults to false.
		Boolean isAllowed = "".equals(type.getRemoteHideKey()) ? true
				: Boolean.parseBoolean(systemPrefService.getValue(type.getRemoteHideKey(), "false"));
		type.setActive(isAllowed);
		InternalNotificationType savedType = repository.findOne(type.getIdentifier());
		if (savedType != null)
			savedType.copy(type);
		return repository.saveAndFlush(type);
	}

	/**
	 * Containing matches the user type as a substring of the stored allowed-types value.
	 */
	public List<InternalNotificationType> read(User user) {
		return repository.findByActiveAndAllowedForUserTypesContaining(true,
				String.valueOf(user.getUserType().getUserType()));
	}

}
