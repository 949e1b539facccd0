/*
 * Binds Core Services identity calls. A caller picks an authority, builds a query by class, by
 * name or for the current user, runs it, and copies its results as a CFArray of identities. It can
 * then read their names, check group membership or check a password. The loaded instance carries
 * the package type mapper, so enum parameters reach native code as ints.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.Library;
import com.sun.jna.ptr.PointerByReference;

public interface CoreServicesLibrary extends Library {
    CoreServicesLibrary INSTANCE = JNAUtils.loadLibrary("CoreServices", CoreServicesLibrary.class);

    // ---------- CSIdentityAuthority ----------
    CSIdentityAuthorityRef CSGetDefaultIdentityAuthority();

    CSIdentityAuthorityRef CSGetLocalIdentityAuthority();

    CSIdentityAuthorityRef CSGetManagedIdentityAuthority();

    // ---------- CSIdentityQuery ----------
    CSIdentityQueryRef CSIdentityQueryCreate(CFAllocatorRef allocator, CSIdentityClass cls, CSIdentityAuthorityRef authority);

    CSIdentityQueryRef CSIdentityQueryCreateForCurrentUser(CFAllocatorRef allocator);

    /**
     * This must run before CSIdentityQueryCopyResults, which reads what it found; outError can
     * receive an error reference.
     */
    boolean CSIdentityQueryExecute(CSIdentityQueryRef query, CSIdentityQueryFlags flags, PointerByReference outError);

    /**
     * Following the Core Foundation Copy naming rule, the caller owns the returned array and
     * releases it with CFRelease.
     */
    CFArrayRef CSIdentityQueryCopyResults(CSIdentityQueryRef query);

    // ---------- CSIdentity ----------
    boolean CSIdentityIsMemberOfGroup(CSIdentityRef identity, CSIdentityRef group);

    boolean CSIdentityAuthenticateUsingPassword(CSIdentityRef identity, CFStringRef password);

    CSIdentityQueryRef CSIdentityQueryCreateForName(CFAllocatorRef allocator, CFStringRef name, CSIdentityQueryStringComparisonMethod comparisonMethod, CSIdentityClass cls, CSIdentityAuthorityRef authority);

    CFStringRef CSIdentityGetPosixName(CSIdentityRef identity);

    CFStringRef CSIdentityGetFullName(CSIdentityRef identity);
}
