/*
 * Tests the Windows user information sources off Windows by mocking the static Netapi32Util and
 * Advapi32Util calls and every new WindowsAuthProviderImpl. Before each test, the computer belongs
 * to EXAMPLE, SID S-1-5-21-1 resolves to alice, and the shared identity belongs to the group
 * Users. The tests drive sign-in, group listings and the user collectors. The last test closes the
 * mocks to see that isAvailable reports false against the real API. Static and construction mocks
 * stay open until closed, so each one is closed after every test.
 */
package us.zalbelix.david.authc4j.windows.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Netapi32Util;
import com.sun.jna.platform.win32.Win32Exception;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;

import us.zalbelix.david.authc4j.api.GroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableGroupInformation;
import us.zalbelix.david.authc4j.api.Password;
import us.zalbelix.david.authc4j.api.UserInformation;
import us.zalbelix.david.authc4j.api.UserInformationSource;

import waffle.windows.auth.IWindowsAccount;
import waffle.windows.auth.IWindowsComputer;
import waffle.windows.auth.IWindowsIdentity;
import waffle.windows.auth.impl.WindowsAuthProviderImpl;

public class WindowsSourcesTest {
	private MockedStatic<Netapi32Util> netapi;
	private MockedStatic<Advapi32Util> advapi;
	private MockedConstruction<WindowsAuthProviderImpl> providers;
	/**
	 * One identity serves every logon, so dispose calls add up across sign-ins within a test.
	 */
	private final IWindowsIdentity identity = mock(IWindowsIdentity.class);

	@Before
	public void mockWindows() {
		netapi = mockStatic(Netapi32Util.class);
		advapi = mockStatic(Advapi32Util.class);
		IWindowsComputer computer = mock(IWindowsComputer.class);
		when(computer.getMemberOf()).thenReturn("EXAMPLE");
		// Each provider built while this mock is open is itself a mock whose current computer
		// reports the domain EXAMPLE.
		providers = mockConstruction(WindowsAuthProviderImpl.class,
				(provider, context) -> when(provider.getCurrentComputer()).thenReturn(computer));

		Advapi32Util.Account account = new Advapi32Util.Account();
		account.name = "alice";
		advapi.when(() -> Advapi32Util.getAccountBySid("S-1-5-21-1")).thenReturn(account);
		when(identity.getSidString()).thenReturn("S-1-5-21-1");
		IWindowsAccount users = mock(IWindowsAccount.class);
		when(users.getName()).thenReturn("Users");
		when(identity.getGroups()).thenReturn(new IWindowsAccount[] { users });
	}

	@After
	public void unmockWindows() {
		providers.close();
		advapi.close();
		netapi.close();
	}

	private void userInfo(String serverName, String fullName) {
		Netapi32Util.UserInfo userInfo = new Netapi32Util.UserInfo();
		userInfo.name = "alice";
		userInfo.fullName = fullName;
		// serverName is null for the local source and the domain name for the domain source.
		netapi.when(() -> Netapi32Util.getUserInfo("alice", serverName)).thenReturn(userInfo);
	}

	private static Set<String> shortNames(Set<? extends GroupInformation> groups) {
		Set<String> names = new HashSet<>();
		for (GroupInformation group : groups) {
			names.add(group.getShortName());
		}
		return names;
	}

	/**
	 * Fills names into the caller's array in order, so names must not outnumber its slots.
	 * Unfilled slots keep a null name.
	 */
	private static <T extends Netapi32Util.Group> T[] groups(T[] groups, String... names) {
		for (int i = 0; i < names.length; i++) {
			groups[i].name = names[i];
		}
		return groups;
	}

	@Test
	public void localSignIn() {
		LocalWindowsUserInformationSource source = new LocalWindowsUserInformationSource();
		userInfo(null, "Alice Example");
		// "." is the domain the local source passes when it signs in.
		when(source.getProvider().logonDomainUser("alice", ".", "secret")).thenReturn(identity);

		UserInformation alice = source.authenticate("alice", new Password("secret"));
		assertEquals("alice", alice.getShortName());
		assertEquals("Alice Example", alice.getLongName());
		// The groups come from the identity's group names. They compare equal because they have
		// the same source class and short name.
		assertEquals(Collections.singleton(new ImmutableGroupInformation(source, "Users")), alice.getMemberGroupInformation());

		// A guest identity is rejected with null. Both logons so far have disposed the identity,
		// which gives the count of 2.
		when(identity.isGuest()).thenReturn(true);
		assertNull(source.authenticate("alice", new Password("secret")));
		verify(identity, times(2)).dispose();

		// When logon throws, the result is null and no identity was returned, so the dispose count
		// stays at 2.
		when(source.getProvider().logonDomainUser("alice", ".", "wrong")).thenThrow(Win32Exception.class);
		assertNull(source.authenticate("alice", new Password("wrong")));
		verify(identity, times(2)).dispose();
	}

	@Test
	public void domainSignInUsesTheJoinedDomain() {
		ActiveDirectoryUserInformationSource source = new ActiveDirectoryUserInformationSource();
		userInfo("EXAMPLE", "Alice of Example");
		when(source.getProvider().logonDomainUser("alice", "EXAMPLE", "secret")).thenReturn(identity);

		assertEquals("Alice of Example", source.authenticate("alice", new Password("secret")).getLongName());
		assertEquals("Alice of Example", source.authenticate("alice", new Password("secret")).getLongName());
		// Two sign-ins, but the computer is read once and only one provider is built. The joined
		// domain is therefore fetched once per source.
		verify(source.getProvider(), times(1)).getCurrentComputer();
		assertEquals(1, providers.constructed().size());
	}

	@Test
	public void groupListings() {
		UserInformationSource local = new LocalWindowsUserInformationSource();
		// getLocalGroups takes no arguments, so a method reference stands in for the stubbed call.
		netapi.when(Netapi32Util::getLocalGroups).thenReturn(groups(new Netapi32Util.LocalGroup[] {
				new Netapi32Util.LocalGroup(), new Netapi32Util.LocalGroup() }, "Administrators", "Users"));
		assertEquals(new HashSet<>(Arrays.asList(new ImmutableGroupInformation(local, "Administrators"),
				new ImmutableGroupInformation(local, "Users"))), local.getAllGroupInformation());

		UserInformationSource domain = new ActiveDirectoryUserInformationSource();
		netapi.when(() -> Netapi32Util.getGlobalGroups("EXAMPLE")).thenReturn(groups(new Netapi32Util.Group[] {
				new Netapi32Util.Group() }, "Domain Users"));
		assertEquals(Collections.singleton(new ImmutableGroupInformation(domain, "Domain Users")), domain.getAllGroupInformation());
	}

	@Test
	public void userCollectorsAddEachUsersGroups() {
		UserInformationSource source = new LocalWindowsUserInformationSource();
		netapi.when(() -> Netapi32Util.getUserLocalGroups("alice")).thenReturn(groups(new Netapi32Util.LocalGroup[] {
				new Netapi32Util.LocalGroup() }, "Users"));
		netapi.when(() -> Netapi32Util.getUserGroups("alice", "EXAMPLE")).thenReturn(groups(new Netapi32Util.Group[] {
				new Netapi32Util.Group(), new Netapi32Util.Group() }, "Domain Users", "Domain Admins"));

		// The plain collector adds no groups, the local one adds the user's local groups, and the
		// global one adds the user's groups from the given server.
		List<UserInformationCollector> collectors = Arrays.asList(new UserInformationCollector(source),
				new UserWithLocalGroupInformationCollector(source),
				new UserWithGlobalGroupInformationCollector(source, "EXAMPLE"));
		List<Set<String>> groups = Arrays.asList(Collections.emptySet(), Collections.singleton("Users"),
				new HashSet<>(Arrays.asList("Domain Users", "Domain Admins")));
		for (int i = 0; i < collectors.size(); i++) {
			collectors.get(i).receiveUserInfo("alice", "Alice Example");
			// Only one user was received, so the set's first element is alice.
			UserInformation alice = collectors.get(i).getUserInformationSet().iterator().next();
			assertEquals("Alice Example", alice.getLongName());
			assertEquals(groups.get(i), shortNames(alice.getMemberGroupInformation()));
		}
	}

	@Test
	public void unavailableOffWindowsWithoutReachingTheWindowsApi() {
		// The real Windows API here, which fails off Windows if it is reached.
		unmockWindows();
		assertFalse(new LocalWindowsUserInformationSource().isAvailable());
		assertFalse(new ActiveDirectoryUserInformationSource().isAvailable());
		mockWindows();
	}
}
