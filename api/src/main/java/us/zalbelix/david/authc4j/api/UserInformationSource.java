package us.zalbelix.david.authc4j.api;

import java.util.Set;

/**
 * The interface to a user authentication method.
 */
public interface UserInformationSource {
    /**
     * Authenticates a user and returns that user's {@link UserInformation} instance. If authentication fails,
     * then null will be returned.
     *
     * @param username The username that the user gave.
     * @param password The password that the user gave.
     * @return The {@link UserInformation} instance for this user if authentication is successful, null otherwise.
     */
    UserInformation authenticate(String username, Password password);

    /**
     * Returns all groups that this source has information for.
     * @return A set of all the groups that this source has information about.
     */
    Set<? extends GroupInformation> getAllGroupInformation();

    /**
     * Returns all users that this source has information for. This is the same as calling
     * {@code getAllUserInformation(false)}.
     * @return A set of all the users that this source has information about.
     */
    Set<? extends UserInformation> getAllUserInformation();

    /**
     * Returns all users that this source has information for.
     * @param includeMemberGroupInformation Whether or not to include membership in groups.
     * @return A set of all the users that this source has information about.
     */
    Set<? extends UserInformation> getAllUserInformation(boolean includeMemberGroupInformation);

    /**
     * Gets a description of this user source.
     * @return A description of what this user source does, null if there isn't one.
     */
    String getDescription();

    /**
     * Tests if this authentication source is usable.
     * @return True if this source is usable, false otherwise.
     */
    boolean isAvailable();
}
