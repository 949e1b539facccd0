/*
 * Typed JNA pointer to one identity. Its public Pointer constructor lets ArrayUtils.toList build
 * it from query results.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class CSIdentityRef extends PointerType {
    public CSIdentityRef(Pointer pointer) {
        super(pointer);
    }

    public CSIdentityRef() {
    }
}
