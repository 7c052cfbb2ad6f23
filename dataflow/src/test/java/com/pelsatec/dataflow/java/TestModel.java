package com.pelsatec.dataflow.java;

import com.pelsatec.dataflow.DataFlowLauncher;
import com.pelsatec.dataflow.DataFlowLocator;
import com.pelsatec.dataflow.utility.ErrorHandler;

import java.util.List;
import java.util.stream.Collectors;

import spoon.Launcher;
import spoon.reflect.CtModel;
import spoon.reflect.declaration.CtElement;
import spoon.reflect.declaration.CtMethod;
import spoon.reflect.visitor.filter.NamedElementFilter;
import spoon.reflect.visitor.filter.TypeFilter;
import spoon.support.compiler.VirtualFile;

/**
 * A test's source, built into a Spoon model whose data flow DataFlowLauncher builds. The launcher keeps one
 * graph model for all, so each test's classes have names of their own.
 */
class TestModel {
    static {
        DataFlowLocator.register(ErrorHandler.class, (info, exception) -> {
            throw new AssertionError(info, exception);
        });
    }

    final DataFlowImpl dataFlow;
    private final CtModel model;

    TestModel(String source) {
        Launcher launcher = new Launcher();
        launcher.addInputResource(new VirtualFile(source));
        launcher.getEnvironment().setNoClasspath(true);
        launcher.getEnvironment().setComplianceLevel(17);
        model = launcher.buildModel();
        dataFlow = new DataFlowImpl(DataFlowLauncher.getInstance().buildDataFlow(model), executable -> { });
    }

    CtMethod<?> method(String name) {
        return model.getElements(new NamedElementFilter<>(CtMethod.class, name)).get(0);
    }

    /** The first element of the type on the line. */
    <T extends CtElement> T at(Class<T> type, int line) {
        return model.getElements(new TypeFilter<>(type)).stream()
                .filter(element -> element.getPosition().isValidPosition() && element.getPosition().getLine() == line)
                .findFirst().orElseThrow();
    }

    static List<Integer> lines(List<? extends CtElement> elements) {
        return elements.stream().map(element -> element.getPosition().getLine()).sorted().collect(Collectors.toList());
    }
}
