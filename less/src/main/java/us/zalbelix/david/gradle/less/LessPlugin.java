/*
 * Adds a lessCompileSite task only once the site plugin is present, whether it was applied before
 * or after this plugin. Through convention mapping, the task's source and destination directories
 * default to values taken from the site extension's source set when they are read. Each
 * PublishSite task is made to depend on the new task.
 */
package us.zalbelix.david.gradle.less;

import java.io.File;
import java.util.concurrent.Callable;

import org.gradle.api.Action;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.internal.ConventionMapping;
import org.gradle.api.internal.IConventionAware;

import us.zalbelix.david.gradle.site.PublishSite;
import us.zalbelix.david.gradle.site.SiteExtension;
import us.zalbelix.david.gradle.site.SitePlugin;

public class LessPlugin implements Plugin<Project> {
  public static final String LESS_COMPILE_SITE_TASK_NAME = "lessCompileSite";

  private Project project;

  @Override
  public void apply(Project project) {
    this.project = project;

    configureSiteExtension();
  }

  private void configureSiteExtension() {
    project.getPlugins().withType(SitePlugin.class, new Action<SitePlugin>() {
      @Override
      public void execute(SitePlugin plugin) {
        LessCompile lessCompileSite = configureSiteTask();

        configureSiteTaskDefaults(lessCompileSite);

        configurePublishSiteDependencies();
      }
    });
  }

  private LessCompile configureSiteTask() {
    LessCompile lessCompileSite = project.getTasks().create(LESS_COMPILE_SITE_TASK_NAME, LessCompile.class);
    lessCompileSite.setDescription("Compiles the site LESS files to CSS.");
    return lessCompileSite;
  }

  private void configureSiteTaskDefaults(LessCompile lessCompileSite) {
    ConventionMapping taskConventionMapping = conventionMapping(lessCompileSite);
    // This is evaluated lazily, so a source set named site yields src/site/less, read from the
    // source set as it stands when the task asks.
    taskConventionMapping.map("sourceDir", new Callable<File>() {
      @Override
      public File call() {
        return project.file(String.format("src/%s/less", site().getSourceSet().getName()));
      }
    });
    taskConventionMapping.map("destinationDir", new Callable<File>() {
      @Override
      public File call() {
        // The css subfolder of that source set's resources output directory.
        return new File(site().getSourceSet().getOutput().getResourcesDir(), "css");
      }
    });
  }

  private void configurePublishSiteDependencies() {
    // withType also applies to PublishSite tasks that are created later.
    project.getTasks().withType(PublishSite.class, new Action<PublishSite>() {
      @Override
      public void execute(PublishSite task) {
        // Depending by name defers the lookup of the task until dependencies are resolved.
        task.dependsOn(LESS_COMPILE_SITE_TASK_NAME);
      }
    });
  }

  private ConventionMapping conventionMapping(Object conventionAware) {
    return ((IConventionAware) conventionAware).getConventionMapping();
  }

  /**
   * getByType throws if no SiteExtension is registered.
   */
  private SiteExtension site() {
    return project.getExtensions().getByType(SiteExtension.class);
  }
}
