/*
 * Serves one page of the caller's notifications over GET. The Authorization header is resolved to
 * a token, and its user goes to the notification service along with the page number and the
 * requested type identifiers. Validation failures become an error response instead of propagating.
 */
package umun.notification.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import umun.core.constants.ValidationException;
import umun.iam.model.Token;
import umun.iam.service.TokenService;
import umun.notification.service.NotificationService;

@RestController
public class NotificationControllerV2 {
	@Autowired
	private TokenService tokenService;

	@Autowired
	private NotificationService notificationService;

	@CrossOrigin("*")
	@RequestMapping(method = RequestMethod.GET, value = "/api/v2/notification")
	@ResponseBody
	public ResponseEntity<?> read(
		@RequestHeader("Authorization") String authHeader,
		@RequestParam("page") int page,
		@RequestParam("types") String[] types) {
		try {
			Token token = tokenService.getToken(authHeader);
			return ResponseEntity.ok(notificationService.read(token.getUser(), page, types));
		} catch (ValidationException e) {
			// Any ValidationException from the token lookup or the service is answered with the
			// status it carries, and its message becomes the body.
			return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
		}
	}
}
