/*
 * Command-line sign-in through the realms that a Shiro INI file sets up. The program first asks
 * each AuthC4J realm whether its user information source is available, and it stops at the first
 * one that is not. It then signs in with the given name and password and prints the principal's
 * names and groups. Last, it checks each extra argument as a role.
 */
package us.zalbelix.david.authc4j.example;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.env.BasicIniEnvironment;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.Subject;

import us.zalbelix.david.authc4j.shiro.AbstractAuthC4JRealm;
import us.zalbelix.david.authc4j.shiro.AuthC4JPrincipal;

/**
 * Signs a user in through the realm that a Shiro INI file configures.
 * <p>
 * Arguments: the INI file, the user name, the password, then any role names to check.
 */
public class Login {
	public static void main(String[] args) {
		// The INI must produce a RealmSecurityManager, or the cast throws ClassCastException. At
		// least three arguments are needed, or the array reads throw.
		RealmSecurityManager securityManager =
				(RealmSecurityManager) new BasicIniEnvironment(args[0]).getSecurityManager();

		// Realms of other kinds are skipped without any check.
		for (Realm realm : securityManager.getRealms()) {
			if (realm instanceof AbstractAuthC4JRealm) {
				boolean available = ((AbstractAuthC4JRealm) realm).getUserInformationSource().isAvailable();
				System.out.println("User information source available: " + available);
				if (!available) {
					return;
				}
			}
		}

		// The subject is bound directly to this security manager, with no thread or static setup.
		Subject subject = new Subject.Builder(securityManager).buildSubject();
		try {
			subject.login(new UsernamePasswordToken(args[1], args[2]));
		} catch (AuthenticationException ex) {
			System.out.println("Sign-in failed for " + args[1]);
			return;
		}

		// Depends on the realm having added an AuthC4JPrincipal to the principals.
		AuthC4JPrincipal principal = subject.getPrincipals().oneByType(AuthC4JPrincipal.class);
		System.out.println("Short name: " + principal.getShortName());
		System.out.println("Long name: " + principal.getLongName());
		System.out.println("Groups: " + principal.getGroupShortNames());
		// Arguments from index 3 onward are role names.
		for (int i = 3; i < args.length; i++) {
			System.out.println("Role " + args[i] + ": " + subject.hasRole(args[i]));
		}
	}
}
