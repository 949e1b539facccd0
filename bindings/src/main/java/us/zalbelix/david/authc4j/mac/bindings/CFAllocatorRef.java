/*
 * Typed JNA pointer for a Core Foundation allocator, so native signatures accept only this kind of
 * reference.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class CFAllocatorRef extends PointerType {
    public CFAllocatorRef() {
    }

    public CFAllocatorRef(Pointer p) {
        super(p);
    }
}
