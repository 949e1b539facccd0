package us.zalbelix.david.gradle.site;

import groovy.lang.Closure;

import org.apache.maven.wagon.authentication.AuthenticationInfo;
import org.gradle.api.tasks.SourceSet;

/**
 * The extension that defines the site source set and publication target.
 *
 * The site source set is used in the processSiteResources task, and an additional task is added to the project,
 * buildSite. An additional task, publishSite, is also added. This task requires a configuration to execute.
 *
 * @see SourceSet
 * @see org.apache.maven.wagon.Wagon
 */
public interface SiteExtension
{
    /**
     * Configures a new AuthenticationInfo with the closure and replaces any previous one.
     */
    void authenticationInfo(final Closure closure);

    /**
     * May be left unset. The plugin maps it by convention to the "site" source set.
     */
    SourceSet getSourceSet();
    /**
     * Target repository URL. publishSite reads it as its default url, and the URL's protocol
     * selects the Wagon used.
     */
    String getUrl();
    void setSourceSet(final SourceSet sourceSet);
    void setUrl(final String url);
    AuthenticationInfo getAuthenticationInfo();
    void setAuthenticationInfo(final AuthenticationInfo authenticationInfo);
}
