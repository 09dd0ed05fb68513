/*
 * Describes a kind of notification, keyed by a string identifier of at most 50 characters. It
 * holds a display name, icons and colours, whether it is active and can be hidden, and which user
 * types may see it. The permitted user types are stored as one comma-terminated string built from
 * UserTypes values, and the repository searches that string with a substring match. The remote
 * hide key and that string are left out of JSON output.
 */
package umun.notification.model.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import umun.iam.constants.UserTypes;

@Entity
public class InternalNotificationType {
	@Id
	@Column(length = 50)
	private String identifier;
	
	private String displayName;
	private String icon;
	private String iconColor;
	private String secondaryIcon;
	private String secondaryIconColor;
	private boolean active;
	private boolean canBeHidden;
	@JsonIgnore
	private String remoteHideKey;
	@JsonIgnore
	private String allowedForUserTypes;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public InternalNotificationType(String key,
			String displayName,
			String icon,
			String iconColor,
			String secondaryIcon,
			String secondaryIconColor,
			boolean canBeHidden,
			String remoteHideKey) {
		super();

		this.identifier = key;
		this.displayName = displayName;
		this.icon = icon;
		this.iconColor = iconColor;
		this.secondaryIcon = secondaryIcon;
		this.secondaryIconColor = secondaryIconColor;
		this.canBeHidden = canBeHidden;
		this.remoteHideKey = remoteHideKey;
		// Without an explicit list, SU, ADMIN, MOTHER_PANEL, PANEL and VIEWER are all allowed.
		// Neither constructor sets active, so it starts false.
		this.setAllowedForUserTypes(this.getAllowedForUserTypes(UserTypes.SU, UserTypes.ADMIN, UserTypes.MOTHER_PANEL,
				UserTypes.PANEL, UserTypes.VIEWER));
	}
	
	public InternalNotificationType(String key,
			String displayName,
			String icon,
			String iconColor,
			String secondaryIcon,
			String secondaryIconColor,
			boolean canBeHidden,
			String remoteHideKey,
			UserTypes... allowedForUserTypes) {
		super();

		this.identifier = key;
		this.displayName = displayName;
		this.icon = icon;
		this.iconColor = iconColor;
		this.secondaryIcon = secondaryIcon;
		this.secondaryIconColor = secondaryIconColor;
		this.canBeHidden = canBeHidden;
		this.remoteHideKey = remoteHideKey;
		// An empty varargs list stores an empty string.
		this.setAllowedForUserTypes(this.getAllowedForUserTypes(allowedForUserTypes));
	}

	/**
	 * Appends each type's getUserType() followed by a comma, so types yielding "a" and "b" give
	 * "a,b,", keeping the trailing comma.
	 */
	private String getAllowedForUserTypes(UserTypes... allowedForUserTypes) {
		StringBuilder sBuilder = new StringBuilder();
		for (UserTypes userType : allowedForUserTypes) {
			sBuilder.append(userType.getUserType()).append(",");
		}

		return sBuilder.toString();
	}

	/**
	 * JPA uses this to instantiate rows, and it leaves every field unset.
	 */
	public InternalNotificationType() {
		super();
	}

	/**
	 * Copies every field except the identifier, so an existing row keeps its primary key while
	 * taking the other instance's values.
	 */
	public void copy(InternalNotificationType type) {
		this.displayName = type.displayName;
		this.icon = type.icon;
		this.iconColor = type.iconColor;
		this.secondaryIcon = type.secondaryIcon;
		this.secondaryIconColor = type.secondaryIconColor;
		this.active = type.active;
		this.canBeHidden = type.canBeHidden;
		this.remoteHideKey = type.remoteHideKey;
		this.allowedForUserTypes = type.allowedForUserTypes;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconColor() {
		return iconColor;
	}

	public void setIconColor(String iconColor) {
		this.iconColor = iconColor;
	}

	public String getSecondaryIcon() {
		return secondaryIcon;
	}

	public void setSecondaryIcon(String secondaryIcon) {
		this.secondaryIcon = secondaryIcon;
	}

	public String getSecondaryIconColor() {
		return secondaryIconColor;
	}

	public void setSecondaryIconColor(String secondaryIconColor) {
		this.secondaryIconColor = secondaryIconColor;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isCanBeHidden() {
		return canBeHidden;
	}

	public void setCanBeHidden(boolean canBeHidden) {
		this.canBeHidden = canBeHidden;
	}

	public String getRemoteHideKey() {
		return remoteHideKey;
	}

	public void setRemoteHideKey(String remoteHideKey) {
		this.remoteHideKey = remoteHideKey;
	}

	public String getAllowedForUserTypes() {
		return allowedForUserTypes;
	}

	public void setAllowedForUserTypes(String allowedForUserTypes) {
		this.allowedForUserTypes = allowedForUserTypes;
	}
}
