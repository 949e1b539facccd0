package us.zalbelix.david.authc4j.windows.provider;

import java.util.LinkedHashSet;
import java.util.Set;

import us.zalbelix.david.authc4j.api.GroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableUserInformation;
import us.zalbelix.david.authc4j.api.UserInformation;
import us.zalbelix.david.authc4j.api.UserInformationSource;

/**
 * Collects {@link UserInformation} when passed into
 * {@link WindowsUserInformationSource#enumerateUserInfo(String, UserInfoRecipient)}, which iterates over users.
 */
class UserInformationCollector implements UserInfoRecipient {

	/** The user information set. */
	private final Set<UserInformation> userInformationSet = new LinkedHashSet<>();

	/** The source. */
	private final UserInformationSource source;

	/**
	 * Instantiates a new user information collector.
	 *
	 * @param source
	 *            the source
	 */
	UserInformationCollector(final UserInformationSource source) {
		this.source = source;
	}

	/**
	 * Gets the source.
	 *
	 * @return the source
	 */
	protected UserInformationSource getSource() {
		return this.source;
	}

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.windows.provider.UserInfoRecipient#receiveUserInfo(java.lang.String, java.lang.String)
	 */
	@Override
	public void receiveUserInfo(final String name, final String fullName) {
		// Runs once for each enumerated user, so subclasses that query groups make one Windows
		// call per user.
		final Set<? extends GroupInformation> groups = this.getGroups(name);
		// A null group set is passed on as it is.
		this.userInformationSet.add(new ImmutableUserInformation(this.source, name, fullName, groups));
	}

	/**
	 * Gets the groups.
	 *
	 * @param userName
	 *            the user name
	 * @return the groups
	 */
	protected Set<? extends GroupInformation> getGroups(final String userName) {
		// by default build a UserInformation without group information
		return null;
	}

	/**
	 * Gets the user information set.
	 *
	 * @return the user information set
	 */
	Set<UserInformation> getUserInformationSet() {
		// Returns the live set, not a copy; its order follows the enumeration order.
		return this.userInformationSet;
	}
}
