package sample.lib;

// Left out of the analysis by the exclude setting in build.gradle.
public class Generated {
}
