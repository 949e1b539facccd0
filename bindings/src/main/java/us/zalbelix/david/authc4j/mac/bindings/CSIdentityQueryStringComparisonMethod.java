/*
 * How a name query compares names: equality is 1 and prefix match is 2. Ints from native code map
 * back through getForValue, which returns null for other numbers.
 */
package us.zalbelix.david.authc4j.mac.bindings;

public enum CSIdentityQueryStringComparisonMethod {
    kCSIdentityQueryStringEquals(1),
    kCSIdentityQueryStringBeginsWith(2);

    private final int value;

    CSIdentityQueryStringComparisonMethod(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    static CSIdentityQueryStringComparisonMethod getForValue(int value) {
        for(CSIdentityQueryStringComparisonMethod method : values()) {
            if (method.value == value)
                return method;
        }

        return null;
    }
}
