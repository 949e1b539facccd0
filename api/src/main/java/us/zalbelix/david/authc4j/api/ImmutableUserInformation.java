/*
 * Holds a user's short name, optional long name and a copy of the user's group set, tied to the
 * class of the source that produced it. The shorter constructors all pass nulls into the
 * four-argument one, which validates and copies. Getters expose the groups read-only, and equality
 * uses only the source class and short name.
 */
package us.zalbelix.david.authc4j.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * An immutable {@link UserInformation} type.
 */
public final class ImmutableUserInformation implements UserInformation {
    private final String userSourceClassName;
    private final String longName;
    private final String shortName;
    private final Set<GroupInformation> memberGroupInformation;

    public ImmutableUserInformation(UserInformationSource userInformationSource, String shortName) {
        this(userInformationSource, shortName, null, null);
    }

    public ImmutableUserInformation(UserInformationSource userInformationSource, String shortName, String longName) {
        this(userInformationSource, shortName, longName, null);
    }

    public ImmutableUserInformation(
            UserInformationSource userInformationSource,
            String shortName,
            Set<? extends GroupInformation> memberGroupInformation
    ) {
        this(userInformationSource, shortName, null, memberGroupInformation);
    }

    public ImmutableUserInformation(
            UserInformationSource userInformationSource,
            String shortName,
            String longName,
            Set<? extends GroupInformation> memberGroupInformation
    ) {
        // A null source or short name throws NullPointerException; a null long name is stored as
        // is and returned by getLongName.
        this.userSourceClassName =
                Objects.requireNonNull(userInformationSource, "userSource may not be null").getClass().getName();
        this.shortName = Objects.requireNonNull(shortName, "shortName may not be null");
        this.longName = longName;

        // A null group set becomes an empty set, so getMemberGroupInformation never returns null;
        // otherwise the set is copied into a LinkedHashSet, keeping the caller's iteration order
        // and ignoring later changes to the caller's set.
        if (memberGroupInformation == null) {
            this.memberGroupInformation = Collections.emptySet();
        } else {
            this.memberGroupInformation = new LinkedHashSet<>(memberGroupInformation);
        }
    }

    @Override
    public String getLongName() {
        return longName;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public Set<? extends GroupInformation> getMemberGroupInformation() {
        // Wrapped on every call so callers cannot add or remove groups through the returned set.
        return Collections.unmodifiableSet(memberGroupInformation);
    }

    @Override
    public boolean equals(Object o) {
        // Groups and long name are ignored, so two users from the same source class with the same
        // short name are equal even when their memberships differ.
        if (o == null || getClass() != o.getClass()) return false;

        ImmutableUserInformation that = (ImmutableUserInformation) o;

        return userSourceClassName.equals(that.userSourceClassName) && shortName.equals(that.shortName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userSourceClassName, shortName);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ImmutableUserInformation");
        sb.append("{userSource='").append(userSourceClassName).append('\'');
        sb.append(", shortName='").append(shortName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
