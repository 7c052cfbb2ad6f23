package com.pelsatec.dataflow.defuse;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtArrayWrite;
import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtLambda;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtOperatorAssignment;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.code.CtVariableWrite;
import spoon.reflect.declaration.CtClass;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtVariable;
import spoon.reflect.path.CtRole;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.CtScanner;

/**
 * Collects the {@link NodeVariables} of one control-flow node's statement: the local variables and parameters
 * it reads, writes and declares. Bodies of lambdas and of anonymous classes are not part of the node.
 */
public class DefUseScanner extends CtScanner {
    /**
     * Declarations of the references met so far in the executable. A local variable is put here where it is
     * declared, so a later variable of the same name and type replaces it (the walker reaches a declaration
     * before its usages).
     */
    private final Map<CtVariableReference<?>, CtVariable<?>> referenceCtVariableMap;
    private final NodeVariables result = new NodeVariables();

    public DefUseScanner(Map<CtVariableReference<?>, CtVariable<?>> referenceCtVariableMap) {
        this.referenceCtVariableMap = referenceCtVariableMap;
    }

    public NodeVariables getResult() {
        return result;
    }

    @Override
    public <T> void visitCtLocalVariable(CtLocalVariable<T> localVariable) {
        referenceCtVariableMap.put(localVariable.getReference(), localVariable);
        result.addInitialize(localVariable);
        result.addDefaultExpression(localVariable, localVariable.getDefaultExpression());
        super.visitCtLocalVariable(localVariable);
    }

    @Override
    public <T> void visitCtVariableRead(CtVariableRead<T> variableRead) {
        CtVariable<?> variable = findVariable(variableRead);
        if (variable != null) {
            // the array or object whose element or field is written: accessed, but its value goes nowhere
            CtElement parent = variableRead.getParent();
            if (variableRead.getRoleInParent() == CtRole.TARGET
                    && (parent instanceof CtArrayWrite || parent instanceof CtFieldWrite)) {
                result.addNonImpactRead(variable);
            } else {
                result.addRead(variable);
            }
        }
        super.visitCtVariableRead(variableRead);
    }

    @Override
    public <T> void visitCtVariableWrite(CtVariableWrite<T> variableWrite) {
        CtVariable<?> variable = findVariable(variableWrite);
        if (variable != null) {
            CtElement parent = variableWrite.getParent();
            result.addWrite(variable);
            if (parent instanceof CtOperatorAssignment || parent instanceof CtUnaryOperator) {
                // x += e, x++: the old value is read too, and the new one is the whole expression
                result.addRead(variable);
                result.addDefaultExpression(variable, parent);
            } else if (parent instanceof CtAssignment) {
                result.addDefaultExpression(variable, ((CtAssignment<?, ?>) parent).getAssignment());
            }
        }
        super.visitCtVariableWrite(variableWrite);
    }

    @Override
    public <T> void visitCtLambda(CtLambda<T> lambda) {
    }

    @Override
    public <T> void visitCtClass(CtClass<T> ctClass) {
    }

    @Nullable
    private CtVariable<?> findVariable(CtVariableAccess<?> access) {
        return referenceCtVariableMap.computeIfAbsent(access.getVariable(), CtVariableReference::getDeclaration);
    }
}
