package us.zalbelix.david.authc4j.shiro;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import us.zalbelix.david.authc4j.api.GroupInformation;
import us.zalbelix.david.authc4j.api.UserInformation;

/**
 * Representation of an AuthC4J user, as exposed by AbstractAuthC4JRealm.
 * <p>
 * The authenticated principal for an AuthC4J user is represented as
 * an AuthC4JPrincipal (though only if an AbstractAuthC4JRealm was used to
 * authenticate the user). This class wraps up the {@link UserInformation}
 * retrieved from the {@link us.zalbelix.david.authc4j.api.UserInformationSource}
 * which was used to authenticate the user, and allows role information to be
 * extracted from the AuthC4J user and group short names using Realm-specific
 * mappings.
 */
public class AuthC4JPrincipal implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Identity rests on shortName alone, so equals and hashCode throw NullPointerException if the
	 * source returned a null short name.
	 */
	private final String shortName;
	private final String longName;
	/**
	 * Group names are copied into a set, so duplicate group short names collapse into one and
	 * later changes to the UserInformation are not reflected.
	 */
	private final Set<String> groupShortNames = new HashSet<String>();

	/**
	 * Creates an AuthC4JPrincipal from an {@link UserInformation}
	 * object.
	 * 
	 * @param userInformation an authenticated AuthC4J UserInformation
	 */
	AuthC4JPrincipal(UserInformation userInformation) {
		this.shortName = userInformation.getShortName();
		this.longName = userInformation.getLongName();
		for (GroupInformation group : userInformation.getMemberGroupInformation()) {
			groupShortNames.add(group.getShortName());
		}
	}

	
	/**
	 * @return the AuthC4J user's short name
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * @return the AuthC4J user's long name
	 */
	public String getLongName() {
		return longName;
	}

	
	/**
	 * @return the short names of all groups of which the user is a member
	 */
	public Set<String> getGroupShortNames() {
		// Callers get a read-only view; it still reflects the internal set, which never changes
		// after construction.
		return Collections.unmodifiableSet(groupShortNames);
	}

	
	/**
	 * Returns true if the supplied object is an AuthC4J principal
	 * with the same {@link #getShortName()} value; false otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AuthC4JPrincipal) {
			// Long name and groups are ignored, so two principals for the same user with different
			// group lists compare equal.
			return shortName.equals(((AuthC4JPrincipal) obj).shortName);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return shortName.hashCode();
	}

	@Override
	public String toString() {
		return "{" + getClass().getSimpleName() + ":" + shortName + "}";
	}
	
}
