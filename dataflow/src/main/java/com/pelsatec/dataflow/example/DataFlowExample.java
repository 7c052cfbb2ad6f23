/*
 * Parses the Java file named on the command line into a Spoon model without a classpath and builds
 * the library's data-flow graph model over it. For each method it prints the method's outgoing
 * call-graph edges and, for each resolved invocation, how many places call it. It also prints
 * facts about each local variable. For every argument of a call named execute, it prints the
 * argument's default expressions and a taint verdict. The error handler is registered before the
 * graph model is built. Each method's taint scans run between setNode and exitNode for that
 * method. Finally the call graph is drawn to a PNG file, callgraph.png by default.
 */
package com.pelsatec.dataflow.example;

import ch.qos.logback.classic.Level;

import com.pelsatec.dataflow.DataFlowLauncher;
import com.pelsatec.dataflow.DataFlowLocator;
import com.pelsatec.dataflow.call.CallGraphPrinter;
import com.pelsatec.dataflow.call.MethodSignature;
import com.pelsatec.dataflow.graph.IGraphModel;
import com.pelsatec.dataflow.java.DataFlowImpl;
import com.pelsatec.dataflow.java.UsageVisitor;
import com.pelsatec.dataflow.taint.TaintCacheProvider;
import com.pelsatec.dataflow.taint.TaintResult;
import com.pelsatec.dataflow.taint.stategy.InterproceduralStatus;
import com.pelsatec.dataflow.taint.stategy.TaintWalkerStrategy;
import com.pelsatec.dataflow.utility.ErrorHandler;
import com.pelsatec.dataflow.utility.InvocationWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jgrapht.Graph;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import spoon.Launcher;
import spoon.reflect.CtModel;
import spoon.reflect.code.CtBinaryOperator;
import spoon.reflect.code.CtConstructorCall;
import spoon.reflect.code.CtExpression;
import spoon.reflect.code.CtFieldRead;
import spoon.reflect.code.CtInvocation;
import spoon.reflect.code.CtLiteral;
import spoon.reflect.code.CtLocalVariable;
import spoon.reflect.code.CtUnaryOperator;
import spoon.reflect.code.CtVariableAccess;
import spoon.reflect.code.CtVariableRead;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.declaration.CtType;
import spoon.reflect.reference.CtVariableReference;
import spoon.reflect.visitor.filter.TypeFilter;

/**
 * The library's caller, shown on one Java file: prints the answers of the data-flow queries for its methods
 * and draws its call graph.
 * <br/>
 * Usage: {@code DataFlowExample FILE.java [OUT.png]}. Taint: what a method named {@value SOURCE} returns is
 * tainted, a value passed through {@value SANITIZER} is clean, the arguments of {@value SINK} are checked.
 */
public class DataFlowExample {
    /**
     * Matching is by simple name only, so any invocation with one of these names counts, whatever
     * its declaring type or arguments.
     */
    private static final String SOURCE = "readInput";
    private static final String SANITIZER = "sanitize";
    private static final String SINK = "execute";

    /** Sources are calls of {@value SOURCE}, sanitizers calls of {@value SANITIZER}. */
    public static class ExampleTaintStrategy extends TaintWalkerStrategy {
        @Override
        public boolean isSource(CtElement element, InterproceduralStatus status) {
            // The interprocedural status is ignored; only an invocation named readInput is a
            // source, not a variable that holds its result.
            return isCallOf(element, SOURCE);
        }

        @Override
        public boolean isSanitized(CtElement element, CtVariableReference<?> ref) {
            // The reference is ignored, so a call of sanitize counts as sanitizing whatever
            // reference is asked about.
            return isCallOf(element, SANITIZER);
        }

        /**
         * Fixed answers: no branch direction is reversed, no invocation is treated as string
         * concatenation, and the scan is not limited to strings.
         */
        @Override
        public boolean isBranchDirectionReversed(CtElement element) {
            return false;
        }

        @Override
        public boolean isStringConcatenationMethod(CtInvocation<?> method) {
            return false;
        }

        @Override
        public boolean isStringsOnly() {
            return false;
        }
    }

    public static void main(String[] args) {
        // Headless, so drawing the call graph to an image file needs no display.
        System.setProperty("java.awt.headless", "true");
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        Launcher launcher = new Launcher();
        launcher.addInputResource(args[0]);
        // Without a classpath, types outside the file stay unresolved, so invocations of them have
        // no declaration in the model.
        launcher.getEnvironment().setNoClasspath(true);
        launcher.getEnvironment().setComplianceLevel(17);
        CtModel model = launcher.buildModel();

        // The handler only prints each warning with its info and exception to standard error.
        DataFlowLocator.register(ErrorHandler.class,
                (info, exception) -> System.err.println("warning: " + info + ": " + exception));
        IGraphModel graphModel = DataFlowLauncher.getInstance().buildDataFlow(model);
        // The second argument is a callback on executables that does nothing here.
        DataFlowImpl dataFlow = new DataFlowImpl(graphModel, executable -> { });

        // getElements searches the whole model, so methods of nested classes are listed as well.
        for (CtMethod<?> method : model.getElements(new TypeFilter<>(CtMethod.class))) {
            System.out.println("== " + MethodSignature.of(method));
            graphModel.getCallGraph().getOutgoingEdges(MethodSignature.of(method))
                    .forEach(edge -> System.out.println("calls " + edge.getTargetNode()));
            for (CtInvocation<?> invocation : method.getElements(new TypeFilter<>(CtInvocation.class))) {
                // Only invocations that resolve to a declaration in the parsed file are counted; a
                // JDK call such as println is skipped.
                if (invocation.getExecutable().getDeclaration() != null) {
                    System.out.println("line " + line(invocation) + ": " + invocation.getExecutable().getSimpleName()
                            + " is called at " + dataFlow.getSameInvocationsCount(invocation) + " places");
                }
            }
            method.getElements(new TypeFilter<>(CtLocalVariable.class))
                    .forEach(variable -> printVariable(dataFlow, method, variable));
            // setNode and exitNode bracket the taint scans of this one method.
            dataFlow.setNode(method);
            for (CtInvocation<?> sink : method.getElements(new TypeFilter<>(CtInvocation.class))) {
                // Every argument of every execute call in the method is traced and scanned
                // separately.
                if (isCallOf(sink, SINK)) {
                    for (CtExpression<?> argument : sink.getArguments()) {
                        printValueSources(dataFlow, method, argument);
                        // The cache is looked up by the strategy class for each scanned argument.
                        printTaint(dataFlow.scanTaint(argument, new ExampleTaintStrategy(),
                                TaintCacheProvider.getCache(ExampleTaintStrategy.class)), sink);
                    }
                }
            }
            dataFlow.exitNode(method);
        }

        // The second command-line argument, when given, names the output image.
        String png = args.length > 1 ? args[1] : "callgraph.png";
        CallGraphPrinter.drawGraph((Graph<?, ?>) graphModel.getCallGraph(), png);
        System.out.println("call graph drawn to " + png);
    }

    private static void printVariable(DataFlowImpl dataFlow, CtMethod<?> method, CtLocalVariable<?> variable) {
        System.out.println("variable " + variable.getSimpleName() + " (line " + line(variable) + ")");
        CtExpression<?> initializer = variable.getDefaultExpression();
        // constant-foldable: made of literals, operators and reads of local variables and parameters
        if (initializer != null && initializer.getElements(new TypeFilter<>(CtExpression.class)).stream()
                .allMatch(e -> e instanceof CtLiteral || e instanceof CtBinaryOperator || e instanceof CtUnaryOperator
                        || e instanceof CtVariableRead && !(e instanceof CtFieldRead))) {
            // Reached only when every sub-expression is a literal, an operator, or a read of a
            // local variable or parameter. The && binds tighter than the ||s, so a field read,
            // also a CtVariableRead, is excluded. For the sample, 2 * 3.5 + 1 prints 8.0, while
            // load() is skipped. NaN means no value could be folded, and nothing is printed.
            double value = dataFlow.evaluateDouble(initializer);
            if (!Double.isNaN(value)) {
                System.out.println("  evaluates to " + value);
            }
        }
        // Collects every read and write in the method whose reference resolves to this very
        // declaration; a variable that is never accessed ends the output here.
        List<CtVariableAccess<?>> accesses = new ArrayList<>();
        method.getElements(new TypeFilter<>(CtVariableAccess.class)).stream()
                .filter(access -> access.getVariable().getDeclaration() == variable)
                .forEach(accesses::add);
        if (accesses.isEmpty()) {
            return;
        }
        // The first access's reference stands for the variable in the queries below, and reachable
        // usages are counted from that access.
        CtVariableReference<?> reference = accesses.get(0).getVariable();
        System.out.println("  default expressions: " + dataFlow.getAllDefaultExpressions(reference));
        System.out.println("  usages: " + lines(dataFlow.getAllVariableUsages(reference)));
        System.out.println("  reachable from line " + line(accesses.get(0)) + ": "
                + lines(dataFlow.getReachableUsages(reference, ref -> true)));
        // getTypeDeclaration is null for a type outside the model. The close() check therefore
        // runs only for variables initialized with new, whose type is declared in the file and has
        // a method named close.
        CtType<?> type = variable.getType().getTypeDeclaration();
        if (variable.getDefaultExpression() instanceof CtConstructorCall && type != null
                && !type.getMethodsByName("close").isEmpty()) {
            // Describes a close() returning void with no parameters, declared on the variable's
            // type by its qualified name.
            InvocationWrapper close = new InvocationWrapper("close", "void", List.of(), variable.getType().getQualifiedName());
            System.out.println("  close() called on all paths: " + dataFlow.methodCallsFromAllControlFlowPaths(
                    method, variable, variable.getReference(), List.of(close), List.of()));
        }
    }

    private static void printValueSources(DataFlowImpl dataFlow, CtMethod<?> method, CtExpression<?> argument) {
        // Only a plain variable access has a reference to trace; a literal or a call used as the
        // argument is skipped.
        if (!(argument instanceof CtVariableAccess)) {
            return;
        }
        List<String> sources = new ArrayList<>();
        // Usages are ignored; only default expressions are kept. The tests show that scanUsages
        // walks back through the values a variable is built from. For b in int b = a + 1, with int
        // a = p + 5, it yields a + 1, p + 5 and int p.
        dataFlow.scanUsages(argument, ((CtVariableAccess<?>) argument).getVariable(), method, new UsageVisitor() {
            @Override
            public void visitUsage(CtElement element) {
            }

            @Override
            public void visitDefaultExpression(CtElement defaultExpression) {
                sources.add(defaultExpression.toString());
            }
        });
        System.out.println("`" + argument + "` at line " + line(argument) + " gets its value from " + sources);
    }

    private static void printTaint(TaintResult result, CtInvocation<?> sink) {
        // A null result is reported as not scanned.
        String answer = "not scanned";
        if (result != null && !result.isTainted()) {
            answer = "clean";
        } else if (result != null) {
            List<String> path = new ArrayList<>();
            // The path names the executables from the scanned method to the one holding the
            // source, such as run followed by load in the tests.
            result.getPath().createIterator().forEachRemaining(executable -> path.add(executable.getSimpleName()));
            // Each source is printed with its line, and the sources are separated by commas.
            answer = "tainted by " + result.getSources().stream()
                    .map(source -> source.getElement() + " (line " + line(source.getElement()) + ")")
                    .collect(Collectors.joining(", ")) + ", path " + String.join(" -> ", path);
        }
        System.out.println("taint at line " + line(sink) + " `" + sink + "`: " + answer);
    }

    private static boolean isCallOf(CtElement element, String name) {
        // False for anything that is not an invocation, so reads and literals are never sources,
        // sanitizers or sinks.
        return element instanceof CtInvocation && ((CtInvocation<?>) element).getExecutable().getSimpleName().equals(name);
    }

    private static int line(CtElement element) {
        return element.getPosition().getLine();
    }

    private static String lines(List<? extends CtElement> elements) {
        return elements.stream().map(element -> "line " + line(element))
                .collect(Collectors.joining(", ", "[", "]"));
    }
}
