/*
 * Holds a group's required short name and optional long name, tied to the class of the source that
 * produced it; equality and hashing use only that class name and the short name.
 */
package us.zalbelix.david.authc4j.api;

import java.util.Objects;

public class ImmutableGroupInformation implements GroupInformation {
    private final String userSourceClassName;
    private final String longName;
    private final String shortName;

    public ImmutableGroupInformation(UserInformationSource userInformationSource, String shortName) {
        this(userInformationSource, shortName, null);
    }

    public ImmutableGroupInformation(
            UserInformationSource userInformationSource, String shortName, String longName) {
        // Only the source's class name is kept, not the source itself, so groups from two
        // instances of one source class with equal short names compare equal; a null source or
        // short name throws NullPointerException.
        this.userSourceClassName =
                Objects.requireNonNull(userInformationSource, "userSource may not be null").getClass().getName();
        this.shortName = Objects.requireNonNull(shortName, "shortName may not be null");
        this.longName = longName;
    }

    @Override
    public String getLongName() {
        return this.longName;
    }

    @Override
    public String getShortName() {
        return this.shortName;
    }

    @Override
    public boolean equals(Object o) {
        // Exact class match rather than instanceof, so subclass instances never compare equal;
        // longName is ignored, e.g. ("admins","Admins") equals ("admins",null) from the same
        // source class.
        if (o == null || getClass() != o.getClass()) return false;

        ImmutableGroupInformation that = (ImmutableGroupInformation) o;

        return userSourceClassName.equals(that.userSourceClassName) && shortName.equals(that.shortName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userSourceClassName, shortName);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ImmutableGroupInformation");
        sb.append("{userSource='").append(userSourceClassName).append('\'');
        sb.append(", shortName='").append(this.shortName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
