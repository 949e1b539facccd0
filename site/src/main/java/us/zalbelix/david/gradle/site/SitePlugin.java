/*
 * Wires site building and publishing into a Gradle project. apply ensures the Java base plugin,
 * registers the site extension, adds a site source set, maps defaults for the extension and for
 * every PublishSite task, then creates the buildSite and publishSite tasks. The defaults are
 * Callables that read the extension when a value is requested, so settings written in the build
 * script after the plugin is applied still take effect.
 */
package us.zalbelix.david.gradle.site;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.maven.wagon.authentication.AuthenticationInfo;
import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.ConventionMapping;
import org.gradle.api.internal.IConventionAware;
import org.gradle.api.plugins.JavaBasePlugin;
import org.gradle.api.plugins.JavaPluginConvention;
import org.gradle.api.tasks.SourceSet;
import org.gradle.api.tasks.SourceSetContainer;

/**
 * The SitePlugin. This plugin adds the necessary project extension and tasks to build and publish a site.
 */
public class SitePlugin implements Plugin<Project>
{
    public static final String SITE_GROUP_NAME = "Site";
    public static final String SITE_EXTENSION_NAME = "site";
    public static final String SITE_SOURCE_SET_NAME = "site";
    public static final String PROCESS_SITE_RESOURCES_TASK_NAME = "processSiteResources";
    public static final String BUILD_SITE_TASK_NAME = "buildSite";
    public static final String PUBLISH_SITE_TASK_NAME = "publishSite";
    private Project project;

    @Override
    public void apply(final Project project)
    {
        this.project = project;

        // The Java base plugin supplies the source set container, the build task and the
        // per-source-set resource task, processSiteResources, that buildSite depends on.
        project.getPlugins().apply(JavaBasePlugin.class);

        // Creating the extension through Gradle yields a convention-aware instance, which
        // conventionMapping relies on.
        project.getExtensions().create(SITE_EXTENSION_NAME, DefaultSiteExtension.class);

        configureSourceSets();
        configureSiteExtensionDefaults();
        configurePublishSiteDefaults();

        configureBuildSite();
        configurePublishSite();
    }

    private void configureSourceSets()
    {
        final JavaPluginConvention pluginConvention =
                project.getConvention().getPlugin(JavaPluginConvention.class);

        final SourceSetContainer sourceSets = pluginConvention.getSourceSets();

        // maybeCreate reuses an existing site source set instead of failing on a duplicate name.
        sourceSets.maybeCreate(SITE_SOURCE_SET_NAME);
    }

    private void configureSiteExtensionDefaults()
    {
        final ConventionMapping extensionConventionMapping = conventionMapping(site());
        // Defaults the extension's sourceSet to the site source set, looked up when the value is
        // read.
        extensionConventionMapping.map("sourceSet", new Callable<SourceSet>()
        {
            @Override
            public SourceSet call()
            {
                final JavaPluginConvention pluginConvention =
                        project.getConvention().getPlugin(JavaPluginConvention.class);
                final SourceSetContainer sourceSets = pluginConvention.getSourceSets();
                return sourceSets.getByName(SITE_SOURCE_SET_NAME);
            }
        });
    }

    private void configurePublishSiteDefaults()
    {
        // withType with an action reaches tasks of this type that already exist and those added
        // later, so every PublishSite task gets these defaults, not just publishSite.
        project.getTasks().withType(PublishSite.class, new Action<PublishSite>() {
            @Override
            public void execute(final PublishSite task) {
                final ConventionMapping taskConventionMapping = SitePlugin.this.conventionMapping(task);
                taskConventionMapping.map("baseDir", new Callable<File>() {
                    @Override
                    public File call() {
                        // Defaults the upload source to the resources output directory of the
                        // extension's source set, where its resource processing writes the site
                        // files.
                        return SitePlugin.this.site().getSourceSet().getOutput().getResourcesDir();
                    }
                });

                taskConventionMapping.map("url", new Callable<String>() {
                    @Override
                    public String call() {
                        return SitePlugin.this.site().getUrl();
                    }
                });

                taskConventionMapping.map("authenticationInfo", new Callable<AuthenticationInfo>() {
                    @Override
                    public AuthenticationInfo call() {
                        return SitePlugin.this.site().getAuthenticationInfo();
                    }
                });
            }
        });
    }

    private void configureBuildSite()
    {
        final Task buildSite = project.getTasks().maybeCreate(BUILD_SITE_TASK_NAME);

        buildSite.setDescription("Builds the site.");
        // The task is named as a string, so it is resolved when the task graph is built.
        buildSite.dependsOn(PROCESS_SITE_RESOURCES_TASK_NAME);

        // Running build therefore also builds the site.
        project.getTasks().getByName(JavaBasePlugin.BUILD_TASK_NAME).dependsOn(BUILD_SITE_TASK_NAME);
    }

    private void configurePublishSite()
    {
        final PublishSite publishSite = project.getTasks().maybeCreate(PUBLISH_SITE_TASK_NAME, PublishSite.class);

        publishSite.setGroup(SITE_GROUP_NAME);
        publishSite.setDescription("Publishes the site.");
        // Depending on buildSite fills the resources directory before it is uploaded.
        publishSite.dependsOn(BUILD_SITE_TASK_NAME);
    }

    private ConventionMapping conventionMapping(final Object conventionAware)
    {
        // The cast succeeds only for objects Gradle created as convention-aware, such as the
        // extension and the tasks here.
        return ((IConventionAware)conventionAware).getConventionMapping();
    }

    private SiteExtension site()
    {
        return project.getExtensions().getByType(SiteExtension.class);
    }
}
