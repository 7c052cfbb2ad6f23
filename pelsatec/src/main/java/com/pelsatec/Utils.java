package com.pelsatec;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public final class Utils {
    private static final String HOME_PREFIX = "~";

    private Utils() {
    }

    /** Joins the parts into one absolute, normalized path; a leading {@code ~} stands for the user's home. */
    @NotNull
    public static String absolutePath(final @NotNull String first, final @NotNull String... more) {
        final String expanded = first.equals(HOME_PREFIX) || first.startsWith(HOME_PREFIX + "/") || first.startsWith(HOME_PREFIX + "\\")
                ? System.getProperty("user.home") + first.substring(HOME_PREFIX.length())
                : first;
        return Paths.get(expanded, more).toAbsolutePath().normalize().toString();
    }

    @NotNull
    public static File absolutePath(final @NotNull File file) {
        return new File(absolutePath(file.getPath()));
    }

    @NotNull
    public static String joinPath(final @NotNull String first, final @NotNull String... more) {
        return Paths.get(first, more).toString();
    }

    /** Uses forward slashes and folds repeated separators, keeping a trailing one. */
    @NotNull
    public static String normalizePath(final @NotNull String path) {
        return path.replace('\\', '/').replaceAll("/+", "/");
    }

    public static void createDirectoriesToFile(final @NotNull File file) {
        final File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new PelsaTecException("Unable to create directory: " + parent);
        }
    }

    /**
     * @return the path relative to the project when it lies inside it (an absolute path taken as it is, a relative one
     * against the project), otherwise the path unchanged
     */
    @NotNull
    public static String getProjectRelativePath(final @NotNull String path, final @NotNull String projectPath) {
        final Path project = Paths.get(absolutePath(projectPath));
        final Path absolute = project.resolve(path).normalize();
        return absolute.startsWith(project) ? project.relativize(absolute).toString() : path;
    }

    /** @return true if {@code path} is {@code root} or lies below it (relative paths resolved against the working directory) */
    public static boolean isRelative(final @NotNull String path, final @NotNull String root) {
        return isRelative(path, root, true);
    }

    public static boolean isRelative(final @NotNull String path, final @NotNull String root, final boolean calcAbsolutePaths) {
        if (calcAbsolutePaths) {
            return Paths.get(absolutePath(path)).startsWith(Paths.get(absolutePath(root)));
        }
        return Paths.get(path).normalize().startsWith(Paths.get(root).normalize());
    }

    public static int getRecommendedThreadsCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
