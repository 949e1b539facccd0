/*
 * Tests GroupMappingAuthC4JRealm against an in-memory source that knows one user. Each login
 * builds a new DefaultSecurityManager around the realm, builds a subject and signs in alice. The
 * tests check the resulting principal, the rejection of a wrong password, sign-in with a hashing
 * PasswordMatcher, and how group names map to roles when the map is set, cleared and replaced.
 */
package us.zalbelix.david.authc4j.shiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.apache.shiro.authc.credential.PasswordMatcher;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.junit.Test;

import us.zalbelix.david.authc4j.api.AbstractUserInformationSource;
import us.zalbelix.david.authc4j.api.GroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableGroupInformation;
import us.zalbelix.david.authc4j.api.ImmutableUserInformation;
import us.zalbelix.david.authc4j.api.Password;
import us.zalbelix.david.authc4j.api.UserInformation;

public class GroupMappingAuthC4JRealmTest {
    /** Knows one user, alice, with the password "secret", in the groups admins, ops and users. */
    static class OneUserSource extends AbstractUserInformationSource {
        public UserInformation authenticate(String username, Password password) {
            // Returning null for an unknown name or a wrong password must lead the realm to throw
            // AuthenticationException, as the test below expects.
            if (!"alice".equals(username) || !"secret".equals(password.getPasswordString())) {
                return null;
            }
            // Insertion order is kept, and every group is tied to this source.
            Set<GroupInformation> groups = new LinkedHashSet<>();
            for (String group : Arrays.asList("admins", "ops", "users")) {
                groups.add(new ImmutableGroupInformation(this, group));
            }
            return new ImmutableUserInformation(this, "alice", "Alice Example", groups);
        }
    }

    private static Subject login(GroupMappingAuthC4JRealm realm, String password) {
        // Each call signs in on a new security manager and subject, but all of them share the same
        // realm.
        Subject subject = new Subject.Builder(new DefaultSecurityManager(realm)).buildSubject();
        subject.login(new UsernamePasswordToken("alice", password));
        return subject;
    }

    @Test
    public void signInGivesThePrincipalAndRejectedPasswordsFail() {
        GroupMappingAuthC4JRealm realm = new GroupMappingAuthC4JRealm();
        realm.setUserInformationSource(new OneUserSource());
        AuthC4JPrincipal principal = login(realm, "secret").getPrincipals().oneByType(AuthC4JPrincipal.class);
        assertEquals("alice", principal.getShortName());
        assertEquals("Alice Example", principal.getLongName());
        assertEquals(new HashSet<>(Arrays.asList("admins", "ops", "users")), principal.getGroupShortNames());

        try {
            login(realm, "wrong");
            // This AssertionError escapes the catch below, which catches only
            // AuthenticationException, so the test fails.
            throw new AssertionError("a rejected password signed in");
        } catch (AuthenticationException expected) {
        }
    }

    @Test
    public void signInWithAHashingPasswordMatcher() {
        PasswordMatcher matcher = new PasswordMatcher();
        matcher.setPasswordService(new DefaultPasswordService());
        // Sign-in still succeeds with a hashing matcher, even though the source knows only the
        // plain password.
        Subject subject = login(new GroupMappingAuthC4JRealm(new OneUserSource(), matcher), "secret");
        assertTrue(subject.isAuthenticated());
    }

    @Test
    public void groupsMapToRolesAndANewMapReplacesTheOld() {
        GroupMappingAuthC4JRealm realm = new GroupMappingAuthC4JRealm(new OneUserSource());
        Map<String, String> roles = new HashMap<>();
        roles.put("admins", "admin");
        // Two groups map to the same role. staff is not one of alice's groups, so it grants
        // nothing, and no permissions come from the map.
        roles.put("ops", "admin");
        roles.put("staff", "staff");
        realm.setGroupRolesMap(roles);
        Subject subject = login(realm, "secret");
        assertTrue(subject.hasRole("admin"));
        assertFalse(subject.hasRole("staff"));
        assertFalse(subject.isPermitted("anything"));

        // A null map removes every mapping. The next map replaces the old one entirely, so admin
        // is gone while user appears.
        realm.setGroupRolesMap(null);
        assertFalse(login(realm, "secret").hasRole("admin"));
        realm.setGroupRolesMap(Collections.singletonMap("users", "user"));
        Subject again = login(realm, "secret");
        assertTrue(again.hasRole("user"));
        assertFalse(again.hasRole("admin"));
    }
}
