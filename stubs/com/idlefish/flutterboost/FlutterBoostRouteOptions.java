// Stand-in for FlutterBoost's FlutterBoostRouteOptions: the page name and arguments of a page to open.
package com.idlefish.flutterboost;

import java.util.Map;

/**
 * This stub keeps only the page name, arguments and opaque flag; FlutterBoost's own builder also
 * takes a requestCode for opening a page for a result, which this one lacks.
 */
public class FlutterBoostRouteOptions {

    private final String pageName;
    private final Map<String, Object> arguments;
    private final boolean opaque;

    private FlutterBoostRouteOptions(Builder builder) {
        this.pageName = builder.pageName;
        this.arguments = builder.arguments;
        this.opaque = builder.opaque;
    }

    public String pageName() {
        return pageName;
    }

    public Map<String, Object> arguments() {
        return arguments;
    }

    public boolean opaque() {
        return opaque;
    }

    public static class Builder {
        private String pageName;
        private Map<String, Object> arguments;
        private boolean opaque = true;

        public Builder pageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder arguments(Map<String, Object> arguments) {
            this.arguments = arguments;
            return this;
        }

        public Builder opaque(boolean opaque) {
            this.opaque = opaque;
            return this;
        }

        public FlutterBoostRouteOptions build() {
            return new FlutterBoostRouteOptions(this);
        }
    }
}
