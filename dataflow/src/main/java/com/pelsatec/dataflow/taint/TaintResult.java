/*
 * Collects the outcome of one taint scan: the sources that were found, the flags raised along the
 * path, and the path itself. A result counts as tainted once it has at least one source. The path
 * stays null until setPath is called, and getSources returns the live list rather than a copy.
 */
package com.pelsatec.dataflow.taint;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import spoon.reflect.declaration.CtExecutable;

public class TaintResult {
    private final EnumSet<TaintFlag> flags = EnumSet.noneOf(TaintFlag.class);
    private final List<TaintSource> sources = new LinkedList<>();
    private TaintPath<CtExecutable<?>> path;

    public void addSource(TaintSource src) {
        sources.add(src);
    }

    public boolean isTainted() {
        return !sources.isEmpty();
    }

    public List<TaintSource> getSources() {
        return sources;
    }

    public boolean hasFlag(TaintFlag flag) {
        return flags.contains(flag);
    }

    public void addFlag(TaintFlag flag) {
        flags.add(flag);
    }

    public TaintPath<CtExecutable<?>> getPath() {
        return path;
    }

    public void setPath(TaintPath<CtExecutable<?>> path) {
        this.path = path;
    }
}
