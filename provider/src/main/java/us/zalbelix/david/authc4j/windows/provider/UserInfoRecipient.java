package us.zalbelix.david.authc4j.windows.provider;

/**
 * Interface for an recipient of user information enumerated from the Windows API.
 */
interface UserInfoRecipient {

	/**
	 * Receives user information obtained from the Windows API.
	 *
	 * @param name
	 *            the user name
	 * @param fullName
	 *            the full name
	 */
	void receiveUserInfo(String name, String fullName);
}
