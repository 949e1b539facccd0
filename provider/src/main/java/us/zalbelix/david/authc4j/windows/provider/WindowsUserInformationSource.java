package us.zalbelix.david.authc4j.windows.provider;

import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.LMAccess;
import com.sun.jna.platform.win32.LMCons;
import com.sun.jna.platform.win32.LMErr;
import com.sun.jna.platform.win32.Netapi32;
import com.sun.jna.platform.win32.Netapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.LinkedHashSet;
import java.util.Set;

import us.zalbelix.david.authc4j.api.AbstractUserInformationSource;
import us.zalbelix.david.authc4j.api.GroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableGroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableUserInformation;
import us.zalbelix.david.authc4j.api.UserInformation;

import waffle.windows.auth.IWindowsAccount;
import waffle.windows.auth.IWindowsAuthProvider;
import waffle.windows.auth.IWindowsIdentity;
import waffle.windows.auth.impl.WindowsAuthProviderImpl;

/**
 * Base class for {@link us.zalbelix.david.authc4j.api.UserInformationSource} implementations that use the
 * Windows API via {@link IWindowsAuthProvider} to access the user database.
 */
abstract class WindowsUserInformationSource extends AbstractUserInformationSource {

	/** The initialized flag. */
	private boolean initialized = false;

	/** The provider. */
	private IWindowsAuthProvider provider;

	/*
	 * (non-Javadoc)
	 * @see us.zalbelix.david.authc4j.api.UserInformationSource#isAvailable()
	 */
	@Override
	public boolean isAvailable() {
		return Platform.isWindows();
	}

	/**
	 * Builds a UserInformation from the specified {@link IWindowsIdentity} and the server name.
	 *
	 * @param userIdentity
	 *            the user identity
	 * @param serverName
	 *            the server name
	 * @return the {@link UserInformation}
	 */
	UserInformation buildUserInformation(IWindowsIdentity userIdentity, String serverName) {
		// get the actual name from the windows identity
		final Advapi32Util.Account account = Advapi32Util.getAccountBySid(userIdentity.getSidString());
		// The SID is resolved to an account name first because the group identity list depends on
		// the logged-on identity, while name and full name come from the user database on
		// serverName.
		final Netapi32Util.UserInfo userInfo = Netapi32Util.getUserInfo(account.name, serverName);

		final String shortName = userInfo.name;
		final String longName = userInfo.fullName;

		final Set<GroupInformation> groupInfo = new LinkedHashSet<>();
		// Groups come from the logon token, so they include nested and built-in groups, not just
		// direct memberships.
		for (final IWindowsAccount groupAccount : userIdentity.getGroups()) {
			groupInfo.add(new ImmutableGroupInformation(this, groupAccount.getName()));
		}

		return new ImmutableUserInformation(this, shortName, longName, groupInfo);
	}

	/**
	 * Ensures initialization; returns the {@link IWindowsAuthProvider}.
	 *
	 * @return the windows auth provider
	 */
	IWindowsAuthProvider getProvider() {
		// ensure initialization
		this.initialize();

		return this.provider;
	}

	/**
	 * Uses the Windows API to iterate over the user database and passes user information to
	 * {@link UserInfoRecipient#receiveUserInfo(String, String)}.
	 *
	 * @param serverName
	 *            the server name
	 * @param recipient
	 *            the recipient
	 */
	static void enumerateUserInfo(final String serverName, final UserInfoRecipient recipient) {
		final PointerByReference bufptr = new PointerByReference();
		final IntByReference entriesRead = new IntByReference();
		final IntByReference totalEntries = new IntByReference();

		try {
			// Level 10 matches USER_INFO_10; MAX_PREFERRED_LENGTH requests all entries at once, so
			// no resume handle is needed.
			int rc = Netapi32.INSTANCE.NetUserEnum(serverName, 10, LMAccess.FILTER_NORMAL_ACCOUNT, bufptr,
					LMCons.MAX_PREFERRED_LENGTH, entriesRead, totalEntries, null);

			// A null buffer with a zero code would still throw Win32Exception(0), so callers never
			// see a partial result.
			if (LMErr.NERR_Success != rc || bufptr.getValue() == Pointer.NULL) {
				throw new Win32Exception(rc);
			}
			final USER_INFO_10 ui = new USER_INFO_10(bufptr.getValue());
			// entriesRead, not totalEntries, is the count of records actually in the buffer.
			final USER_INFO_10[] uiArray = (USER_INFO_10[]) ui.toArray(entriesRead.getValue());
			for (final USER_INFO_10 lu : uiArray) {
				// A recipient that throws ends the loop, but the buffer is still freed in finally.
				recipient.receiveUserInfo(lu.usri10_name.toString(), lu.usri10_full_name.toString());
			}

		} finally {
			// The buffer belongs to Netapi32 and must be freed with NetApiBufferFree, even after
			// an error.
			if (bufptr.getValue() != Pointer.NULL) {
				final int rc = Netapi32.INSTANCE.NetApiBufferFree(bufptr.getValue());
				if (LMErr.NERR_Success != rc) {
					// An error thrown here replaces any exception already in flight from the try
					// block.
					throw new Win32Exception(rc);
				}
			}
		}
	}

	/**
	 * Ensure initialization.
	 */
	synchronized void initialize() {
		// Synchronized, so concurrent callers create the provider only once.
		if (this.initialized) {
			return;
		}
		this.provider = new WindowsAuthProviderImpl();
		// Runs before initialized is set, so subclass state such as the server name is ready
		// before the first use of the provider.
		this.afterInitialize(this.provider);
		this.initialized = true;
	}

	/**
	 * Callback for additional initialization, after the {@link IWindowsAuthProvider} is initially constructed.
	 *
	 * @param provider
	 *            provider.
	 */
	void afterInitialize(final IWindowsAuthProvider provider) {
	}
}
