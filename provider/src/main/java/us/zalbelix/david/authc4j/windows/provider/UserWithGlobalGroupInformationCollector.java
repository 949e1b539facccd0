package us.zalbelix.david.authc4j.windows.provider;

import com.sun.jna.platform.win32.Netapi32Util;

import java.util.LinkedHashSet;
import java.util.Set;

import us.zalbelix.david.authc4j.api.GroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableGroupInformation;
import us.zalbelix.david.authc4j.api.UserInformationSource;

/**
 * Collects {@link UserInformation} with {@link GroupInformation} for global/domain groups
 * when passed into {@link WindowsUserInformationSource#enumerateUserInfo(String, UserInfoRecipient)}, which iterates over users.
 */
class UserWithGlobalGroupInformationCollector extends UserInformationCollector {

	/** The server name. */
	private final String serverName;

	/**
	 * Instantiates a new user with global group information collector.
	 *
	 * @param source
	 *         the {@link UserInformationSource}
	 * @param serverName
	 *         the server name
	 */
	UserWithGlobalGroupInformationCollector(UserInformationSource source, String serverName) {
		super(source);
		this.serverName = serverName;
	}

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.windows.provider.UserInformationCollector#getGroups(java.lang.String)
	 */
	@Override
	protected Set<? extends GroupInformation> getGroups(String userName) {
		Set<GroupInformation> groupInformationSet = new LinkedHashSet<>();
		// One network query per user against the given server; a Win32 failure stops the whole
		// enumeration.
		for (final Netapi32Util.Group group : Netapi32Util.getUserGroups(userName, this.serverName)) {
			groupInformationSet.add(new ImmutableGroupInformation(this.getSource(), group.name));
		}
		// Only global groups are listed here; local memberships are left out.
		return groupInformationSet;
	}
}
