/*
 * Prints a greeting for the first argument, or for "world" when none is given.
 */
package sample.app;

import sample.lib.Greeter;

public class Main {
    public static void main(String[] args) {
        System.out.println(new Greeter().greet(args.length > 0 ? args[0] : "world"));
    }
}
