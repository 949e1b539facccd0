/*
 * Options for CSIdentityQueryExecute, passed as ints through CSIdentityQueryFlagsTypeConverter.
 */
package us.zalbelix.david.authc4j.mac.bindings;

public enum CSIdentityQueryFlags {
    kCSIdentityQueryNoFlags(0),
    kCSIdentityQueryGenerateUpdateEvents(1),
    kCSIdentityQueryIncludeHiddenIdentities(2),
    /**
     * An enum holds one constant at a time, so using both options together needs its own entry; 3
     * is 1 OR 2.
     */
    kCSIdentityQueryGenerateUpdateEventsAndIncludeHiddenIdentities(3);

    private final int value;

    CSIdentityQueryFlags(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    static CSIdentityQueryFlags getForValue(int value) {
        for(CSIdentityQueryFlags flags : values()) {
            if (flags.value == value)
                return flags;
        }

        return null;
    }
}
