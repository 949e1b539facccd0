/*
 * Typed JNA pointer to a Core Foundation string, used for names and passwords.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

public class CFStringRef extends PointerType {
    public CFStringRef() {
    }

    public CFStringRef(Pointer p) {
        super(p);
    }
}
