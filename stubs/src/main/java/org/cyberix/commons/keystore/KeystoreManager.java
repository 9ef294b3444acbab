// Stand-in for the billing platform's KeystoreManager (credentials store): here a properties file named by the system property or environment variable CYBERIX_KEYSTORE; only the members this project uses.
package org.cyberix.commons.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public final class KeystoreManager {

    private KeystoreManager() {
    }

    private static Path keystorePath() {
        String location = System.getProperty("CYBERIX_KEYSTORE", System.getenv("CYBERIX_KEYSTORE"));
        return location == null ? null : Paths.get(location);
    }

    public static boolean existKeystore() {
        Path path = keystorePath();
        return path != null && Files.isReadable(path);
    }

    public static String retrieveCredential(String credential) {
        Path path = keystorePath();
        if (path == null) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty(credential);
    }
}
