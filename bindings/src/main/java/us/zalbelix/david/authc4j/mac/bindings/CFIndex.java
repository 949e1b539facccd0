/*
 * Core Foundation count and index value, sized as a native long, so its width follows the
 * platform.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.NativeLong;

public class CFIndex extends NativeLong {
    public CFIndex() {
    }

    public CFIndex(long value) {
        super(value);
    }
}
