/*
 * Publishes payloads through Spring's SimpMessagingTemplate by joining a root prefix and a
 * destination.
 */
package umun.socket;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

@Service
public class SocketMessageService {

	@Autowired
	private SimpMessagingTemplate template;

	public void send(SocketMessageRoot root, String destination, Object payload) {
		// A null destination sends to the bare root path, for example /notification.
		template.convertAndSend(String.format("%s%s", root.getPath(), destination == null ? "" : destination), payload);
	}
}
