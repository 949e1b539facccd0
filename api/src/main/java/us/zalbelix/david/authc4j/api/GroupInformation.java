package us.zalbelix.david.authc4j.api;

/**
 * Information about a group.
 */
public interface GroupInformation {
    /**
     * Returns the long name of this group.
     */
    String getLongName();

    /**
     * Returns the short name of this group.
     */
    String getShortName();
}
