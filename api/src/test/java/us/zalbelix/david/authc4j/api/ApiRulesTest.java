/*
 * Checks the rules of the api types by using two tiny sources. Group and user information must be
 * equal exactly when the source class and the short name match. A user's member groups must be
 * copied and read-only. A cleared Password must zero the caller's array and refuse any later read.
 * The tests also check the defaults that AbstractUserInformationSource gives. SourceA supplies
 * only authenticate, and SourceB differs from it by class and by a user listing that echoes the
 * flag it receives.
 */
package us.zalbelix.david.authc4j.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ApiRulesTest {
    /**
     * Smallest concrete source: authenticate accepts nobody, and the class serves only as an
     * identity in the equality checks.
     */
    static class SourceA extends AbstractUserInformationSource {
        public UserInformation authenticate(String username, Password password) {
            return null;
        }
    }

    /**
     * SourceB is a subclass, so it is a different class from SourceA. Its listing returns "with"
     * or "without" so a test can see which flag the no-argument overload passes.
     */
    static class SourceB extends SourceA {
        @Override
        public Set<? extends UserInformation> getAllUserInformation(boolean includeMemberGroupInformation) {
            return Collections.singleton(new ImmutableUserInformation(this, includeMemberGroupInformation ? "with" : "without"));
        }
    }

    @Test
    public void identityIsSourceClassAndShortName() {
        GroupInformation staff = new ImmutableGroupInformation(new SourceA(), "staff", "Staff");
        // The long name takes no part in equality: "Other" still equals "Staff". A group built
        // with no long name also has the same hash.
        assertEquals(staff, new ImmutableGroupInformation(new SourceA(), "staff", "Other"));
        assertEquals(staff.hashCode(), new ImmutableGroupInformation(new SourceA(), "staff").hashCode());
        // Two separate SourceA instances count as the same source, but a SourceB never does, even
        // though it extends SourceA. So the source's exact class decides identity, not the
        // instance.
        assertNotEquals(staff, new ImmutableGroupInformation(new SourceB(), "staff", "Staff"));
        assertNotEquals(staff, new ImmutableGroupInformation(new SourceA(), "admin", "Staff"));

        UserInformation alice = new ImmutableUserInformation(new SourceA(), "alice", "Alice", Collections.singleton(staff));
        assertEquals(alice, new ImmutableUserInformation(new SourceA(), "alice", "Someone"));
        assertNotEquals(alice, new ImmutableUserInformation(new SourceB(), "alice", "Alice"));
        assertNotEquals(alice, staff);
    }

    @Test
    public void memberGroupsAreCopiedAndReadOnly() {
        SourceA source = new SourceA();
        assertTrue(new ImmutableUserInformation(source, "bob").getMemberGroupInformation().isEmpty());

        Set<GroupInformation> groups = new HashSet<>();
        groups.add(new ImmutableGroupInformation(source, "staff"));
        UserInformation alice = new ImmutableUserInformation(source, "alice", groups);
        // The group is added to the caller's set after construction, yet the user still reports
        // one group. The constructor must therefore keep its own copy.
        groups.add(new ImmutableGroupInformation(source, "admin"));
        assertEquals(1, alice.getMemberGroupInformation().size());
        try {
            alice.getMemberGroupInformation().clear();
            fail("the member groups could be changed");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void clearedPasswordThrowsAndZeroesTheCallersArray() {
        char[] chars = "secret".toCharArray();
        Password password = new Password(chars);
        assertEquals("secret", password.getPasswordString());
        password.clear();
        // clear writes zeros into the very array the caller passed, so the six chars of "secret"
        // become six zero chars.
        assertArrayEquals(new char[6], chars);
        try {
            password.getPasswordChars();
            fail("chars after clear");
        } catch (IllegalStateException expected) {
        }
        try {
            password.getPasswordString();
            fail("string after clear");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void abstractSourceDefaults() {
        UserInformationSource source = new SourceA();
        assertTrue(source.getAllGroupInformation().isEmpty());
        assertTrue(source.getAllUserInformation().isEmpty());
        assertTrue(source.isAvailable());
        // The no-argument getAllUserInformation must pass false, which SourceB turns into
        // "without".
        assertEquals("without", new SourceB().getAllUserInformation().iterator().next().getShortName());
    }
}
