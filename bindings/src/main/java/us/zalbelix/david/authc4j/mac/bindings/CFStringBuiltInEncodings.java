/*
 * Lists Core Foundation string encodings with their native numbers. They are exposed through
 * CFStringEncoding, so CFStringEncodingTypeConverter can pass them to native calls as plain ints.
 */
package us.zalbelix.david.authc4j.mac.bindings;

public enum CFStringBuiltInEncodings implements CFStringEncoding {
    // ---------- Mac OS encodings ----------
    kCFStringEncodingMacRoman(0),

    // ---------- Windows Code Page encodings ----------
    kCFStringEncodingWindowsLatin1(1280),

    // ---------- ISO 8859 series ----------
    kCFStringEncodingISOLatin1(513),

    // ---------- Other ----------
    kCFStringEncodingNextStepLatin(2817),
    kCFStringEncodingASCII(1536),

    // ---------- Unicode & ISO/IEC 10646 encodings ----------
    kCFStringEncodingUnicode(256),
    kCFStringEncodingUTF8(134217984),
    kCFStringEncodingNonLossyASCII(3071),
    /**
     * This shares 256 with kCFStringEncodingUnicode, so getForValue(256) returns
     * kCFStringEncodingUnicode, the first match in declaration order.
     */
    kCFStringEncodingUTF16(256),
    kCFStringEncodingUTF16BE(268435712),
    kCFStringEncodingUTF16LE(335544576),
    kCFStringEncodingUTF32(201326848),
    kCFStringEncodingUTF32BE(402653440),
    kCFStringEncodingUTF32LE(469762304);

    private final int value;

    CFStringBuiltInEncodings(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Scans values() in order and returns null for any number not listed; the converter returns
     * that null to JNA unchanged.
     */
    static CFStringBuiltInEncodings getForValue(int value) {
        for(CFStringBuiltInEncodings encoding : values()) {
            if (encoding.value == value)
                return encoding;
        }

        return null;
    }
}
