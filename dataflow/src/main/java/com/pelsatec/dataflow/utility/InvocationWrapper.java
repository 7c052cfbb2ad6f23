/*
 * Describes a method call by its simple name, the qualified name of its return type, its parameter
 * type names and a class name, and tests Spoon invocations against that description at four levels
 * of strictness. isSameInvocation and isSameInvocationWithClass compare the name, the parameter
 * count, each parameter in order and the return type. The other two methods check less. The fields
 * are set once in the constructor and never change, so one wrapper can be tested against many
 * invocations.
 */
package com.pelsatec.dataflow.utility;

import java.util.List;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.reference.CtExecutableReference;

public class InvocationWrapper {
    private final String invSimpleName;
    private final String returnQualifiedName;
    private final List<String> paramsTypeQualifiedNames;
    private final String classQualifiedName;

    public InvocationWrapper(String invSimpleName, String returnQualifiedName,
                             List<String> paramsTypeQualifiedNames,
                             String classQualifiedName) {
        this.invSimpleName = invSimpleName;
        this.returnQualifiedName = returnQualifiedName;
        this.paramsTypeQualifiedNames = paramsTypeQualifiedNames;
        this.classQualifiedName = classQualifiedName;
        }

    /**
     * Parameters are matched by position against the simple names of the executable's parameter
     * types. A wrapper built with ["String", "int"] matches foo(String, int) but not foo(int,
     * String).
     */
    public boolean isSameInvocation(CtInvocation<?> inv) {
        CtExecutableReference<?> exec = inv.getExecutable();

        if (!exec.getSimpleName().equals(invSimpleName)) return false;
        if (exec.getParameters().size() != paramsTypeQualifiedNames.size()) return false;
        for (int i = 0; i < paramsTypeQualifiedNames.size(); i++) {
            if (!exec.getParameters().get(i).getSimpleName().equals(paramsTypeQualifiedNames.get(i)))
                return false;
        }

        // When the executable reference carries no type, the call matches as soon as the name and
        // parameters agree.
        if (exec.getType() == null) return true;
        return exec.getType().getQualifiedName().equals(returnQualifiedName);
    }

    public boolean isSameMethodNameAndClassName(CtInvocation<?> inv) {
        // Compares the printed source text of the target, not its type. For list.add(x) this gives
        // "list.add", so it matches only if the stored class name equals the target expression as
        // written.
        return (inv.getTarget().toString() + "." + inv.getExecutable().getSimpleName())
                .equals(classQualifiedName + "." + invSimpleName);
    }

    public boolean isSameInvocationName(CtInvocation<?> inv) {
        return inv.getExecutable().getSimpleName().equals(invSimpleName);
    }

    public boolean isSameInvocationWithClass(CtInvocation<?> inv) {
        CtExecutableReference<?> exec = inv.getExecutable();

        if (!exec.getSimpleName().equals(invSimpleName)) return false;
        if (exec.getParameters().size() != paramsTypeQualifiedNames.size()) return false;
        // Unlike isSameInvocation, the static type of the call target must have the stored
        // qualified name, and this is checked before the parameter loop.
        if (!inv.getTarget().getType().getQualifiedName().equals(classQualifiedName)) return false;

        for (int i = 0; i < paramsTypeQualifiedNames.size(); i++) {
            if (!exec.getParameters().get(i).getSimpleName().equals(paramsTypeQualifiedNames.get(i)))
                return false;
        }

        if (exec.getType() == null) return true;
        return exec.getType().getQualifiedName().equals(returnQualifiedName);
    }
}
