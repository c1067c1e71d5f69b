package testsupport;

import forumserver.ForumServer;

import java.io.IOException;

/**
 * The stub forum backend for tests: started once per test JVM on a free loopback port, and the
 * app pointed at it through the "forum.baseUrl" setting before app.net.ApiUrls loads.
 */
public final class TestServer {
    private static ForumServer server;

    private TestServer() {
    }

    public static synchronized ForumServer get() {
        if (server == null) {
            String fixed = System.getProperty("forum.port");
            server = new ForumServer(fixed != null ? Integer.parseInt(fixed) : 0);
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("forum.baseUrl", server.baseUrl());
        }
        return server;
    }
}
