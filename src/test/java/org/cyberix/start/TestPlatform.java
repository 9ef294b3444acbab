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
        // Runs before the database setup and Platform.boot() so that CYBERIX_KEYSTORE already
        // points at the local middleware. On later calls it returns at once because biztalk is
        // set.
        startBiztalk();
        // Only a run without its own db.url is moved to the test database and has its schema
        // dropped. A given db.url is used as it is. On later calls db.url is set, so the schema is
        // recreated once per JVM.
        if (System.getProperty("db.url") == null) {
            System.setProperty("db.url", Jpa.setting("db.test.url", "DB_TEST_URL", "jdbc:postgresql://"
                + Jpa.setting("db.host", "DB_HOST", "localhost") + ":" + Jpa.setting("db.port", "DB_PORT", "5432") + "/cyberix_test"));
            System.setProperty("hibernate.hbm2ddl.auto", "create");
            freshSchema(System.getProperty("db.url"));
        }
        Platform.boot();
    }

    /** The run starts on an empty schema, so the tables the start creates from custom_tables.sql start empty too. */
    private static void freshSchema(String url) {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(url, Jpa.setting("db.user", "DB_USER", "cyberix"),
                Jpa.setting("db.password", "DB_PASSWORD", "cyberix")); java.sql.Statement s = c.createStatement()) {
            // Cascade also drops tables Hibernate does not map, so nothing from an earlier run
            // survives.
            s.execute("drop schema public cascade; create schema public");
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static org.cyberix.start.outside.BiztalkMiddleware biztalk;

    /**
     * The invoice-export middleware replacement on localhost, started before the program so that the keystore it reads
     * its endpoint from when BiztalkService loads (CYBERIX_KEYSTORE: biztalk.url, biztalk.username, biztalk.password)
     * points at it. Null when the run gives a keystore of its own.
     */
    public static synchronized org.cyberix.start.outside.BiztalkMiddleware biztalk() {
        boot();
        return biztalk;
    }

    private static void startBiztalk() {
        // A keystore given by the run wins: then no middleware is started and biztalk() returns
        // null.
        if (biztalk != null || System.getProperty("CYBERIX_KEYSTORE", System.getenv("CYBERIX_KEYSTORE")) != null) {
            return;
        }
        // These credentials must match the username and password written to the keystore below, or
        // the export calls are refused.
        biztalk = new org.cyberix.start.outside.BiztalkMiddleware(0).credentials("billing-export", "export-pw");
        try {
            java.nio.file.Path keystore = java.nio.file.Files.createTempFile("cyberix-keystore", ".properties");
            keystore.toFile().deleteOnExit();
            java.nio.file.Files.writeString(keystore, "biztalk.url=" + biztalk.url() + "/biztalk/orders\nbiztalk.username=billing-export\nbiztalk.password=export-pw\n");
            System.setProperty("CYBERIX_KEYSTORE", keystore.toString());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves the REST resources once for the whole test run, on a free port of localhost; returns the base URL. */
    public static synchronized String serve() throws java.io.IOException {
        boot();
        // The first call starts the server and later calls return the same URL. The method is
        // synchronized, so two threads never start two servers.
        if (baseUrl == null) {
            int port;
            // Port 0 lets the OS pick a free port. The socket is closed again before RestServer
            // binds that port.
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            RestServer.start("localhost", port);
            baseUrl = "http://localhost:" + port;
        }
        return baseUrl;
    }
}
