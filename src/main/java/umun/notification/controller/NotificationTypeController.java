/*
 * Lists the notification types available to the caller over GET. The Authorization header is
 * resolved to a token, and its user is handed to the type service. Any ValidationException becomes
 * a response with the exception's HTTP status and message.
 */
package umun.notification.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import umun.core.constants.ValidationException;
import umun.iam.model.Token;
import umun.iam.service.TokenService;
import umun.notification.service.InternalNotificationTypeService;

@RestController
public class NotificationTypeController {
	@Autowired
	private TokenService tokenService;

	@Autowired
	private InternalNotificationTypeService service;

	/**
	 * Cross-origin requests from any origin are accepted. The Authorization header is required, so
	 * Spring rejects a request without it before this method runs.
	 */
	@CrossOrigin("*")
	@RequestMapping(method = RequestMethod.GET, value = "/api/v2/notification/type")
	@ResponseBody
	public ResponseEntity<?> read(@RequestHeader("Authorization") String authHeader) {
		try {
			Token token = tokenService.getToken(authHeader);
			return ResponseEntity.ok(service.read(token.getUser()));
		} catch (ValidationException e) {
			return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
		}
	}
}
