/*
 * Carries a notification's title, body, priority, type string and optional type entity, arbitrary
 * data, a time-to-live and the creation time. The full constructor stamps the time and derives the
 * time-to-live from the priority when none is given.
 */
package umun.notification.model.internal;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;

import umun.core.util.DateUtil;

public class InternalNotification {
	public enum Priority { LOW, MEDIUM, HIGH };

	public enum Type {
		TRADE,
		MESSAGE,
		CLIENT_POSITION
	};

	public String title;
	public String body;
	public Priority priority;
	public String type;
	public Object data;
	public int timeToLive;
	@Column(nullable = true)
	public InternalNotificationType type2;

	/**
	 * Serialised as hours, minutes and seconds only, so JSON drops the date part.
	 */
	@JsonFormat(pattern = "HH:mm:ss", timezone = "IST")
	public Date time;

	public InternalNotification(
			String title,
			String body,
			Priority priority,
			String type,
			Object data,
			int timeToLive,
			InternalNotificationType type2) {
		super();

		this.title = title;
		this.body = body;
		this.priority = priority;
		this.type = type;
		this.data = data;
		this.time = DateUtil.getCurrentDateInIST();
		this.timeToLive = getTimeToLive(this.priority, timeToLive);
		this.type2 = type2;
	}

	private int getTimeToLive(Priority requestedPriority, int requestedTimeToLive) {
		// A positive value is kept as given. Zero or a negative value falls back to the priority
		// default, e.g. MEDIUM with 0 gives 30_000, and a null priority then throws
		// NullPointerException at the switch.
		if (requestedTimeToLive > 0) {
			return requestedTimeToLive;
		}

		switch (requestedPriority) {
			case LOW:
				return 10_000;
			case MEDIUM:
				return 30_000;
			case HIGH:
				return 60_000;
			default:
				return 10_000;
		}
	}

	public InternalNotification() {
		super();
	}
}
