// Sample input of DataFlowExample: readInput() is its taint source, sanitize() its sanitizer, execute() its sink.
public class Sample {
    static class Resource {
        void use(String data) { }
        void close() { }
    }

    String readInput() {
        return System.getenv("INPUT");
    }

    String load() {
        return readInput();
    }

    String sanitize(String value) {
        return value.replace("'", "");
    }

    void execute(String query) {
        System.out.println(query);
    }

    void process(boolean strict) {
        // Only literals and operators, so the example's constant folding applies: 2 * 3.5 + 1
        // gives 8.0.
        double rate = 2 * 3.5 + 1;
        int base = 10;
        int total = base + 4;
        String user = load();
        String safe = sanitize(user);
        // When strict is true, user is redefined, so the first execute call gets either the value
        // from load() or the literal.
        if (strict) {
            user = "guest";
        }
        execute(user);
        execute(safe);
        int sum = 0;
        // total is 10 + 4 = 14, so sum ends as 0 + 1 + ... + 13 = 91, and 99.0 is printed.
        for (int i = 0; i < total; i++) {
            sum = sum + i;
        }
        System.out.println(rate + sum);
    }

    void closeOnOneBranch(boolean ok) {
        Resource resource = new Resource();
        // close() runs only when ok is true; the path with ok false never calls it.
        if (ok) {
            resource.use(load());
            resource.close();
        }
    }

    void closeOnAllPaths(boolean ok) {
        Resource resource = new Resource();
        try {
            resource.use(ok ? "a" : "b");
        } finally {
            resource.close();
        }
    }
}
