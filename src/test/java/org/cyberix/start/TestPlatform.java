package org.cyberix.start;

/**
 * Boots the start once for the whole test run, on the test database (db.test.url / DB_TEST_URL, default
 * jdbc:postgresql://DB_HOST:DB_PORT/cyberix_test) with its schema recreated. Test classes call {@link #boot()} in
 * their {@code @BeforeAll} and leave the platform running: it is stopped when the JVM ends.
 */
public final class TestPlatform {

    private static String baseUrl;

    private TestPlatform() {
    }

    public static synchronized void boot() {
        if (System.getProperty("db.url") == null) {
            System.setProperty("db.url", Jpa.setting("db.test.url", "DB_TEST_URL", "jdbc:postgresql://"
                + Jpa.setting("db.host", "DB_HOST", "localhost") + ":" + Jpa.setting("db.port", "DB_PORT", "5432") + "/cyberix_test"));
            System.setProperty("hibernate.hbm2ddl.auto", "create");
        }
        Platform.boot();
    }

    /** Serves the REST resources once for the whole test run, on a free port of localhost; returns the base URL. */
    public static synchronized String serve() throws java.io.IOException {
        boot();
        if (baseUrl == null) {
            int port;
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            RestServer.start("localhost", port);
            baseUrl = "http://localhost:" + port;
        }
        return baseUrl;
    }
}
