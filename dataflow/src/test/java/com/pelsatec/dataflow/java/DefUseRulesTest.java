package com.pelsatec.dataflow.java;

import static com.pelsatec.dataflow.java.TestModel.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsatec.dataflow.example.DataFlowExample.ExampleTaintStrategy;
import com.pelsatec.dataflow.taint.cache.TaintCache;

import java.util.List;

import org.junit.jupiter.api.Test;

import spoon.reflect.code.CtAssignment;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtMethod;

/**
 * The def-use chains the queries rest on, and the cases where a taint or a call is not found on every path.
 */
class DefUseRulesTest {

    @Test
    void chainsAcrossIfElseWithARedefinitionInOneBranch() {
        TestModel t = new TestModel("""
                class Branches {
                    void m(boolean p) {
                        int x = 1;
                        if (p) {
                            x = 2;
                        } else {
                            use(x);
                        }
                        use(x);
                    }
                    void use(int v) { }
                }""");
        assertUsages(t, List.of(7, 9), List.of(9));
    }

    @Test
    void chainsAcrossALoop() {
        TestModel t = new TestModel("""
                class Loops {
                    int m(int n) {
                        int s = 0;
                        for (int i = 0; i < n; i++) {
                            s = s + i;
                        }
                        return s;
                    }
                }""");
        assertUsages(t, List.of(5, 7), List.of(7));
    }

    @Test
    void sameNamedVariablesInTwoScopesKeepTheirOwnChains() {
        TestModel t = new TestModel("""
                class Scopes {
                    void m(boolean p) {
                        if (p) {
                            int x = 0;
                            use(x);
                        } else {
                            int x = 0;
                            use(x);
                        }
                    }
                    void use(int v) { }
                }""");
        assertEquals(List.of(7), lines(t.dataFlow.getAllDefaultExpressions(t.at(CtVariableRead.class, 8).getVariable())));
    }

    /** Checks the usages of the value that the local variable declared on line 3 gets there, and of the one line 5 assigns it. */
    private static void assertUsages(TestModel t, List<Integer> ofDeclared, List<Integer> ofAssigned) {
        CtLocalVariable<?> variable = t.at(CtLocalVariable.class, 3);
        CtMethod<?> m = t.method("m");
        // getVariableUsages takes the variable, one value it gets and the method, and returns the
        // usages of that value only.
        assertEquals(ofDeclared, lines(t.dataFlow.getVariableUsages(variable, variable.getDefaultExpression(), m)));
        assertEquals(ofAssigned, lines(t.dataFlow.getVariableUsages(variable, t.at(CtAssignment.class, 5).getAssignment(), m)));
    }

    @Test
    void sanitizedTaintPathIsNotReported() {
        TestModel t = new TestModel("""
                class Sanitized {
                    String readInput() { return ""; }
                    String sanitize(String value) { return value; }
                    void execute(String query) { }
                    void run() {
                        String clean = sanitize(readInput());
                        execute(clean);
                    }
                }""");
        assertFalse(taintAt(t, 7));
    }

    @Test
    void taintReachesASinkUnderConditionsThatTheSourceCanMeet() {
        TestModel t = new TestModel("""
                class Conditions {
                    String readInput() { return ""; }
                    void execute(String query) { }
                    void bound(int x) {
                        String user = "";
                        if (x >= 5) { user = readInput(); }
                        if (x > 5) { } else {
                            execute(user);
                        }
                    }
                    void either(int x, int y) {
                        String user = "";
                        if (x <= 5) { user = readInput(); }
                        if (x > 5 || y > 0) {
                            execute(user);
                        }
                    }
                    void flag(boolean f) {
                        String user = "";
                        if (f == true) { user = readInput(); }
                        if (f == true) {
                            execute(user);
                        }
                    }
                    void other(int x) {
                        String user = "";
                        if (x == 5) { user = readInput(); }
                        if (x == 3) { } else {
                            execute(user);
                        }
                    }
                    void chained() {
                        String user = readInput();
                        execute(user.trim().sanitize());
                    }
                }""");
        // Each sink can receive the tainted value. At x = 5, both x >= 5 and not x > 5 hold. x <=
        // 5 together with y > 0 meets the second condition. f == true passes both ifs. x == 5
        // takes the else branch of x == 3.
        for (int line : List.of(8, 15, 22, 29)) {
            assertTrue(taintAt(t, line), "sink on line " + line);
        }
        assertFalse(taintAt(t, 34), "a sanitizer that ends a chain of calls on the variable");
    }

    /** Whether the first variable read on the line is tainted. */
    private static boolean taintAt(TestModel t, int line) {
        CtVariableRead<?> read = t.at(CtVariableRead.class, line);
        // The method that holds the read is set as the node before the scan, so each case runs in
        // its own method.
        t.dataFlow.setNode(read.getParent(CtMethod.class));
        return t.dataFlow.scanTaint(read, new ExampleTaintStrategy(), new TaintCache()).isTainted();
    }

    @Test
    void callMissingOnOneBranch() {
        TestModel t = new TestModel("""
                class OneBranch {
                    static class Res { void close() { } }
                    void m(boolean p) {
                        Res r = new Res();
                        if (p) {
                            r.close();
                        }
                    }
                }""");
        // close() is called only when p is true, so the path with p false never calls it.
        assertFalse(DataFlowQueriesTest.closedOnAllPaths(t, "OneBranch.Res"));
    }
}
