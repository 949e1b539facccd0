package us.zalbelix.david.authc4j.windows.provider;

import com.sun.jna.platform.win32.Netapi32Util;

import java.util.LinkedHashSet;
import java.util.Set;

import us.zalbelix.david.authc4j.api.GroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableGroupInformation;
import us.zalbelix.david.authc4j.api.UserInformationSource;

/**
 * Collects {@link UserInformation} with {@link GroupInformation} for local groups
 * when passed into {@link WindowsUserInformationSource#enumerateUserInfo(String, UserInfoRecipient)}, which iterates over users.
 */
class UserWithLocalGroupInformationCollector extends UserInformationCollector {

	/**
	 * Instantiates a new user with local group information collector.
	 *
	 * @param source
	 *         the {@link UserInformationSource}
	 */
	UserWithLocalGroupInformationCollector(UserInformationSource source) {
		super(source);
	}

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.windows.provider.UserInformationCollector#getGroups(java.lang.String)
	 */
	@Override
	protected Set<? extends GroupInformation> getGroups(String userName) {
		Set<GroupInformation> groupInformationSet = new LinkedHashSet<>();
		// Asks the local machine only, no matter which source created the collector.
		for (final Netapi32Util.Group group : Netapi32Util.getUserLocalGroups(userName)) {
			groupInformationSet.add(new ImmutableGroupInformation(this.getSource(), group.name));
		}
		// May be empty but never null, unlike the base collector, which has no groups.
		return groupInformationSet;
	}
}
