package us.zalbelix.david.authc4j.windows.provider;

import com.sun.jna.platform.win32.Netapi32Util;
import com.sun.jna.platform.win32.Win32Exception;

import java.util.LinkedHashSet;
import java.util.Set;

import us.zalbelix.david.authc4j.api.GroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableGroupInformation;
import us.zalbelix.david.authc4j.api.Password;
import us.zalbelix.david.authc4j.api.UserInformation;

import waffle.windows.auth.IWindowsAuthProvider;
import waffle.windows.auth.IWindowsIdentity;

/**
 * Implements {@link UserInformationSource} using Active Directory.
 *
 * <p>
 * To use this class, the machine upon which the application is running must be a member of the Active Directory domain.
 * </p>
 */
public class ActiveDirectoryUserInformationSource extends WindowsUserInformationSource {

	/** The server name. */
	private String serverName;

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.api.UserInformationSource#authenticate(java.lang.String, us.zalbelix.david.authc4j.api.Password)
	 */
	@Override
	public UserInformation authenticate(final String principal, final Password password) {
		// ensure initialization
		this.initialize();

		// Declared outside the try so the finally block can release the logon handle; it stays
		// null when logonDomainUser throws.
		IWindowsIdentity identity = null;
		try {
			identity = this.getProvider().logonDomainUser(principal, this.serverName, password.getPasswordString());
			// disallow Guest
			if (identity.isGuest()) {
				// A Guest logon is refused like a failed one; the finally block still disposes the
				// identity.
				return null;
			}
			// get user info including groups
			return this.buildUserInformation(identity, this.serverName);

		} catch (Win32Exception ex) {
			// A failed logon surfaces as Win32Exception and is reported as null, so callers get
			// the same result for bad credentials and for Guest.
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
		// ensure initialization
		this.initialize();

		final Set<GroupInformation> allGroupInformation = new LinkedHashSet<>();
		// Global groups are read from the domain server, so this needs the machine to be a domain
		// member.
		final Netapi32Util.Group[] groups = Netapi32Util.getGlobalGroups(this.serverName);
		for (final Netapi32Util.Group group : groups) {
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
		// ensure initialization
		this.initialize();

		UserInformationCollector collector = includeMemberGroupInformation
				? new UserWithGlobalGroupInformationCollector(this, this.serverName)
				: new UserInformationCollector(this);
		enumerateUserInfo(this.serverName, collector);
		return collector.getUserInformationSet();
	}

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.windows.provider.WindowsUserInformationSource#isAvailable()
	 */
	@Override
	public boolean isAvailable() {
		// Short-circuits, so the provider is only created when running on Windows.
		return super.isAvailable() && this.isMachineDomainMember();
	}

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.api.UserInformationSource#getDescription()
	 */
	public String getDescription() {
		return "Active Directory";
	}

	@Override
	void afterInitialize(IWindowsAuthProvider provider) {
		// The domain this machine is joined to becomes the server for logon, user lookup and group
		// enumeration; it is read once, during initialization.
		this.serverName = provider.getCurrentComputer().getMemberOf();
	}

	/**
	 * Checks whether the current machine is a domain member.
	 *
	 * @return true, if the current machine is a domain member.
	 */
	private boolean isMachineDomainMember() {
		// Compares the join status text exactly; any other status makes the source unavailable.
		return this.getProvider().getCurrentComputer().getJoinStatus().equals("NetSetupDomainName");
	}
}
