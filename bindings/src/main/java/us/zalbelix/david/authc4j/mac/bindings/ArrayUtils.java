/*
 * Copies the elements of a Core Foundation array into a Java list. Each raw element pointer is
 * wrapped in the requested type through that type's public constructor taking a Pointer.
 */
package us.zalbelix.david.authc4j.mac.bindings;

import com.sun.jna.Pointer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    public static <T> List<T> toList(CFArrayRef theArray, Class<T> type) {
        CoreFoundationLibrary cfLibrary = CoreFoundationLibrary.INSTANCE;
        try {
            // The constructor is looked up once, before any native call, so a type without a
            // public Pointer constructor fails at once and the error is rethrown below.
            Constructor<T> constructor = type.getConstructor(Pointer.class);

            // An empty array gives zero, so the loop is skipped and the list comes back empty.
            int count = cfLibrary.CFArrayGetCount(theArray).intValue();

            List<T> list = new ArrayList<T>(count);

            for (int i = 0; i < count; i++) {
                Pointer itemPointer = cfLibrary.CFArrayGetValueAtIndex(theArray, new CFIndex(i));

                T item = constructor.newInstance(itemPointer);

                list.add(item);
            }

            return list;
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Could not convert items to specified type " + type.getName(), ex);
        }
    }
}
