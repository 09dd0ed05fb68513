/*
 * Records logins and reads them back. logLogin first marks every still-active log of the user as
 * deleted and then saves a new one, so the non-deleted rows are what getLastLogs reads as the
 * current logins. The other methods page, filter or summarise the stored logs through the
 * repository.
 */
package umun.log.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Slice;
import org.springframework.stereotype.Service;

import umun.core.util.DateUtil;
import umun.iam.model.User;
import umun.iam.model.request.RequestLoginUser;
import umun.log.entity.LoginLog;
import umun.log.repository.LoginLogRepository;

@Service
public class LoginLogService {
	@Autowired private LoginLogRepository repository;
	
	public LoginLog logLogin(User user, RequestLoginUser loginUser, String ip) {
		// Runs before the null check, so a call with no login details still retires the user's
		// earlier logs, saves nothing and returns null.
		deletePreviousLogins(user);

		if (loginUser == null) {
			return null;
		}
		
		return repository.saveAndFlush(new LoginLog(
				user, 
				"Allowed Login",
				loginUser.getDeviceUUID(),
				loginUser.getGeo_lat(),
				loginUser.getGeo_long(),
				loginUser.getGeo_accuracy(),
				ip,
				DateUtil.getCurrentTimeInIST()));
	}
	
	public Slice<LoginLog> getLogs(int page, User filterUser) {
		// Pages start at zero and hold up to 20 logs each, newest id first. A null user means logs
		// of all users.
		if (filterUser == null)
			return repository.findAllByOrderByIdDesc(new PageRequest(page, 20));
		
		return repository.findByUserOrderByIdDesc(filterUser, new PageRequest(page, 20));
	}
	
	public List<LoginLog> getLastLogs(User filterUser) {
		// Only logs not yet marked deleted: for all users sorted by full name, or just those of
		// the given user.
		if (filterUser == null)
			return repository.findByDeletedOrderByUserFullName(false);
		
		return repository.findByUserAndDeleted(filterUser, false);
	}

	public List<LoginLog> getRecordsOfOtherUsers(User user, int hours) {
		// The hour count is scaled by 1000 * 3600 before going to getTimeBefore, e.g. 2 hours
		// gives 7,200,000.
		return repository.findByUserNotAndCreateTimeGreaterThan(user, DateUtil.getTimeBefore(hours * 1000 * 3600));
	}

	public List<String> findAllUniqueDeviceUUID(User user) {
		// The set drops repeated device ids. The returned list follows the set's iteration order,
		// not the newest-first order of the query.
		Set<String> uniqueDeviceUUIDs = new HashSet<>();
		List<LoginLog> logs = repository.findAllByUserOrderByIdDesc(user);
		for (LoginLog loginLog : logs) {
			if (loginLog.getDeviceUUID() != null) {
				uniqueDeviceUUIDs.add(loginLog.getDeviceUUID());
			}
		}

		ArrayList<String> deviceUUIDs = new ArrayList<>();
		deviceUUIDs.addAll(uniqueDeviceUUIDs);

		return deviceUUIDs;
	}
	
	private void deletePreviousLogins(User user) {
		this.repository.findByUserAndDeleted(user, false).forEach(log -> {
			log.setDeleted(true);
			log.setModificationTime(DateUtil.getCurrentTimeInIST());
			repository.saveAndFlush(log);
		});
	}
}
