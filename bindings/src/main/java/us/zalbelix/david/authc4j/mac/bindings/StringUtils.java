package us.zalbelix.david.authc4j.mac.bindings;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    /**
     * Encodes the string as UTF-16LE bytes. The length passed is in bytes, so "hé" gives 4. A null
     * string throws NullPointerException. The caller owns the result and must release it.
     */
    public static CFStringRef createCFString(String string) {
        CoreFoundationLibrary cfLibrary = CoreFoundationLibrary.INSTANCE;

        try {
            byte[] bytes = string.getBytes("UTF-16LE");

            return cfLibrary.CFStringCreateWithBytes(CoreFoundationLibrary.kCFAllocatorDefault,
                    bytes,
                    new CFIndex(bytes.length),
                    CFStringBuiltInEncodings.kCFStringEncodingUTF16LE,
                    false);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Does not release cfString; ownership stays with the caller.
     */
    public static String toString(CFStringRef cfString) {
        CoreFoundationLibrary cfLibrary = CoreFoundationLibrary.INSTANCE;

        int charLen = cfLibrary.CFStringGetLength(cfString).intValue();
        // charLen counts UTF-16 units, each of which takes at most 3 bytes of UTF-8 (a pair takes 4),
        // so for 4 units the buffer is 13 bytes, which covers the text plus its one-byte terminator.
        int maxBytes = (3 * charLen) + 1;
        byte[] buffer = new byte[maxBytes];
        boolean success = cfLibrary.CFStringGetCString(
                cfString,
                buffer,
                new CFIndex(buffer.length),
                CFStringBuiltInEncodings.kCFStringEncodingUTF8
        );

        if (!success)
            throw new RuntimeException("Failed string conversion");

        try {
            // Decoding the whole buffer adds NUL characters after the text, so the substring
            // keeps only charLen characters.
            return new String(buffer, "UTF-8").substring(0, charLen);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }
}
