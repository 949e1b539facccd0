package us.zalbelix.david.authc4j.shiro;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.CacheManager;

import us.zalbelix.david.authc4j.api.UserInformationSource;

/**
 * An implementation of the AbstractAuthC4JRealm which maps
 * AuthC4J groups to Shiro roles using a configurable map.
 */
public class GroupMappingAuthC4JRealm extends AbstractAuthC4JRealm {
	
	/**
	 * Holds its own copy of the mapping, so changes to a map passed to the setter after the call
	 * have no effect.
	 */
	private final Map<String, String> groupRolesMap = new HashMap<String, String>();

	/**
	 * Constructor for GroupMappingAuthC4JRealm, which initialises the object
	 * but does not set the UserInformationSource.
	 * 
	 * <p>You will need to provide a user information source through the
	 * {@link AbstractAuthC4JRealm} setter or the
	 * {@link #GroupMappingAuthC4JRealm(UserInformationSource) appropriate constructor}
	 * before any auth requests are made.
	 */
	public GroupMappingAuthC4JRealm() {}
	
	
	/**
	 * Constructor for GroupMappingAuthC4JRealm, allowing the user information
	 * source to be specified.
	 * 
	 * @param userInformationSource authc4j user information source.
	 */
	public GroupMappingAuthC4JRealm(UserInformationSource userInformationSource) {
		super(userInformationSource);
	}
	
	
	/**
	 * <p>Constructor for GroupMappingAuthC4JRealm which allows the user
	 * information source and cache manager to be specified.
	 * 
	 * @param userInformationSource authc4j user information source.
	 * @param cacheManager a Shiro CacheManager instance for the realm to use.
	 * @see org.apache.shiro.realm.AuthorizingRealm
	 */
	public GroupMappingAuthC4JRealm(UserInformationSource userInformationSource, CacheManager cacheManager) {
		super(userInformationSource, cacheManager);
	}
	
	/**
	 * <p>Constructor for GroupMappingAuthC4JRealm which allows the user
	 * information source and credentials matcher to be specified.
	 * 
	 * @param userInformationSource authc4j user information source.
	 * @param matcher a Shiro CredentialsMatcher instance for the realm to use.
	 * @see org.apache.shiro.realm.AuthorizingRealm
	 */
	public GroupMappingAuthC4JRealm(UserInformationSource userInformationSource, CredentialsMatcher matcher) {
		super(userInformationSource, matcher);
	}
	
	
	/**
	 * <p>Constructor for GroupMappingAuthC4JRealm which allows the user
	 * information source, cache manager and credentials matcher to be specified.
	 * 
	 * @param userInformationSource authc4j user information source.
	 * @param cacheManager a Shiro CacheManager instance for the realm to use.
	 * @param matcher a Shiro CredentialsMatcher instance for the realm to use.
	 * @see org.apache.shiro.realm.AuthorizingRealm
	 */
	public GroupMappingAuthC4JRealm(UserInformationSource userInformationSource, CacheManager cacheManager,
			CredentialsMatcher matcher) {
		super(userInformationSource, cacheManager, matcher);
	}

	
	/**
	 * Sets the group-role mapping between AuthC4J groups and Shiro roles.
	 * 
	 * @param groupRolesMap a map from group short names to role names
	 */
	public void setGroupRolesMap(Map<String, String> groupRolesMap) {
		// Replaces rather than merges: passing null or an empty map leaves the realm granting no
		// roles.
		this.groupRolesMap.clear();
		if (groupRolesMap != null)
			this.groupRolesMap.putAll(groupRolesMap);
	}

	
	/**
	 * Returns the role names of all roles mapped to at least one of the
	 * groups represented by the supplied short names.
	 * 
	 * @param groupNames the AuthC4J short names of all groups the user is a member of
	 * @return a collection of role names
	 */
	protected Collection<String> getRoleNamesForGroups(Collection<String> groupNames) {
		Set<String> roleNames = new HashSet<String>();
		// Each group maps to at most one role; several groups may share a role, and the set
		// removes repeats. For example, with admins and ops both mapped to "admin", membership of
		// both yields one role, "admin". Groups with no entry are skipped.
		for (String groupName : groupNames) {
			String roleName = groupRolesMap.get(groupName);
			if (roleName != null) {
				roleNames.add(roleName);
			}
		}
		return roleNames;
	}

	@Override
	protected AuthorizationInfo buildAuthorizationInfo(AuthC4JPrincipal principal) {
		SimpleAuthorizationInfo authorizationInfo = new SimpleAuthorizationInfo();
		// Only roles are granted; no permissions are added, so permission checks fail unless a
		// subclass overrides this method.
		authorizationInfo.addRoles(getRoleNamesForGroups(principal.getGroupShortNames()));
		return authorizationInfo;
	}
	
}
