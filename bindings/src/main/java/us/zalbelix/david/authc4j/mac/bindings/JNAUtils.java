/*
 * Loads a native library as a JNA proxy whose type mapper turns the package's enum and encoding
 * types into ints and back. Each call builds a new mapper holding the same four converters.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.DefaultTypeMapper;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.TypeConverter;
import com.sun.jna.TypeMapper;

import java.util.HashMap;
import java.util.Map;

class JNAUtils {
    static <T> T loadLibrary(String name, Class<T> clazz) {
        Map<String, Object> options = new HashMap<String, Object>();
        // Without this mapper, JNA has no mapping for the enum and encoding parameters declared in
        // the library interfaces.
        options.put(Library.OPTION_TYPE_MAPPER, configureTypeMapper());

        return Native.loadLibrary(name, clazz, options);
    }

    private static TypeMapper configureTypeMapper() {
        DefaultTypeMapper typeMapper = new DefaultTypeMapper();

        addTypeConverter(typeMapper, CFStringEncoding.class, new CFStringEncodingTypeConverter());
        addTypeConverter(typeMapper, CSIdentityClass.class, new CSIdentityClassTypeConverter());
        addTypeConverter(typeMapper, CSIdentityQueryFlags.class, new CSIdentityQueryFlagsTypeConverter());
        addTypeConverter(typeMapper, CSIdentityQueryStringComparisonMethod.class, new CSIdentityQueryStringComparisonMethodTypeConverter());

        return typeMapper;
    }

    /**
     * Registers one converter for both directions, so a type converts the same way going in and
     * coming out.
     */
    private static void addTypeConverter(DefaultTypeMapper typeMapper, Class typeClass, TypeConverter typeConverter) {
        typeMapper.addFromNativeConverter(typeClass, typeConverter);
        typeMapper.addToNativeConverter(typeClass, typeConverter);
    }
}
