/*
 * Identity kinds a query can target: user is 1 and group is 2. They are passed as ints by
 * CSIdentityClassTypeConverter, and getForValue maps any other number to null.
 */
package us.zalbelix.david.authc4j.mac.bindings;

public enum CSIdentityClass {
    kCSIdentityClassUser(1), kCSIdentityClassGroup(2);

    private final int value;

    CSIdentityClass(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    static CSIdentityClass getForValue(int value) {
        for(CSIdentityClass identityClass : values()) {
            if (identityClass.value == value)
                return identityClass;
        }

        return null;
    }
}
