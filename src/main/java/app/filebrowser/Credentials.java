package app.filebrowser;

/**
 * Container for SMB credentials
 */
public final class Credentials {
	
	/**
	 * A shared instance meaning "no credentials", with empty strings instead of null.
	 */
	public static final Credentials EMPTY = new Credentials("", "", false);
	
	public Credentials (String user, String password, boolean saved) {
		// Null inputs become "", so callers can test length without null checks.
		this.user = user != null ? user : "";
		this.password = password != null ? password : "";
		this.saved = saved;
	}
	/**
	 * username, never null
	 */
	public final String user;
	
	/**
	 * password, never null
	 */
	public final String password;
	
	/**
	 * saved info
	 */
	public final boolean saved;
}
