/*
 * Lets any encoding constant be passed to native calls as its int value.
 */
package us.zalbelix.david.authc4j.mac.bindings;

public interface CFStringEncoding {
    int getValue();
}
