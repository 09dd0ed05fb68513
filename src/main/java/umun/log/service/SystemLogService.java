/*
 * Saves audit entries for user actions, tagged with the current request's remote address, the
 * default action group and the current time. The varargs overload builds the message with
 * String.format and delegates to the plain one.
 */
package umun.log.service;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import umun.core.util.DateUtil;
import umun.iam.model.User;
import umun.log.entity.LogActionGroup;
import umun.log.entity.SystemLog;
import umun.log.repository.SystemLogRepository;

@Service
public class SystemLogService {
	@Autowired
	private SystemLogRepository repository;
	
	@Autowired
	private HttpServletRequest request;
	
	public SystemLog create(User user, String action) {
		SystemLog systemLog = new SystemLog(user, action, request.getRemoteAddr(), LogActionGroup.DEFAULT);
		systemLog.setCreateTime(DateUtil.getCurrentDateInIST());
		// Actions over 100 characters are cut to their first 99 plus "...".
		if (action.length() > 100) {
			systemLog.setAction(action.substring(0, 99) + "...");
		}
		
		return this.repository.saveAndFlush(systemLog);
	}
	
	public SystemLog create(User user, String format, Object... args) {
		return create(user, String.format(format, args));
	}
}
