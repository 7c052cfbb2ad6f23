package com.pelsatec.security;

import java.io.FilePermission;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;

import org.jetbrains.annotations.NotNull;

/** Creates the security manager under which the analyzer core runs over a project. */
public final class SecurityManagerFactory {
    private SecurityManagerFactory() {
    }

    /**
     * @return a security manager that lets the core write and delete files only inside the project directory
     * and allows everything else
     */
    @NotNull
    @SuppressWarnings("removal")
    public static SecurityManager createSecurityManager(final @NotNull String projectPath) {
        final Path projectDirectory = Paths.get(projectPath).toAbsolutePath().normalize();
        return new SecurityManager() {
            @Override
            public void checkPermission(final Permission permission) {
                if (permission instanceof FilePermission && changesFiles(permission.getActions())
                        && !isInside(permission.getName(), projectDirectory)) {
                    throw new SecurityException("Access denied outside the project directory: " + permission);
                }
            }

            @Override
            public void checkPermission(final Permission permission, final Object context) {
                checkPermission(permission);
            }
        };
    }

    private static boolean changesFiles(final @NotNull String actions) {
        return actions.contains("write") || actions.contains("delete");
    }

    private static boolean isInside(final @NotNull String path, final @NotNull Path directory) {
        try {
            return Paths.get(path).toAbsolutePath().normalize().startsWith(directory);
        } catch (InvalidPathException e) {
            return false;
        }
    }
}
