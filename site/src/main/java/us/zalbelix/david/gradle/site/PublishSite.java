/*
 * Uploads every readable file under a base directory to a remote site through a Maven Wagon
 * obtained from a Plexus container. The run action builds a Repository from the URL, gets or
 * creates the container, looks up a Wagon for the URL's protocol, connects with or without
 * credentials, then puts each file at its path relative to the base directory. Nested finally
 * blocks disconnect the Wagon after the uploads and then dispose the container only if this task
 * created it. Lookup, connection and transfer failures are rethrown as TaskExecutionException.
 */
package us.zalbelix.david.gradle.site;

import groovy.lang.Closure;

import java.io.File;

import org.apache.maven.wagon.ConnectionException;
import org.apache.maven.wagon.ResourceDoesNotExistException;
import org.apache.maven.wagon.TransferFailedException;
import org.apache.maven.wagon.Wagon;
import org.apache.maven.wagon.authentication.AuthenticationException;
import org.apache.maven.wagon.authentication.AuthenticationInfo;
import org.apache.maven.wagon.authorization.AuthorizationException;
import org.apache.maven.wagon.repository.Repository;
import org.codehaus.plexus.DefaultPlexusContainer;
import org.codehaus.plexus.PlexusContainer;
import org.codehaus.plexus.PlexusContainerException;
import org.codehaus.plexus.component.repository.exception.ComponentLookupException;
import org.codehaus.plexus.context.Context;
import org.codehaus.plexus.context.ContextException;
import org.gradle.api.DefaultTask;
import org.gradle.api.logging.Logger;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.InputDirectory;
import org.gradle.api.tasks.Optional;
import org.gradle.api.tasks.SkipWhenEmpty;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.TaskExecutionException;
import org.gradle.util.ConfigureUtil;

/**
 * Publishes the site.
 */
public class PublishSite extends DefaultTask
{
    /**
     * Context key that tags containers this task creates with its class name, which
     * disposeIfCreated checks before disposing.
     */
    private static final String CTX_CREATOR = "creator";
    private Logger logger = getLogger();
    private File baseDir;
    private String url;
    private AuthenticationInfo authenticationInfo;
    private PlexusContainer plexusContainer;

    @TaskAction
    void run()
    {
        final Repository repository = new Repository("site", getUrl());

        // A container injected through setPlexusContainer is reused as it is. Otherwise a new one
        // is created, started and tagged so it can be disposed of afterwards.
        final PlexusContainer plexusContainer = acquirePlexusContainer();
        try
        {
            final Wagon wagon = lookupWagonForRepository(plexusContainer, repository);
            // Connecting happens outside the inner try, so a failed connection skips the
            // disconnect but still reaches container disposal.
            connectWagonToRepository(wagon, repository);
            try
            {
                for (final File file : Utils.recurseAllReadableFiles(getBaseDir()))
                {
                    // The first failing upload ends the loop with an exception, and the remaining
                    // files are not attempted.
                    uploadFile(wagon, file);
                }

                logger.info("All files uploaded.");
            }
            finally
            {
                disconnectWagonFromRepository(wagon);
            }
        }
        finally
        {
            disposeIfCreated(plexusContainer);
        }
    }

    public void authenticationInfo(final Closure closure)
    {
        // Replaces any earlier credentials with a fresh AuthenticationInfo configured by the
        // closure.
        setAuthenticationInfo(ConfigureUtil.configure(closure, new AuthenticationInfo()));
    }

    /**
     * With SkipWhenEmpty, Gradle skips the task when this directory contains no files.
     */
    @InputDirectory
    @SkipWhenEmpty
    public File getBaseDir()
    {
        return baseDir;
    }

    public void setBaseDir(final Object basePath)
    {
        // Resolved through the project, so a relative string or File is taken against the project
        // directory.
        this.baseDir = getProject().file(basePath);
    }

    @Input
    public String getUrl()
    {
        return url;
    }

    public void setUrl(final String url)
    {
        this.url = url;
    }

    /**
     * Optional, because a null value makes connectWagonToRepository use the connect call without
     * credentials.
     */
    @Input
    @Optional
    public AuthenticationInfo getAuthenticationInfo()
    {
        return authenticationInfo;
    }

    public void setAuthenticationInfo(final AuthenticationInfo authenticationInfo)
    {
        this.authenticationInfo = authenticationInfo;
    }

    /**
     * A container set here is used as is and, unless its context carries this task's creator tag,
     * is not disposed.
     */
    void setPlexusContainer(final PlexusContainer plexusContainer)
    {
        this.plexusContainer = plexusContainer;
    }

    private PlexusContainer acquirePlexusContainer()
    {
        if (plexusContainer != null)
        {
            return plexusContainer;
        }

        final PlexusContainer plexusContainer = new DefaultPlexusContainer();

        // The tag lets disposeIfCreated recognise this container as one the task owns.
        plexusContainer.addContextValue(CTX_CREATOR, getClass().getName());

        try
        {
            plexusContainer.initialize();
            plexusContainer.start();
        }
        catch (final PlexusContainerException e)
        {
            throw new TaskExecutionException(this, e);
        }

        return plexusContainer;
    }

    private void disposeIfCreated(final PlexusContainer plexusContainer)
    {
        if (plexusContainer == null)
        {
            return;
        }

        final Context context = plexusContainer.getContext();
        if (context == null)
        {
            return;
        }

        try
        {
            // Disposes only when the creator tag matches this class name, so an injected container
            // without the tag is left running.
            if (context.contains(CTX_CREATOR))
            {
                if (getClass().getName().equals(context.get(CTX_CREATOR)))
                {
                    plexusContainer.dispose();
                }
            }
        }
        catch (final ContextException e)
        {
            // Not fatal, just ignore it.
        }
    }

    private Wagon lookupWagonForRepository(final PlexusContainer plexusContainer, final Repository repository)
    {
        try
        {
            // Looks up the Wagon by its role with the protocol as hint; when no Wagon for that
            // protocol is available, the lookup exception fails the task.
            final Wagon wagon = (Wagon)plexusContainer.lookup(Wagon.ROLE, repository.getProtocol());

            // Fresh logging listeners on each Wagon route its session and transfer events to the
            // log.
            wagon.addSessionListener(new LoggingSessionListener());
            wagon.addTransferListener(new LoggingTransferListener());

            return wagon;
        }
        catch (final ComponentLookupException e)
        {
            throw new TaskExecutionException(this, e);
        }
    }

    private void connectWagonToRepository(final Wagon wagon, final Repository repository)
    {
        try
        {
            if (getAuthenticationInfo() != null)
            {
                wagon.connect(repository, getAuthenticationInfo());
            }
            else
            {
                wagon.connect(repository);
            }
        }
        catch (final AuthenticationException e)
        {
            throw new TaskExecutionException(this, e);
        }
        catch (final ConnectionException e)
        {
            throw new TaskExecutionException(this, e);
        }
    }

    private void disconnectWagonFromRepository(final Wagon wagon)
    {
        try
        {
            wagon.disconnect();
        }
        catch (final ConnectionException ce)
        {
            // Logged rather than thrown, since this runs in a finally block where a new exception
            // would hide an upload failure.
            logger.warn("Error while disconnecting from {}", getUrl(), ce);
        }
    }

    private void uploadFile(final Wagon wagon, final File file)
    {
        // The remote destination mirrors the local layout: with base directory /work/site and file
        // /work/site/css/main.css the path is css/main.css.
        final String relPath = Utils.relativePath(getBaseDir(), file);
        logger.info("Uploading {}", relPath);

        try
        {
            wagon.put(file, relPath);
        }
        catch (final TransferFailedException e)
        {
            throw new TaskExecutionException(this, e);
        }
        catch (final ResourceDoesNotExistException e)
        {
            throw new TaskExecutionException(this, e);
        }
        catch (final AuthorizationException e)
        {
            throw new TaskExecutionException(this, e);
        }
    }
}
