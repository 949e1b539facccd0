package us.zalbelix.david.authc4j.api;

import java.util.Set;

/**
 * <p>
 * Information about a user.
 * </p>
 */
public interface UserInformation {
    /**
     * Returns the long name of this user, if available.
     */
    String getLongName();

    /**
     * Returns the username of this user.
     */
    String getShortName();

    /**
     * Returns a {@link GroupInformation} instance for every group that this user is a member of,
     * if this information is available. If the information isn't available, an empty set will be returned instead.
     */
    Set<? extends GroupInformation> getMemberGroupInformation();
}
