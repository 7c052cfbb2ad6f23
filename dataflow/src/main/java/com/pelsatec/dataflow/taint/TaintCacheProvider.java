/*
 * Hands out one taint cache per rule class, shared by every caller in the process and created on
 * first request.
 */
package com.pelsatec.dataflow.taint;

import com.pelsatec.dataflow.taint.cache.TaintCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaintCacheProvider {
    private static final Map<Class<?>, TaintCache> ruleProviders = new ConcurrentHashMap<>();

    private TaintCacheProvider() {
    }

    public static TaintCache getCache(Class<?> ruleClass) {
        // computeIfAbsent on a ConcurrentHashMap is atomic, so concurrent first requests for the
        // same class get the same instance.
        return ruleProviders.computeIfAbsent(ruleClass, k -> new TaintCache());
    }
}
