/*
 * Builds a greeting by putting "Hello, " before the given name.
 */
package sample.lib;

public class Greeter {
    public String greet(String name) {
        return "Hello, " + name;
    }
}
