package com.pelsatec.dataflow.java;

import static com.pelsatec.dataflow.java.TestModel.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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

    /** Checks the usages of the value that the local variable declared on line 3 gets there, and of the one line 5 assigns it. */
    private static void assertUsages(TestModel t, List<Integer> ofDeclared, List<Integer> ofAssigned) {
        CtLocalVariable<?> variable = t.at(CtLocalVariable.class, 3);
        CtMethod<?> m = t.method("m");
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
        t.dataFlow.setNode(t.method("run"));
        assertFalse(t.dataFlow.scanTaint(t.at(CtVariableRead.class, 7), new ExampleTaintStrategy(), new TaintCache())
                .isTainted());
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
        assertFalse(DataFlowQueriesTest.closedOnAllPaths(t, "OneBranch.Res"));
    }
}
