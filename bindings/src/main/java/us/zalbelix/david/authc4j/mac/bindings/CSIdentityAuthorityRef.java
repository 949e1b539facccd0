/*
 * Typed JNA pointer to an identity authority, the source that an identity query searches.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class CSIdentityAuthorityRef extends PointerType {
    public CSIdentityAuthorityRef(Pointer pointer) {
        super(pointer);
    }

    public CSIdentityAuthorityRef() {
    }
}
