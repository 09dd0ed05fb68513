/*
 * Reads a user's stored notifications one slice at a time, newest first by descending id,
 * optionally limited to the given type identifiers.
 */
package umun.notification.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Slice;
import org.springframework.stereotype.Service;

import umun.iam.model.User;
import umun.notification.model.entity.Notification;
import umun.notification.repository.NotificationJpaRepository;

@Service
public class NotificationService {
 
	@Autowired
	private NotificationJpaRepository notificationJpaRepository;
	
	public Slice<Notification> read(User user,int page) {
		// Pages are zero-based with 10 rows each, so page 2 covers rows 20 to 29.
		return notificationJpaRepository.findByUserOrderByIdDesc(user,new PageRequest(page, 10));
	}

	public Slice<Notification> read(User user,int page,String[] types) {
		// This variant uses 24 rows per page.
		return notificationJpaRepository.findByUserAndNotificationTypeIdentifierInOrderByIdDesc(user,types,new PageRequest(page,24));
	}
	
}
