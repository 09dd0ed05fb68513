/*
 * Names socket destination prefixes; SocketMessageService prepends each path to a per-message
 * destination.
 */
package umun.socket;

public enum SocketMessageRoot {

	NOTIFICATION("/notification"), GAME("/game"), LIVE("/live"),USER("/user");

	private String path;

	SocketMessageRoot(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

}
