// Stand-in for the Flutter engine's DartExecutor: Dart code can't run here, so isExecutingDart() stays
// false until an entrypoint is "executed"; it is the binary messenger that method channels use.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {

    private boolean executingDart;

    public boolean isExecutingDart() {
        return executingDart;
    }

    /**
     * Ignores the entrypoint and runs no Dart, unlike the real executor; it only sets the flag.
     */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        executingDart = true;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
