/*
 * Typed JNA pointer to a Core Foundation array, read element by element by ArrayUtils.toList.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class CFArrayRef extends PointerType {
    public CFArrayRef() {
    }

    public CFArrayRef(Pointer p) {
        super(p);
    }
}
