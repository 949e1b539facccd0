/*
 * Exercises the CoreFoundation and CoreServices bindings against the machine's identity
 * authorities. It checks CFString round trips, name queries, password checks and group membership.
 * The expectations need users alice (password "secret") and albert, a group admin with alice in
 * it, and exactly two groups in the default authority. findByName builds a CFString, creates a
 * query against the local authority, releases the name, runs the query and turns the result array
 * into a Java list.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BindingsTest {
    private static final CoreServicesLibrary CS = CoreServicesLibrary.INSTANCE;
    private static final CoreFoundationLibrary CF = CoreFoundationLibrary.INSTANCE;

    private static List<CSIdentityRef> findByName(String name, CSIdentityQueryStringComparisonMethod method,
            CSIdentityClass identityClass) {
        // The name is needed only to create the query, so it is released before the query runs.
        CFStringRef cfName = StringUtils.createCFString(name);
        CSIdentityQueryRef query = CS.CSIdentityQueryCreateForName(CoreFoundationLibrary.kCFAllocatorDefault,
                cfName, method, identityClass, CS.CSGetLocalIdentityAuthority());
        CF.CFRelease(cfName);
        // With no flags and a null error pointer, a failed query shows only as false.
        assertTrue(CS.CSIdentityQueryExecute(query, CSIdentityQueryFlags.kCSIdentityQueryNoFlags, null));
        return ArrayUtils.toList(CS.CSIdentityQueryCopyResults(query), CSIdentityRef.class);
    }

    private static CSIdentityRef findOne(String name, CSIdentityClass identityClass) {
        List<CSIdentityRef> found = findByName(name, CSIdentityQueryStringComparisonMethod.kCSIdentityQueryStringEquals, identityClass);
        // Requires exactly one match, so a missing name or a duplicate fails the test.
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    public void stringsGoToCoreFoundationAndBack() {
        // The cases cover the empty string, non-ASCII text and a surrogate pair. CFString lengths
        // count UTF-16 units, as Java does, so "Grüße 😀" is 8 on both sides, with the emoji
        // counting as 2.
        for (String text : Arrays.asList("", "plain", "hé", "Grüße \uD83D\uDE00")) {
            CFStringRef cfString = StringUtils.createCFString(text);
            assertEquals(text.length(), CF.CFStringGetLength(cfString).intValue());
            assertEquals(text, StringUtils.toString(cfString));
            CF.CFRelease(cfString);
        }
        byte[] bytes = {'a', 'b'};
        assertNull(CF.CFStringCreateWithBytes(null, bytes, new CFIndex(2), CFStringBuiltInEncodings.kCFStringEncodingMacRoman, false));
        CFStringRef ab = CF.CFStringCreateWithBytes(null, bytes, new CFIndex(2), CFStringBuiltInEncodings.kCFStringEncodingUTF8, false);
        // A 2-byte buffer cannot hold "ab" plus its terminating NUL, so CFStringGetCString reports
        // failure.
        assertFalse(CF.CFStringGetCString(ab, new byte[2], new CFIndex(2), CFStringBuiltInEncodings.kCFStringEncodingUTF8));
    }

    @Test
    public void queryByNameBeginsWithOrEquals() {
        List<String> names = new ArrayList<>();
        // Each hit is recorded as posix name/full name. The assertion below fixes both the set of
        // users and their order.
        for (CSIdentityRef identity : findByName("al", CSIdentityQueryStringComparisonMethod.kCSIdentityQueryStringBeginsWith, CSIdentityClass.kCSIdentityClassUser)) {
            names.add(StringUtils.toString(CS.CSIdentityGetPosixName(identity)) + "/" + StringUtils.toString(CS.CSIdentityGetFullName(identity)));
        }
        assertEquals(Arrays.asList("alice/Alice Example", "albert/Albert Émile"), names);
        // An exact match on "al" finds no user, and a begins-with search over groups finds nothing
        // either.
        assertTrue(findByName("al", CSIdentityQueryStringComparisonMethod.kCSIdentityQueryStringEquals, CSIdentityClass.kCSIdentityClassUser).isEmpty());
        assertTrue(findByName("al", CSIdentityQueryStringComparisonMethod.kCSIdentityQueryStringBeginsWith, CSIdentityClass.kCSIdentityClassGroup).isEmpty());

        // A query with no name, using the default allocator, lists every group of the default
        // authority.
        CSIdentityQueryRef groups = CS.CSIdentityQueryCreate(null, CSIdentityClass.kCSIdentityClassGroup, CS.CSGetDefaultIdentityAuthority());
        assertTrue(CS.CSIdentityQueryExecute(groups, CSIdentityQueryFlags.kCSIdentityQueryNoFlags, null));
        assertEquals(2, CF.CFArrayGetCount(CS.CSIdentityQueryCopyResults(groups)).intValue());
        assertNotEquals(CS.CSGetDefaultIdentityAuthority(), CS.CSGetManagedIdentityAuthority());
    }

    @Test
    public void passwordsAndGroupMembership() {
        CSIdentityRef alice = findOne("alice", CSIdentityClass.kCSIdentityClassUser);
        // Both password strings are released once both checks are done.
        CFStringRef right = StringUtils.createCFString("secret");
        CFStringRef wrong = StringUtils.createCFString("secret2");
        assertTrue(CS.CSIdentityAuthenticateUsingPassword(alice, right));
        assertFalse(CS.CSIdentityAuthenticateUsingPassword(alice, wrong));
        CF.CFRelease(right);
        CF.CFRelease(wrong);

        CSIdentityRef admin = findOne("admin", CSIdentityClass.kCSIdentityClassGroup);
        assertTrue(CS.CSIdentityIsMemberOfGroup(alice, admin));
        // albert is a user who is not a member of admin.
        assertFalse(CS.CSIdentityIsMemberOfGroup(findOne("albert", CSIdentityClass.kCSIdentityClassUser), admin));
    }
}
