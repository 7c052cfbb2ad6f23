/*
 * Keeps one service instance per class key in a static concurrent map that the whole process
 * shares. Registering again under the same class replaces the earlier instance.
 */
package com.pelsatec.dataflow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Services that the library's caller registers for it, such as the
 * {@link com.pelsatec.dataflow.utility.ErrorHandler}.
 */
public final class DataFlowLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private DataFlowLocator() {
    }

    public static <T> void register(@NotNull Class<T> type, @NotNull T service) {
        services.put(type, service);
    }

    @Nullable
    public static <T> T get(@NotNull Class<T> type) {
        // Returns null when nothing is registered under the type; the cast checks the stored
        // instance against it.
        return type.cast(services.get(type));
    }
}
