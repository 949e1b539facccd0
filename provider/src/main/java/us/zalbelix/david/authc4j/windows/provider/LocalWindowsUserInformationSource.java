package us.zalbelix.david.authc4j.windows.provider;

import com.sun.jna.platform.win32.Netapi32Util;
import com.sun.jna.platform.win32.Win32Exception;

import java.util.LinkedHashSet;
import java.util.Set;

import us.zalbelix.david.authc4j.api.GroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableGroupInformation;
import us.zalbelix.david.authc4j.api.Password;
import us.zalbelix.david.authc4j.api.UserInformation;

import waffle.windows.auth.IWindowsIdentity;

/**
 * Implements {@link UserInformationSource} using Windows user and group information stored on the local machine.
 * <p>
 * The user database is used for actual authentication; the Windows logon service will return an {@link IWindowsIdentity} for the authenticated user, from which {@link UserInformation} is built.
 * </p>
 */
public class LocalWindowsUserInformationSource extends WindowsUserInformationSource {

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.api.UserInformationSource#authenticate(java.lang.String, us.zalbelix.david.authc4j.api.Password)
	 */
	@Override
	public UserInformation authenticate(String principal, Password password) {
		IWindowsIdentity identity = null;
		try {
			// "." asks for a logon against the local account database rather than a domain.
			identity = this.getProvider().logonDomainUser(principal, ".", password.getPasswordString());
			// disallow Guest
			if (identity.isGuest()) {
				// Guest is refused just as in the domain source, and the identity is still
				// disposed in finally.
				return null;
			}
			// get user info including groups
			return this.buildUserInformation(identity, null);

		} catch (Win32Exception ex) {
			// Bad credentials and other logon failures become null instead of an exception.
			return null;

		} finally {
			if (identity != null) {
				identity.dispose();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.api.UserInformationSource#getAllGroupInformation()
	 */
	@Override
	public Set<? extends GroupInformation> getAllGroupInformation() {
		final Set<GroupInformation> allGroupInformation = new LinkedHashSet<>();
		for (final Netapi32Util.LocalGroup group : Netapi32Util.getLocalGroups()) {
			allGroupInformation.add(new ImmutableGroupInformation(this, group.name));
		}
		return allGroupInformation;
	}

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.api.UserInformationSource#getAllUserInformation(boolean)
	 */
	@Override
	public Set<? extends UserInformation> getAllUserInformation(boolean includeMemberGroupInformation) {
		UserInformationCollector collector = includeMemberGroupInformation
				? new UserWithLocalGroupInformationCollector(this)
				: new UserInformationCollector(this);
		// A null server enumerates accounts on the local machine.
		enumerateUserInfo(null, collector);
		return collector.getUserInformationSet();
	}

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.api.UserInformationSource#getDescription()
	 */
	public String getDescription() {
		return "Local Windows Users";
	}
}
