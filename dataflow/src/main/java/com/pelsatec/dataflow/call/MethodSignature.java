/*
 * Identifies a method or constructor by its declaring type's qualified name, that type's simple
 * name, the method's simple name, and the simple names of its parameter types. It can be built
 * from a declaration or from a call site, so both map to the same call-graph vertex. Equality and
 * hashing use all four fields. Constructors are named "<init>" in Spoon on both sides, so
 * constructor calls also meet their declarations.
 */
package com.pelsatec.dataflow.call;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import spoon.reflect.code.CtAbstractInvocation;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtParameter;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtExecutableReference;
import spoon.reflect.reference.CtTypeReference;

public class MethodSignature {

    private final String qualifiedName;
    private final String clazz;
    private final String simpleName;
    /**
     * Holds simple names only, so types with the same simple name in different packages are
     * indistinguishable.
     */
    private final List<String> parameters;

    private MethodSignature(String qualifiedName, String clazz, String simpleName, List<String> parameters) {
        this.qualifiedName = qualifiedName;
        this.clazz = clazz;
        this.simpleName = simpleName;
        this.parameters = parameters;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public String getClazz() {
        return clazz;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public List<String> getParameters() {
        return parameters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MethodSignature that = (MethodSignature) o;
        return Objects.equals(qualifiedName, that.qualifiedName) && Objects.equals(clazz, that.clazz) && Objects.equals(simpleName, that.simpleName) && Objects.equals(parameters, that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifiedName, clazz, simpleName, parameters);
    }

    @Override
    public String toString() {
        // Builds a short label of the form Clazz.name(initials); for example bar(String, int) in
        // Foo gives "Foo.bar(SI)". This text is what rendered graphs show for each vertex.
        return clazz + "." + simpleName + "(" + parameters.stream().map(x -> x.substring(0, 1).toUpperCase()).collect(Collectors.joining()) + ")";
    }

    public static MethodSignature of(CtAbstractInvocation<?> invocation) {
        CtExecutableReference<?> executable = invocation.getExecutable();
        // A reference without a declaring type cannot be keyed, so null is returned.
        if (executable.getDeclaringType() != null) {
            CtTypeReference<?> dType = executable.getDeclaringType();
            List<String> parameters = new ArrayList<>();
            for (CtTypeReference<?> parameter : executable.getParameters()) {
                // Null parameter references are dropped, so such a signature can list fewer
                // parameters than the call has arguments.
                if (parameter != null) {
                    parameters.add(parameter.getSimpleName());
                }
            }
            return new MethodSignature(dType.getQualifiedName(), dType.getSimpleName(), executable.getSimpleName(), parameters);
        }
        return null;
    }

    public static MethodSignature of(CtExecutable<?> executable) {
        // The nearest enclosing type is used; for a method of a nested class this is the nested
        // type, whose qualified name carries the '$' form that CallGraph splits on.
        CtType<?> type = executable.getParent(CtType.class);
        if (type != null) {
            List<String> parameters = new ArrayList<>();
            for (CtParameter<?> parameter : executable.getParameters()) {
                // Parameters with no resolved type are skipped, matching the null-skipping done
                // for invocations.
                if (parameter.getType() != null) {
                    parameters.add(parameter.getType().getSimpleName());
                }
            }
            return new MethodSignature(type.getQualifiedName(), type.getSimpleName(), executable.getSimpleName(), parameters);
        }
        return null;
    }

}
