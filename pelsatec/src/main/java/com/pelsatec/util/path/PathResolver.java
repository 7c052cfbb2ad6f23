/*
 * Makes config paths absolute and normalized, anchoring relative ones at the project path taken
 * when the resolver was made.
 */
package com.pelsatec.util.path;

import com.pelsatec.AnalyzerConfig;
import com.pelsatec.Utils;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Resolves the paths of a config: relative ones against its project path. */
public final class PathResolver {
    @NotNull
    private final String projectPath;

    private PathResolver(final @NotNull String projectPath) {
        this.projectPath = projectPath;
    }

    @NotNull
    public static PathResolver forConfig(final @NotNull AnalyzerConfig config) {
        return new PathResolver(config.projectPath);
    }

    @NotNull
    public String resolveAbsolutePath(final @NotNull String path) {
        // A ~ path counts as rooted though File calls it relative, so ~/src goes under the home
        // directory, not the project.
        return new File(path).isAbsolute() || path.startsWith("~")
                ? Utils.absolutePath(path)
                : Utils.absolutePath(projectPath, path);
    }
}
