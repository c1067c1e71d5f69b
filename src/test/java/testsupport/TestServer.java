/*
 * Keeps one ForumServer per JVM. get() starts it on the port from the "forum.port" property, or on
 * a free one (port 0), and publishes its base URL as "forum.baseUrl". fresh() replaces it with a
 * new server on the same port, so the data resets while the published URL stays valid. Both
 * methods are synchronized on the class.
 */
package testsupport;

import forumserver.ForumServer;

import java.io.IOException;

/**
 * The stub forum backend for tests: started once per test JVM on a free loopback port, and the
 * app pointed at it through the "forum.baseUrl" setting before app.net.ApiUrls loads; each test
 * starts from the seed data on that same port (fresh()).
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

    /** A server with only the seed data again, on the same address, so no test sees another's writes. */
    public static synchronized void fresh() {
        // Before get() has run there is no server, and nothing to reset.
        if (server != null) {
            // Takes the digits after the last colon, so "…:45123" gives 45123; the base URL must
            // end with the port.
            int port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
            server.stop();
            server = new ForumServer(port);
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
