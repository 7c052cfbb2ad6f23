package com.pelsatec.dataflow.java;

import static com.pelsatec.dataflow.java.TestModel.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsatec.dataflow.DataFlowLauncher;
import com.pelsatec.dataflow.call.ICallGraph;
import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.example.DataFlowExample.ExampleTaintStrategy;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.cache.TaintCache;
import com.pelsatec.dataflow.utility.InvocationWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtReturn;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtConstructor;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.reference.CtVariableReference;

/**
 * One test per query of {@link DataFlow} that the example shows.
 */
class DataFlowQueriesTest {

    @Test
    void callGraphAndSameInvocationsCount() {
        TestModel t = new TestModel("""
                class Calls {
                    void a() { b(); b(); c(); }
                    void b() { c(); }
                    void c() { }
                    Calls() { }
                    void d() { System.out.println(); }
                }""");
        ICallGraph callGraph = DataFlowLauncher.getInstance().getGraphModel().getCallGraph();
        List<String> calls = callGraph
                .getOutgoingEdges(MethodSignature.of(t.method("a"))).stream()
                .map(edge -> edge.getTargetNode().getSimpleName()).sorted().collect(Collectors.toList());
        // One edge per call site: a() calls b twice, so b appears twice. The names are sorted
        // because edge order is not asserted.
        assertEquals(List.of("b", "b", "c"), calls);
        assertEquals(2, t.dataFlow.getSameInvocationsCount(t.at(CtInvocation.class, 3)));
        // neither the empty constructor nor a library call is a vertex of the call graph
        assertEquals(List.of(), callGraph.getCallers(t.at(CtConstructor.class, 5)));
        assertEquals(List.of(), callGraph.getCalls(t.at(CtInvocation.class, 6)));
    }

    @Test
    void allDefaultExpressionsOfAVariableRedefinedInABranch() {
        TestModel t = new TestModel("""
                class Defaults {
                    void m(boolean p) {
                        int x = 1;
                        if (p) {
                            x = 2;
                        }
                        use(x);
                    }
                    void use(int v) { }
                }""");
        List<String> defaults = t.dataFlow.getAllDefaultExpressions(t.at(CtVariableRead.class, 7).getVariable())
                .stream().map(Object::toString).sorted().collect(Collectors.toList());
        assertEquals(List.of("1", "2"), defaults);
    }

    @Test
    void allVariableUsagesOfAllItsValues() {
        TestModel t = new TestModel("""
                class Usages {
                    void m() {
                        int x = 1;
                        use(x);
                        x = 2;
                        use(x);
                    }
                    void use(int v) { }
                }""");
        assertEquals(List.of(4, 5, 6), lines(t.dataFlow.getAllVariableUsages(t.at(CtVariableRead.class, 4).getVariable())));
    }

    @Test
    void evaluateDoubleFoldsThroughVariables() {
        TestModel t = new TestModel("""
                class Folding {
                    double m() {
                        int a = 2;
                        double b = a * 3 + 0.5;
                        return b;
                    }
                }""");
        // a is 2, so b = 2 * 3 + 0.5 = 6.5; the returned read of b is folded through both
        // initializers.
        assertEquals(6.5, t.dataFlow.evaluateDouble(t.at(CtReturn.class, 5).getReturnedExpression()));
    }

    @Test
    void scanUsagesGoesBackThroughTheValuesAVariableIsMadeOf() {
        TestModel t = new TestModel("""
                class Flow {
                    void m(int p) {
                        int a = p + 5;
                        int b = a + 1;
                        use(b);
                    }
                    void use(int v) { }
                }""");
        List<String> usages = new ArrayList<>();
        List<String> defaults = new ArrayList<>();
        CtVariableRead<?> b = t.at(CtVariableRead.class, 5);
        t.dataFlow.scanUsages(b, b.getVariable(), t.method("m"), new UsageVisitor() {
            @Override
            public void visitUsage(CtElement element) {
                usages.add(element.toString());
            }

            @Override
            public void visitDefaultExpression(CtElement defaultExpression) {
                defaults.add(defaultExpression.toString());
            }
        });
        // Usages go backward from use(b) to the declaration of b, then to that of a, whose value b
        // is built from.
        assertEquals(List.of("use(b)", "int b = a + 1", "int a = p + 5"), usages);
        // Default expressions come in the same order; the parameter p has no initializer, so its
        // declaration int p is reported.
        assertEquals(List.of("a + 1", "p + 5", "int p"), defaults);
    }

    @Test
    void scanTaintFindsTheSourceInACalledMethodDespiteARedefinitionInABranch() {
        TestModel t = new TestModel("""
                class Taint {
                    String readInput() { return ""; }
                    String load() { return readInput(); }
                    void execute(String query) { }
                    void run(boolean guest) {
                        String user = load();
                        if (guest) {
                            user = "guest";
                        }
                        execute(user);
                    }
                }""");
        // As in the example, the scan runs after setNode has been called with the method that
        // holds the read.
        t.dataFlow.setNode(t.method("run"));
        TaintResult result = t.dataFlow.scanTaint(t.at(CtVariableRead.class, 10), new ExampleTaintStrategy(), new TaintCache());
        assertTrue(result.isTainted());
        assertEquals("readInput()", result.getSources().get(0).getElement().toString());
        List<String> path = new ArrayList<>();
        result.getPath().createIterator().forEachRemaining(executable -> path.add(executable.getSimpleName()));
        // The path starts at the scanned method run and ends in load, which contains the
        // readInput() call.
        assertEquals(List.of("run", "load"), path);
    }

    @Test
    void reachableUsagesStopAtARedefinition() {
        TestModel t = new TestModel("""
                class Reach {
                    void m(boolean p) {
                        int x = 1;
                        use(x);
                        if (p) {
                            use(x);
                        }
                        x = 2;
                        use(x);
                    }
                    void use(int v) { }
                }""");
        CtVariableReference<?> x = t.at(CtVariableRead.class, 4).getVariable();
        assertEquals(List.of(6), lines(t.dataFlow.getReachableUsages(x, reference -> true)));

        TestModel library = new TestModel("""
                class LibraryField {
                    void m(Lib lib) {
                        int x = 1;
                        use(x);
                        lib.count = x;
                        use(x);
                    }
                    void use(int v) { }
                }""");
        CtVariableReference<?> y = library.at(CtVariableRead.class, 4).getVariable();
        assertEquals(List.of(5, 6), lines(library.dataFlow.getReachableUsages(y, reference -> true)));
    }

    @Test
    void methodCallsFromAllControlFlowPathsThroughFinally() {
        TestModel t = new TestModel("""
                class Closing {
                    static class Res { void close() { } }
                    void m(boolean p) {
                        Res r = new Res();
                        try {
                            work(p);
                        } finally {
                            r.close();
                        }
                    }
                    void work(boolean p) { }
                }""");
        assertTrue(closedOnAllPaths(t, "Closing.Res"));
    }

    @Test
    void methodCallsFromAllControlFlowPathsAfterBreakAndContinue() {
        TestModel jumps = new TestModel("""
                class Jumping {
                    static class Res { void close() { } }
                    void m(boolean p) {
                        Res r = new Res();
                        do {
                            try {
                                if (p) { break; }
                                if (!p) { continue; }
                            } finally {
                                r.close();
                            }
                        } while (p);
                    }
                }""");
        // Both break and continue leave the try through finally, so close() runs before each exit
        // from the loop body.
        assertTrue(closedOnAllPaths(jumps, "Jumping.Res"));
        TestModel labelled = new TestModel("""
                class Labelled {
                    static class Res { void close() { } }
                    void m(boolean p) {
                        Res r = new Res();
                        found: {
                            if (p) { break found; }
                        }
                        r.close();
                    }
                }""");
        assertTrue(closedOnAllPaths(labelled, "Labelled.Res"));
    }

    /** Whether close() is called on the local variable declared on line 4 of method m, on every path. */
    static boolean closedOnAllPaths(TestModel t, String resourceClass) {
        CtLocalVariable<?> resource = t.at(CtLocalVariable.class, 4);
        // The declaring type is the nested class's qualified name, such as Closing.Res.
        InvocationWrapper close = new InvocationWrapper("close", "void", List.of(), resourceClass);
        // DefUseRulesTest also calls this helper, for the case where close() is missing on one
        // branch.
        return t.dataFlow.methodCallsFromAllControlFlowPaths(t.method("m"), resource, resource.getReference(),
                List.of(close), List.of());
    }
}
