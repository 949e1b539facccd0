/*
 * Binds the Core Foundation calls this package needs: reading CFArray elements, releasing
 * references, and moving strings between Java bytes and CFString.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

@SuppressWarnings("UnusedDeclaration")
public interface CoreFoundationLibrary extends Library {
    CoreFoundationLibrary INSTANCE = JNAUtils.loadLibrary("CoreFoundation", CoreFoundationLibrary.class);
    /**
     * Interface fields are static, and null goes out as a NULL pointer, which Core Foundation
     * treats as its default allocator.
     */
    CFAllocatorRef kCFAllocatorDefault = null;

    // ---------- CFArray ----------
    CFIndex CFArrayGetCount(CFArrayRef theArray);

    /**
     * Returns the element as a bare Pointer; ArrayUtils.toList wraps it in the requested reference
     * type.
     */
    Pointer CFArrayGetValueAtIndex(CFArrayRef theArray, CFIndex idx);

    // ---------- CFString ----------
    void CFRelease(PointerType cf);

    CFIndex CFStringGetLength(CFStringRef theString);

    boolean CFStringGetCString(CFStringRef theString, byte[] buffer, CFIndex bufferSize, CFStringEncoding encoding);

    CFStringRef CFStringCreateWithBytes(CFAllocatorRef alloc, byte[] bytes, CFIndex numBytes, CFStringEncoding encoding, boolean isExternalRepresentation);
}
