/*
 * Converts CSIdentityClass to and from native ints for JNA. Outgoing constants become getValue(),
 * and incoming ints map back through getForValue, giving null for unknown numbers.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.FromNativeContext;
import com.sun.jna.ToNativeContext;
import com.sun.jna.TypeConverter;

class CSIdentityClassTypeConverter implements TypeConverter {
    public Object fromNative(Object input, FromNativeContext context) {
        return CSIdentityClass.getForValue((Integer) input);
    }

    public Object toNative(Object input, ToNativeContext context) {
        return ((CSIdentityClass) input).getValue();
    }

    public Class nativeType() {
        return Integer.class;
    }
}
