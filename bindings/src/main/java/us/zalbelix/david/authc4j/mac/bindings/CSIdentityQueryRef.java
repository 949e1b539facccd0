/*
 * Typed JNA pointer to an identity query that is created, executed and then read for results.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class CSIdentityQueryRef extends PointerType {
    public CSIdentityQueryRef(Pointer pointer) {
        super(pointer);
    }

    public CSIdentityQueryRef() {
    }
}
