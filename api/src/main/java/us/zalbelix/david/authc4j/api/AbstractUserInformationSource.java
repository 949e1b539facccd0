/*
 * Gives UserInformationSource implementations defaults: no groups, no users, no description, and
 * always available, leaving only authenticate to subclasses.
 */
package us.zalbelix.david.authc4j.api;

import java.util.Collections;
import java.util.Set;

public abstract class AbstractUserInformationSource implements UserInformationSource {
    @Override
    public Set<? extends GroupInformation> getAllGroupInformation() {
        return Collections.emptySet();
    }

    /**
     * Final, so the no-argument form always delegates to the boolean overload with false;
     * subclasses override that overload instead.
     */
    @Override
    public final Set<? extends UserInformation> getAllUserInformation() {
        return getAllUserInformation(false);
    }

    @Override
    public Set<? extends UserInformation> getAllUserInformation(boolean includeMemberGroupInformation) {
        return Collections.emptySet();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
