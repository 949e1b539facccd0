/*
 * Converts between CFStringEncoding values and native ints for JNA. Outgoing values become
 * getValue(), and incoming ints map back through CFStringBuiltInEncodings.getForValue, giving null
 * for unknown numbers.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.FromNativeContext;
import com.sun.jna.ToNativeContext;
import com.sun.jna.TypeConverter;

class CFStringEncodingTypeConverter implements TypeConverter {
    public Object fromNative(Object input, FromNativeContext context) {
        return CFStringBuiltInEncodings.getForValue((Integer) input);
    }

    public Object toNative(Object input, ToNativeContext context) {
        return ((CFStringEncoding) input).getValue();
    }

    public Class nativeType() {
        return Integer.class;
    }
}
