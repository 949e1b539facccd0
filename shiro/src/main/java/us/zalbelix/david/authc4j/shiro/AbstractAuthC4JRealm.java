package us.zalbelix.david.authc4j.shiro;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.authc.credential.HashingPasswordService;
import org.apache.shiro.authc.credential.PasswordMatcher;
import org.apache.shiro.authc.credential.PasswordService;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.crypto.hash.Hash;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.ByteSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.zalbelix.david.authc4j.api.Password;
import us.zalbelix.david.authc4j.api.UserInformation;
import us.zalbelix.david.authc4j.api.UserInformationSource;

/**
 * An abstract base class for AuthC4J Realms, providing user
 * authentication against an underlying {@link UserInformationSource}.
 * <p>
 * Extenders must define the
 * {@link #buildAuthorizationInfo(AuthC4JPrincipal principal)} method,
 * which processes an {@link AuthC4JPrincipal}, for example by using group
 * names to look up application-specific roles using
 * {@link AuthC4JPrincipal#getGroupShortNames()}.
 */
public abstract class AbstractAuthC4JRealm extends AuthorizingRealm {
	
	private static final Logger log = LoggerFactory.getLogger(AbstractAuthC4JRealm.class);
	private UserInformationSource userInformationSource;

	/**
	 * Constructor for AbstractAuthC4JRealm, which initialises the object
	 * but does not set the UserInformationSource.
	 * 
	 * <p>You will need to provide a user information source through the
	 * {@link AbstractAuthC4JRealm} setter or the
	 * {@link AbstractAuthC4JRealm#AbstractAuthC4JRealm(UserInformationSource) appropriate constructor}
	 * before any auth requests are made.
	 */
	public AbstractAuthC4JRealm() {
		// Null cache manager and matcher are passed to AuthorizingRealm, which then falls back to
		// its own defaults.
		this(null, null, null);
	}
	
	/**
	 * Constructor for AbstractAuthC4JRealm, allowing the user information
	 * source to be specified.
	 * 
	 * @param userInformationSource authc4j user information source.
	 */
	public AbstractAuthC4JRealm(UserInformationSource userInformationSource) {
		this(userInformationSource, null, null);
	}
	
	
	public AbstractAuthC4JRealm(UserInformationSource userInformationSource, CacheManager cacheManager) {
		this(userInformationSource, cacheManager, null);
	}
	
	
	public AbstractAuthC4JRealm(UserInformationSource userInformationSource, CredentialsMatcher matcher) {
		this(userInformationSource, null, matcher);
	}

	
	
	public AbstractAuthC4JRealm(UserInformationSource userInformationSource, CacheManager cacheManager,
			CredentialsMatcher matcher) {
		super(cacheManager, matcher);
		this.userInformationSource = userInformationSource;
	}

	
	/**
	 * @return the user information source
	 */
	public UserInformationSource getUserInformationSource() {
		return userInformationSource;
	}

	/**
	 * Sets the {@link UserInformationSource}.
	 * @param userInformationSource the AuthC4J userInformationSource
	 */
	public void setUserInformationSource(UserInformationSource userInformationSource) {
		this.userInformationSource = userInformationSource;
	}


	/**
	 * Final so subclasses cannot bypass the source; they customise only authorization through
	 * buildAuthorizationInfo.
	 */
	@Override
	protected final AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authToken)
			throws AuthenticationException {
		AuthenticationInfo authenticationInfo = null;

		// We only care about username/password tokens; we defer everything
		// else to others in the chain.
		if (!(authToken instanceof UsernamePasswordToken))
			return null;

		UsernamePasswordToken token = (UsernamePasswordToken) authToken;
		String username = token.getUsername();
		// Password is built from the token's char array before authentication; the token itself is
		// not cleared here, so buildAuthenticationInfo can still read the password afterwards.
		Password password = new Password(token.getPassword());

		log.debug("Attempting login for user {}", username);
		// A null userInformationSource fails here with a NullPointerException, so a source must be
		// set before the first login. A null result means the source rejected the credentials.
		UserInformation userInformation = userInformationSource.authenticate(username, password);

		// On a failed login this returns null, which Shiro treats as no account found for this
		// realm, rather than throwing.
		if (userInformation == null) {
			log.debug("Failed login for user {}", username);
		} else {
			Object principal = new AuthC4JPrincipal(userInformation);
			// The source has already checked the password, so the info built here echoes the
			// token's own credentials; the configured matcher then compares the token with them
			// and should pass.
			authenticationInfo = buildAuthenticationInfo(token, principal);
			log.debug("Successful login for user {}", username);
		}
		return authenticationInfo;
	}
	
	
	// When the matcher uses a hashing password service, store hashed
	// credentials so that the matcher can compare them with the token.
	private AuthenticationInfo buildAuthenticationInfo(UsernamePasswordToken token, Object principal) {
		// With a hashing service the credentials are a salted hash of the submitted password, so
		// PasswordMatcher can verify it against the plain token. Without one, the raw token
		// credentials suit simple equality matchers.
		HashingPasswordService hashService = getHashService();
		if (hashService != null) {
			Hash hash = hashService.hashPassword(token.getPassword());
			ByteSource salt = hash.getSalt();
			return new SimpleAuthenticationInfo(principal, hash, salt, getName());
		}
		else {
			Object credentials = token.getCredentials();
			return new SimpleAuthenticationInfo(principal, credentials, getName());
		}
	}

	
	@Override
	protected final AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
		// Only principals created by this family of realms are handled; with no AuthC4JPrincipal
		// present, null grants no roles or permissions.
		AuthC4JPrincipal principal = principals.oneByType(AuthC4JPrincipal.class);
		if (principal != null) {
			return buildAuthorizationInfo(principal);
		}
		return null;
	}
	
	protected abstract AuthorizationInfo buildAuthorizationInfo(AuthC4JPrincipal principal);

	
	/**
	 * Returns null unless the matcher is a PasswordMatcher whose service hashes, for example the
	 * default DefaultPasswordService.
	 */
	private HashingPasswordService getHashService() {
		CredentialsMatcher matcher = getCredentialsMatcher();
		if (matcher instanceof PasswordMatcher) {
			PasswordMatcher passwordMatcher = (PasswordMatcher) matcher;
			PasswordService passwordService = passwordMatcher.getPasswordService();
			if (passwordService instanceof HashingPasswordService) {
				return (HashingPasswordService) passwordService;
			}
		}
		return null;
	}
	
}
