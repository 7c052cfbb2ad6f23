package com.pelsatec.dataflow.traversal;

import com.pelsatec.dataflow.graph.GraphUtils;
import com.pelsatec.dataflow.graph.IGraphModel;
import com.pelsatec.dataflow.utility.InvocationWrapper;

import fr.inria.controlflow.BranchKind;
import fr.inria.controlflow.ControlFlowGraph;
import fr.inria.controlflow.ControlFlowNode;
import fr.inria.controlflow.NotFoundException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtCatchVariable;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldWrite;
import spoon.reflect.code.CtIf;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtStatement;
import spoon.reflect.code.CtSuperAccess;
import spoon.reflect.code.CtThisAccess;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtExecutable;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.reference.CtVariableReference;

public class CFGMethodInvocationChecker {
    private final IGraphModel graphModel;
    private final List<InvocationWrapper> invocationWrappers;
    private final List<InvocationWrapper> invocationsObjectsPass;

    public CFGMethodInvocationChecker(IGraphModel graphModel, List<InvocationWrapper> invocationWrappers, List<InvocationWrapper> invWhereObjectPass) {
        this.graphModel = graphModel;
        this.invocationWrappers = invocationWrappers;
        this.invocationsObjectsPass = invWhereObjectPass;
    }

    public boolean methodCallsFromAllControlFlowPaths(CtMethod<?> method, CtStatement initStatement, CtVariableReference<?> initElem) {
        ControlFlowGraph graph = graphModel.getControlGraph(method);
        if (graph == null) {
            return true;//if we don't have control graph we don't have any body in the method.
        }
        ControlFlowNode node;
        try {
            node = graph.findNode(initStatement);
        } catch (NotFoundException e) {
            //We assume that the target call is from a lambda expression.
            return true;
        }
        Set<CtVariableReference<?>> refsToTargetObject = new HashSet<>();
        refsToTargetObject.add(initElem);
        // Workaround: exception Handler problem.
        // In Spoon exception handler has cycle.
        // That's why if we had catch clause in the traverse method we would have infinite iteration because of looping.
        // So, we need to select first operator which is not exception handler.
        List<ControlFlowNode> nextNodes = node.next();
        ControlFlowNode nextNode = nextNodes.size() == 1 ? nextNodes.get(0) : nextNodes.stream().filter(n -> n.getStatement() != null && !(n.getStatement() instanceof CtCatchVariable)).findFirst().orElse(null);
        if (nextNode == null) {
            //We don't have any statements in the body of method
            return true;
        }
        EnumSet<TraverseState> result = traverseLinearControlFlowPath(nextNode, new HashSet<>(), refsToTargetObject);
        if (result.contains(TraverseState.NO_CLOSE)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Method for traverse linear control flow path. If during the traversal we face the binary Operator:  == null or != null.
     * We change path of traverse depending on branch of condition. Then we continue the traverse from the not null branch.
     * If the target element was passed as a parameter we trace the value inside the invocation, poses it to the target method and continue traverse of the linear path.
     *
     * @param startNode          - start node from which we begin traverse.
     * @param visitedNodes       - visited nodes. We need to avoid infinite loop because of cycle in control flow.
     * @param refsToTargetObject - set of references to target object.
     * @return - Returns the state result of the traverse. {CLOSE, NO_CLOSE}
     * CLOSE - it means that we have or must close the object.
     * NO_CLOSE - we don't find any closes of target object.
     */
    private EnumSet<TraverseState> traverseLinearControlFlowPath(ControlFlowNode startNode, Set<ControlFlowNode> visitedNodes, Set<CtVariableReference<?>> refsToTargetObject) {
        EnumSet<TraverseState> result = EnumSet.noneOf(TraverseState.class);
        Deque<ControlFlowNode> nextNodes = new ArrayDeque<>();
        nextNodes.add(startNode);
        while (!nextNodes.isEmpty()) {
            ControlFlowNode currentNode = nextNodes.pop();
            CtElement currentStatement = currentNode.getStatement();
            if (visitedNodes.contains(currentNode)) {
                continue;
            }
            if (currentNode.getKind() == BranchKind.EXIT) {
                if (!result.contains(TraverseState.CLOSE)) { // anomaly case when we have exit branch of same statement which has a close invocation
                    result.add(TraverseState.NO_CLOSE);
                }
                return result;// finish traverse if we are at the end of the traversal.
            }
            if (currentStatement instanceof CtBinaryOperator && currentStatement.getParent() instanceof CtIf) {
                CtBinaryOperator<?> binaryOp = (CtBinaryOperator<?>) currentStatement;
                ControlFlowNode nextNode = getNonNullBranch(binaryOp, refsToTargetObject, currentNode);
                if (nextNode != null) {
                    result.addAll(traverseLinearControlFlowPath(nextNode, visitedNodes, new HashSet<>(refsToTargetObject)));
                    return result;
                }
            } else if (currentStatement instanceof CtInvocation<?>) {
                CtInvocation<?> invocation = (CtInvocation<?>) currentStatement;
                if (isExitMethod(invocation)) {
                    result.add(TraverseState.CLOSE);
                    return result;
                }
                if (invocation.getTarget() instanceof CtVariableAccess && refsToTargetObject.contains(getVariableFromExpression(invocation.getTarget()))) {
                    TraverseState invResult = handleInvocationOnObject(invocation);
                    if (invResult == TraverseState.CLOSE) {
                        result.add(invResult);
                        return result;
                    }
                }
                List<Integer> numbersOfTargetParams = getParamIndexesOnTargetObject(invocation, refsToTargetObject);
                if (!numbersOfTargetParams.isEmpty()) {
                    TraverseState interProceduralResult = handleInterProcedural(invocation, numbersOfTargetParams);
                    if (interProceduralResult == TraverseState.CLOSE) {
                        result.add(interProceduralResult);
                        return result;
                    }
                }
            } else if (currentStatement instanceof CtReturn<?>) {
                CtReturn<?> returnOp = (CtReturn<?>) currentStatement;
                TraverseState returnResult = handleReturnStatement(returnOp, refsToTargetObject);
                if (returnResult == TraverseState.CLOSE) {
                    result.add(returnResult);
                } else {
                    result.add(TraverseState.NO_CLOSE);
                }
                return result;
            } else if (currentStatement instanceof CtLocalVariable<?>) {
                CtLocalVariable<?> localVariable = (CtLocalVariable<?>) currentStatement;
                TraverseState localVariableResult = handleLocalVariable(localVariable, refsToTargetObject);
                if (localVariableResult == TraverseState.CLOSE) {
                    result.add(localVariableResult);
                    return result;
                }
            } else if (currentStatement instanceof CtAssignment<?, ?>) {
                CtAssignment<?, ?> assignment = (CtAssignment<?, ?>) currentStatement;
                TraverseState assignmentResult = handleAssignment(assignment, refsToTargetObject, result);
                if (assignmentResult != null) {
                    result.add(assignmentResult);
                    return result;
                }
            }
            visitedNodes.add(currentNode);
            List<ControlFlowNode> nodesFromCurrent = currentNode.next();
            if (nodesFromCurrent.size() > 1) {
                for (ControlFlowNode node : nodesFromCurrent) {
                    result.addAll(traverseLinearControlFlowPath(node, visitedNodes, new HashSet<>(refsToTargetObject)));
                }
            } else {
                nextNodes.addAll(nodesFromCurrent);
            }
        }
        return result;
    }

    /**
     * Method for traverse inter procedural path in the method that was called as the first from the parent method.
     * We traverse the control flow path and return the CLOSE status if we meet the invocation on "this" object or "super" object.
     *
     * @param startNode    - start node from which we begin traverse.
     * @param visitedNodes - visited nodes. We need to avoid infinite loop because of cycle in control flow.
     * @return CLOSE - the close of target object through the call of this/super object methods.
     * NO_CLOSE - no close through the call of this/super object methods.
     */
    private EnumSet<TraverseState> traverseThisInterProceduralControlFlowPath(ControlFlowNode startNode, Set<ControlFlowNode> visitedNodes) {
        EnumSet<TraverseState> result = EnumSet.noneOf(TraverseState.class);
        Deque<ControlFlowNode> nextNodes = new ArrayDeque<>();
        nextNodes.add(startNode);

        while (!nextNodes.isEmpty()) {
            ControlFlowNode currentNode = nextNodes.pop();
            CtElement currentStatement = currentNode.getStatement();
            if (visitedNodes.contains(currentNode)) {
                continue;
            }
            if (currentNode.getKind() == BranchKind.EXIT) {
                if (!result.contains(TraverseState.CLOSE)) { // anomaly case when we have exit branch of same statement which has a close invocation
                    result.add(TraverseState.NO_CLOSE);
                }
                return result;// finish traverse if we are at the end of the traversal.
            } else if (currentStatement instanceof CtInvocation<?>) {
                CtInvocation<?> invocation = (CtInvocation<?>) currentStatement;
                if ((invocation.getTarget() instanceof CtThisAccess || invocation.getTarget() instanceof CtSuperAccess) && (hasTargetInvocation(invocation))) { // it is a close invocation in this object
                    result.add(TraverseState.CLOSE);
                    return result;
                }
            }
            visitedNodes.add(currentNode);
            List<ControlFlowNode> nodesFromCurrent = currentNode.next();
            if (nodesFromCurrent.size() > 1) {
                for (ControlFlowNode node : nodesFromCurrent) {
                    result.addAll(traverseThisInterProceduralControlFlowPath(node, visitedNodes));
                }
            } else {
                nextNodes.addAll(nodesFromCurrent);
            }
        }
        return result;
    }

    /**
     * Method for traverse inter procedural path in the method that was called with target element as a parameter from the parent method.
     * We traverse the control flow path and return the CLOSE status if we meet the invocation on the target object(param of method) or we put target object into collection.
     * I.e Here we don't go inside of the method up to the end only if we close the object or put into collections, in other case we don't build control flow graph of this method.
     *
     * @param startNode          - start node from which we begin traverse.
     * @param visitedNodes       - visited nodes. We need to avoid infinite loop because of cycle in control flow.
     * @param refsToTargetObject - set of references to target object.
     * @return - Returns the state result of the traverse.
     * CLOSE - we close the target object or put it into the collection.
     * NO_CLOSE - there are not any close for the target object and not put it into the collection.
     */
    private EnumSet<TraverseState> traverseParamInterProceduralControlFlowPath(ControlFlowNode startNode, Set<ControlFlowNode> visitedNodes, Set<CtVariableReference<?>> refsToTargetObject) {
        EnumSet<TraverseState> result = EnumSet.noneOf(TraverseState.class);
        Deque<ControlFlowNode> nextNodes = new ArrayDeque<>();
        nextNodes.add(startNode);
        while (!nextNodes.isEmpty()) {
            ControlFlowNode currentNode = nextNodes.pop();
            CtElement currentStatement = currentNode.getStatement();
            if (visitedNodes.contains(currentNode)) {
                continue;
            }
            if (currentNode.getKind() == BranchKind.EXIT) {
                if (!result.contains(TraverseState.CLOSE)) { // anomaly case when we have exit branch of same statement which has a close invocation
                    result.add(TraverseState.NO_CLOSE);
                }
                return result;// finish traverse if we are at the end of the traversal.
            }
            if (currentStatement instanceof CtBinaryOperator && currentStatement.getParent() instanceof CtIf) {
                CtBinaryOperator<?> binaryOp = (CtBinaryOperator<?>) currentStatement;
                ControlFlowNode nextNode = getNonNullBranch(binaryOp, refsToTargetObject, currentNode);
                if (nextNode != null) {
                    result.addAll(traverseParamInterProceduralControlFlowPath(nextNode, visitedNodes, new HashSet<>(refsToTargetObject)));
                    return result;
                }
            } else if (currentStatement instanceof CtInvocation<?>) {
                CtInvocation<?> invocation = (CtInvocation<?>) currentStatement;
                if (invocation.getTarget() instanceof CtVariableAccess && refsToTargetObject.contains(getVariableFromExpression(invocation.getTarget()))) {
                    if (hasTargetInvocation(invocation)) {
                        result.add(TraverseState.CLOSE);
                        return result;
                    }
                }
            } else if (currentStatement instanceof CtAssignment<?, ?>) {
                CtAssignment<?, ?> assignment = (CtAssignment<?, ?>) currentStatement;
                if (assignment.getAssignment() instanceof CtVariableAccess && refsToTargetObject.contains(getVariableFromExpression(assignment.getAssignment()))) {
                    if (assignment.getAssigned() instanceof CtFieldWrite) {
                        result.add(TraverseState.CLOSE);
                        return result;
                    }
                }
                TraverseState assignmentResult = handleAssignment(assignment, refsToTargetObject, result);
                if (assignmentResult == TraverseState.CLOSE) {
                    result.add(TraverseState.CLOSE);
                    return result;
                }
            } else if (currentStatement instanceof CtLocalVariable<?>) {
                CtLocalVariable<?> localVariable = (CtLocalVariable<?>) currentStatement;
                if (localVariable.getAssignment() instanceof CtConstructorCall<?>) {
                    CtConstructorCall<?> constructorCall = (CtConstructorCall<?>) localVariable.getAssignment();
                    if (objectPassedOnAnotherObject(constructorCall, refsToTargetObject)) {
                        result.add(TraverseState.CLOSE);
                        return result;
                    }
                }
            }
            visitedNodes.add(currentNode);
            List<ControlFlowNode> nodesFromCurrent = currentNode.next();
            if (nodesFromCurrent.size() > 1) {
                for (ControlFlowNode node : nodesFromCurrent) {
                    result.addAll(traverseParamInterProceduralControlFlowPath(node, visitedNodes, new HashSet<>(refsToTargetObject)));
                }
            } else {
                nextNodes.addAll(nodesFromCurrent);
            }
        }
        return result;
    }

    /**
     * The method checks if one of branches of condition has target object is null and other branch is not null.
     * We exclude from traverse path the null branch.
     *
     * @param binaryOp           - conditional binary operator.
     * @param refsToTargetObject - set of references to target object.
     * @param currentNode        - current node.
     * @return - the next node for traverse.
     */
    @Nullable
    private ControlFlowNode getNonNullBranch(CtBinaryOperator<?> binaryOp, Set<CtVariableReference<?>> refsToTargetObject, ControlFlowNode currentNode) {
        ControlFlowNode nextNode = null;
        CtExpression<?> lhs = binaryOp.getLeftHandOperand();
        CtExpression<?> rhs = binaryOp.getRightHandOperand();
        boolean isNullLiteralLeft = lhs instanceof CtLiteral && ((CtLiteral<?>) lhs).getValue() == null;
        boolean isNullLiteralRight = rhs instanceof CtLiteral && ((CtLiteral<?>) rhs).getValue() == null;
        boolean isVarReadLeft = lhs instanceof CtVariableRead && refsToTargetObject.contains(((CtVariableRead<?>) lhs).getVariable());
        boolean isVarReadRight = rhs instanceof CtVariableRead && refsToTargetObject.contains(((CtVariableRead<?>) rhs).getVariable());

        if ((isVarReadLeft && isNullLiteralRight) || (isVarReadRight && isNullLiteralLeft)) {
            switch (binaryOp.getKind()) {
                case EQ:
                    nextNode = GraphUtils.getNodeFromElseBranch(currentNode);
                    break;// choose the else branch in the case of Equal null
                case NE:
                    nextNode = GraphUtils.getNodeFromThenBranch(currentNode);
                    break;// choose the then branch in the case not equal null
                default:
                    break;
            }
        }
        return nextNode;
    }

    /**
     * The method checks if the invocation is invocation of exit System Method.
     *
     * @param invocation - the checking invocation
     * @return true - if it is exit method, otherwise false.
     */
    private boolean isExitMethod(CtInvocation<?> invocation) {
        return invocation.getExecutable().getSimpleName().equals("exit") && invocation.getExecutable().getDeclaringType().getQualifiedName().equals("java.lang.System");
    }

    /**
     * The method handles the case with invocation on target object. "this" or "super" are excluded.
     *
     * @param invocation - the checking invocation.
     * @return CLOSE - means that we have or must close the object.
     * null - means that we don't close. Other cases are not handled by this method.
     */
    private TraverseState handleInvocationOnObject(CtInvocation<?> invocation) {
        if (hasTargetInvocation(invocation)) { // if it is close we finish the traverse.
            return TraverseState.CLOSE;
        } else { // if it is not close we do inter procedural analysis.
            CtExecutable<?> declaration = invocation.getExecutable().getExecutableDeclaration();
            if (declaration == null || declaration.getBody() == null || declaration.getBody().getStatements().isEmpty()) {
                return null;
            }
            ControlFlowGraph cfg = graphModel.getControlGraph(declaration);
            if (cfg == null) { // in some cases we don't have the declaration of method in the graph.
                return TraverseState.CLOSE;
            }
            List<ControlFlowNode> nodes = cfg.findNodesOfKind(BranchKind.BEGIN);
            if (nodes.isEmpty()) {
                return TraverseState.CLOSE;
            }
            ControlFlowNode firstNode = nodes.get(0);
            EnumSet<TraverseState> thisInterProceduralResult = traverseThisInterProceduralControlFlowPath(firstNode, new HashSet<>());
            if (thisInterProceduralResult.size() == 1 && thisInterProceduralResult.contains(TraverseState.CLOSE)) {
                return TraverseState.CLOSE;
            }
        }
        return null;
    }

    /**
     * The method looks throw the arguments of invocation and search arguments that are target object.
     *
     * @param invocation         - the checking invocation.
     * @param refsToTargetObject - set of references to target object.
     * @return - list of parameter indexes on which targetElem pass.
     */
    private List<Integer> getParamIndexesOnTargetObject(CtInvocation<?> invocation, Set<CtVariableReference<?>> refsToTargetObject) {
        List<Integer> numbersOfTargetParams = new ArrayList<>();
        for (int i = 0; i < invocation.getArguments().size(); i++) {
            if (invocation.getArguments().get(i) instanceof CtVariableAccess<?> && refsToTargetObject.contains(getVariableFromExpression(invocation.getArguments().get(i)))) {
                numbersOfTargetParams.add(i);
            }
        }
        return numbersOfTargetParams;
    }

    /**
     * The method does inter procedural analysis of the target invocation by the examination of target Elem as a parameter.
     *
     * @param invocation           - the checking invocation.
     * @param numbersOfTargetParams - list of parameter indexes on which targetElem pass.
     * @return CLOSE - means that we have or must close the object.
     * null - means that we don't close. Other cases are not handled by this method.
     */
    @Nullable
    private TraverseState handleInterProcedural(CtInvocation<?> invocation, List<Integer> numbersOfTargetParams) {
        if (hasSameSimpleName(invocation)) {
            return TraverseState.CLOSE;
        }
        CtExecutable<?> method = invocation.getExecutable().getDeclaration();
        if (method instanceof CtMethod) {
            if (method.getParameters().size() != invocation.getArguments().size()) { // nasty hack for varargs case
                return TraverseState.CLOSE;
            }
            ControlFlowGraph cfg = graphModel.getControlGraph(method);
            if (cfg == null) { // in some cases we don't have the declaration of method in the graph.
                return TraverseState.CLOSE;
            }
            List<ControlFlowNode> nodes = cfg.findNodesOfKind(BranchKind.BEGIN);
            if (nodes.isEmpty()) {
                return TraverseState.CLOSE;
            }
            ControlFlowNode firstNode = nodes.get(0);
            Set<CtVariableReference<?>> targetParams = new HashSet<>();
            for (int numberOfParam : numbersOfTargetParams) {
                targetParams.add(method.getParameters().get(numberOfParam).getReference());

            }
            EnumSet<TraverseState> interProceduralResult = traverseParamInterProceduralControlFlowPath(firstNode, new HashSet<>(), targetParams);
            if (interProceduralResult.size() == 1 && interProceduralResult.contains(TraverseState.CLOSE)) {
                return TraverseState.CLOSE;
            }
        }
        return null;
    }

    /**
     * The method handle the return operator of certain method.
     *
     * @param returnOp           - the checking return operator.
     * @param refsToTargetObject - set of references to target object.
     * @return - CLOSE - during the return we pass target object into the client.
     */
    @Nullable
    private TraverseState handleReturnStatement(CtReturn<?> returnOp, Set<CtVariableReference<?>> refsToTargetObject) {
        if (returnOp.getReturnedExpression() instanceof CtConstructorCall<?>) {
            CtConstructorCall<?> invocation = (CtConstructorCall<?>) returnOp.getReturnedExpression();
            if (objectPassedOnAnotherObject(invocation, refsToTargetObject)) {
                return TraverseState.CLOSE;
            }
        }
        if (returnOp.getReturnedExpression() instanceof CtVariableAccess<?>
                && refsToTargetObject.contains(getVariableFromExpression(returnOp.getReturnedExpression()))) {
            return TraverseState.CLOSE;
        }
        return null;
    }

    /**
     * The method handle the local variable declaration with assignment in initialization.
     *
     * @param localVariable      - the checking local variable.
     * @param refsToTargetObject - set of references to target object.
     * @return CLOSE - means that during the assignment the target object moves into another local object or into collection(constructor invocation).
     * null - we don't move into another object.
     */
    @Nullable
    private TraverseState handleLocalVariable(CtLocalVariable<?> localVariable, Set<CtVariableReference<?>> refsToTargetObject) {
        if (localVariable.getAssignment() instanceof CtVariableAccess<?> && refsToTargetObject.contains(getVariableFromExpression(localVariable.getAssignment()))) {
            refsToTargetObject.add(localVariable.getReference());
        } else if (localVariable.getAssignment() instanceof CtConstructorCall<?>) {
            CtConstructorCall<?> invocation = (CtConstructorCall<?>) localVariable.getAssignment();
            if (objectPassedOnAnotherObject(invocation, refsToTargetObject)) {
                return TraverseState.CLOSE;
            }
        }
        return null;
    }

    /**
     * The method handle the local assignments.
     *
     * @param assignment         - the checking assignments.
     * @param refsToTargetObject - set of references to target object.
     * @return CLOSE - means that during the assignment the target object moves into another local object or into collection(constructor invocation) or to field.
     * NO_CLOSE - means that all of the local aliases were reassigned to another object.
     * null - we don't move into another object.
     * Note: the assignments are {f = o1} {o1 = f} {o2 = o1} {o1 = o2} {f = f1} {f = new Constructor(o1)}.
     */
    private TraverseState handleAssignment(CtAssignment<?, ?> assignment, Set<CtVariableReference<?>> refsToTargetObject, EnumSet<TraverseState> currentResult) {
        if (assignment.getAssignment() instanceof CtVariableAccess<?> && refsToTargetObject.contains(getVariableFromExpression(assignment.getAssignment()))) {
            if (assignment.getAssigned() instanceof CtFieldWrite<?>) {
                return TraverseState.CLOSE;
            } else if (assignment.getAssigned() instanceof CtVariableAccess<?>) {
                refsToTargetObject.add(getVariableFromExpression(assignment.getAssigned()));
            }
        } else if (assignment.getAssigned() instanceof CtVariableAccess<?> && refsToTargetObject.contains(getVariableFromExpression(assignment.getAssigned()))) {
            if (assignment.getAssignment() instanceof CtConstructorCall<?> && objectPassedOnAnotherObject((CtConstructorCall<?>) assignment.getAssignment(), refsToTargetObject)) {
                return null;
            }
            refsToTargetObject.remove(getVariableFromExpression(assignment.getAssigned()));
            if (!currentResult.contains(TraverseState.CLOSE) && refsToTargetObject.isEmpty()) {
                return TraverseState.NO_CLOSE;
            }
        }
        if (assignment.getAssignment() instanceof CtConstructorCall<?>) {
            CtConstructorCall<?> invocation = (CtConstructorCall<?>) assignment.getAssignment();
            if (objectPassedOnAnotherObject(invocation, refsToTargetObject)) {
                return TraverseState.CLOSE;
            }
        }
        return null;
    }

    /**
     * The method checks if the argument of the constructor call is the target object, so we pass target object into another object.
     * Also, we consider recursive cases inside arguments of the constructor.
     *
     * @param constructInvocation - the checking constructor.
     * @param refsToTargetObject  - the set of references to target object.
     * @return - {true - if we pass target object into additional object, otherwise false}
     */
    private boolean objectPassedOnAnotherObject(CtConstructorCall<?> constructInvocation, Set<CtVariableReference<?>> refsToTargetObject) {
        if (constructInvocation.getExecutable().getExecutableDeclaration() == null) { // the declaration is unavailable
            return false;
        }
        if (constructInvocation.getExecutable().getExecutableDeclaration().getThrownTypes().isEmpty()) {
            // we don't consider such cases as we don't know what is going to happen inside of the object if we start to put object in "try with resource".
            for (CtExpression<?> arg : constructInvocation.getArguments()) {
                if (arg instanceof CtVariableAccess && refsToTargetObject.contains(getVariableFromExpression(arg))) {
                    return true;
                }
                if (arg instanceof CtConstructorCall) {
                    boolean constInConst = objectPassedOnAnotherObject((CtConstructorCall<?>) arg, refsToTargetObject);
                    if (constInConst) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasTargetInvocation(CtInvocation<?> inv) {
        for (InvocationWrapper invWrap : invocationWrappers) {
            if (invWrap.isSameInvocation(inv)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method checks that we have matching with providing algorithm.
     *
     * @param inv - checking invocation.
     * @return - true - if we have the same simpleName in invWrapper list, otherwise false.
     */
    public boolean hasSameSimpleName(CtInvocation<?> inv) {
        for (InvocationWrapper invWrap : invocationsObjectsPass) {
            if (invWrap.isSameInvocationName(inv)) {
                return true;
            }
        }
        return false;
    }

    private CtVariableReference<?> getVariableFromExpression(CtExpression<?> expression) {
        return ((CtVariableAccess<?>) expression).getVariable();
    }

    private enum TraverseState {
        CLOSE,
        NO_CLOSE;
    }
}
