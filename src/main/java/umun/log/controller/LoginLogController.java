/*
 * Serves read-only REST endpoints for login logs under /api/v1/logs/login, both gated by
 * TokenService for ADMIN or SU callers. Each request first checks the Authorization header, then
 * resolves the optional uid to a User and delegates to LoginLogService. Any ValidationException
 * raised along the way becomes a response with that exception's HTTP status and its message as the
 * body.
 */
package umun.log.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import umun.core.constants.ValidationException;
import umun.iam.constants.UserTypes;
import umun.iam.model.User;
import umun.iam.service.TokenService;
import umun.iam.service.UserService;
import umun.log.service.LoginLogService;

@CrossOrigin
@RestController
@RequestMapping("/api/v1/logs/login")
public class LoginLogController {
    @Autowired
    private LoginLogService service;

    @Autowired
    private TokenService tokenService;
    @Autowired
    private UserService userService;

    /**
     * page is a required parameter, so Spring rejects a request without it before this method
     * runs. A missing uid leaves filterUser null, and it is passed to getLogs as null.
     */
    @GetMapping
    public ResponseEntity<?> read(
            @RequestHeader("Authorization") String authHeader,
            @RequestParam(name = "page") int page,
            @RequestParam(name = "uid", required = false) Long userId) {
        try {
            // The returned token is not kept. This call serves as the access check and runs before
            // any user lookup or log read.
            tokenService.getToken(authHeader, UserTypes.ADMIN, UserTypes.SU);
            User filterUser = null;
            if(userId!=null)
                filterUser = userService.findUser(userId);
            return ResponseEntity.ok(service.getLogs(page, filterUser));
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }

    /**
     * Follows the same flow as read but has no paging, delegating to getLastLogs instead.
     */
    @GetMapping("/latest")
    public ResponseEntity<?> readLast(
            @RequestHeader("Authorization") String authHeader,
            @RequestParam(name = "uid", required = false) Long userId) {
        try {
            tokenService.getToken(authHeader, UserTypes.ADMIN, UserTypes.SU);
            User filterUser = null;
            if(userId!=null)
                filterUser = userService.findUser(userId);
            return ResponseEntity.ok(service.getLastLogs(filterUser));
        } catch (ValidationException e) {
            return ResponseEntity.status(e.getHttpStatus()).body(e.getMessage());
        }
    }
}
