/*
 * For each non-static field of AnalyzerConfig, looks up the prefixed field name through the
 * supplied lookup, parses the string into the field's type and sets it on a config from
 * blankConfig. An absent parameter leaves its field as blankConfig set it, and a bad value becomes
 * a PelsaTecException naming the parameter. Subclasses choose which fields are read by overriding
 * isConverted.
 */
package com.pelsatec;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Converts the task parameters ({@code -P} or {@code -D} properties named by {@link #addPrefix(String)} and an
 * {@link AnalyzerConfig} field name, such as {@code pelsatec.outputFile}) into an {@link AnalyzerConfig}.
 * Lists and sets are given comma-separated.
 */
public class TaskParameterConverter {
    private static final String PARAMETER_PREFIX = "pelsatec.";
    private static final String LIST_SEPARATOR = ",";

    /**
     * Maps a full parameter name to its raw string; null means the parameter is not given.
     */
    @NotNull
    private final Function<String, String> taskParameters;

    public TaskParameterConverter(final @NotNull Function<String, String> taskParameters) {
        this.taskParameters = taskParameters;
    }

    @NotNull
    public static String addPrefix(final @NotNull String fieldName) {
        return PARAMETER_PREFIX + fieldName;
    }

    /** @return whether the parameter of this {@link AnalyzerConfig} field is read */
    protected boolean isConverted(final @NotNull Field field) {
        return true;
    }

    @NotNull
    public AnalyzerConfig convert() {
        final AnalyzerConfig config = AnalyzerConfig.blankConfig();
        for (final Field field : AnalyzerConfig.getNonStaticFields(AnalyzerConfig.class)) {
            final String value = isConverted(field) ? taskParameters.apply(addPrefix(field.getName())) : null;
            if (value == null) {
                continue;
            }
            // NumberFormatException and the error of Enum.valueOf are both
            // IllegalArgumentException, so a value such as timeout=soon ends in the
            // PelsaTecException below.
            try {
                field.setAccessible(true);
                field.set(config, convertValue(field, value));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new PelsaTecException("Invalid value of " + addPrefix(field.getName()) + ": " + value, e);
            }
        }
        return config;
    }

    @NotNull
    private static Object convertValue(final @NotNull Field field, final @NotNull String value) {
        final Class<?> type = field.getType();
        // Only fields declared exactly as List or Set are split; every other type is parsed whole
        // after trimming.
        if (type != List.class && type != Set.class) {
            return convertValue(type, value.trim());
        }
        // The element type is the field's first type argument, e.g. WarningGroup for
        // Set<WarningGroup>, so the field must be declared with one.
        final Class<?> elementType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        // Example: " a, ,b" splits into " a", " " and "b", which are trimmed, and the empty one is
        // dropped, giving [a, b].
        final List<Object> elements = Arrays.stream(value.split(LIST_SEPARATOR))
                .map(String::trim)
                .filter(element -> !element.isEmpty())
                .map(element -> convertValue(elementType, element))
                .collect(Collectors.toList());
        return type == List.class ? elements : elements.stream().collect(Collectors.toSet());
    }

    @NotNull
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convertValue(final @NotNull Class<?> type, final @NotNull String value) {
        if (type == Boolean.class) {
            return Boolean.parseBoolean(value);
        }
        if (type == Integer.class) {
            return Integer.parseInt(value);
        }
        // Enum names are matched upper-cased, so owasp gives OWASP; an unknown name throws
        // IllegalArgumentException.
        if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, value.toUpperCase());
        }
        // Other types get the string itself; a field that cannot hold a String makes field.set
        // throw, which is reported as an invalid value.
        return value;
    }
}
