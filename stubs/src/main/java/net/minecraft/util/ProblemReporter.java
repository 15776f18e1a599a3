// Stand-in for Minecraft's ProblemReporter: collects problems met while reading or writing data.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    void report(String problem);

    class Collector implements ProblemReporter {
        private final List<String> problems = new ArrayList<>();

        @Override public void report(String problem) { problems.add(problem); }
        public boolean isEmpty() { return problems.isEmpty(); }
        public String getReport() { return String.join("\n", problems); }
    }
}
