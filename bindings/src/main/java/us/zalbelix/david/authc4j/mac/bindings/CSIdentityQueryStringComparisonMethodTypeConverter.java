/*
 * Converts CSIdentityQueryStringComparisonMethod to and from native ints for JNA. Outgoing
 * constants become getValue(), and incoming ints map back through getForValue, which returns null
 * for any unlisted number.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.FromNativeContext;
import com.sun.jna.ToNativeContext;
import com.sun.jna.TypeConverter;

class CSIdentityQueryStringComparisonMethodTypeConverter implements TypeConverter {
    public Object fromNative(Object input, FromNativeContext context) {
        return CSIdentityQueryStringComparisonMethod.getForValue((Integer) input);
    }

    public Object toNative(Object input, ToNativeContext context) {
        return ((CSIdentityQueryStringComparisonMethod) input).getValue();
    }

    public Class nativeType() {
        return Integer.class;
    }
}
