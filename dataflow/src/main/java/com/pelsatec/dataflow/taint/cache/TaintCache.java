/*
 * Hands out one TaintMethodCache per method signature, creating it on first request in a
 * concurrent map so that every caller asking about the same signature shares the same instance;
 * executables without a signature get null.
 */
package com.pelsatec.dataflow.taint.cache;

import com.pelsatec.dataflow.call.MethodSignature;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.declaration.CtExecutable;

public class TaintCache {
    private final Map<MethodSignature, TaintMethodCache> methodCacheMap = new ConcurrentHashMap<>();

    @Nullable
    public TaintMethodCache getMethodCache(CtExecutable<?> executable) {
        MethodSignature signature = MethodSignature.of(executable);
        if (signature == null) {
            return null;
        }
        return methodCacheMap.computeIfAbsent(signature, s -> new TaintMethodCache());
    }
}
