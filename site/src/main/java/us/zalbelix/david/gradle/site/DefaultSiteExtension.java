/*
 * Holds the site settings a build script writes into the site extension: the source set, the
 * target URL and optional credentials. SitePlugin creates it and maps a default for the source
 * set, and PublishSite defaults read the URL and credentials from it when they are requested.
 */
package us.zalbelix.david.gradle.site;

import groovy.lang.Closure;

import org.apache.maven.wagon.authentication.AuthenticationInfo;
import org.gradle.api.tasks.SourceSet;
import org.gradle.util.ConfigureUtil;

/**
 * The default implementation of the site extension.
 */
class DefaultSiteExtension implements SiteExtension
{
    private SourceSet sourceSet;
    private String url;
    private AuthenticationInfo authenticationInfo;

    public DefaultSiteExtension()
    {
    }

    @Override
    public void authenticationInfo(final Closure closure)
    {
        // The closure configures a fresh AuthenticationInfo, so each call replaces earlier
        // credentials instead of merging with them; a closure setting only userName and password
        // yields an object with only those fields set.
        setAuthenticationInfo(ConfigureUtil.configure(closure, new AuthenticationInfo()));
    }

    @Override
    public SourceSet getSourceSet()
    {
        return sourceSet;
    }

    @Override
    public String getUrl()
    {
        return url;
    }

    @Override
    public void setSourceSet(final SourceSet sourceSet)
    {
        this.sourceSet = sourceSet;
    }

    @Override
    public void setUrl(final String url)
    {
        this.url = url;
    }

    @Override
    public AuthenticationInfo getAuthenticationInfo()
    {
        return authenticationInfo;
    }

    @Override
    public void setAuthenticationInfo(final AuthenticationInfo authenticationInfo)
    {
        this.authenticationInfo = authenticationInfo;
    }
}
