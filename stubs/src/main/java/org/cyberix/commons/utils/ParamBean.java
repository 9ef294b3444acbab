// Stand-in for the billing platform's ParamBean (application settings): a system property, else the settings file, else the default.
package org.cyberix.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings come from the system properties first, then from the properties file named by the system
 * property or environment variable {@code cyberix.properties} / {@code CYBERIX_PROPERTIES} (if any).
 */
public class ParamBean {

    private static ParamBean instance;

    private final Properties properties = new Properties();

    private final String provider;

    protected ParamBean(String provider) {
        this.provider = provider;
        String file = System.getProperty("cyberix.properties", System.getenv("CYBERIX_PROPERTIES"));
        if (file != null && new File(file).isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read settings file " + file, e);
            }
        }
    }

    public static synchronized ParamBean getInstance() {
        if (instance == null) {
            instance = new ParamBean(null);
        }
        return instance;
    }

    public static ParamBean getInstanceByProvider(String provider) {
        return getInstance();
    }

    public String getProperty(String key, String defaultValue) {
        String value = System.getProperty(key);
        if (value == null) {
            value = properties.getProperty(key);
        }
        return value != null ? value : defaultValue;
    }

    public String getProperty(String key) {
        return getProperty(key, null);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public boolean getPropertyAsBoolean(String key, boolean defaultValue) {
        String value = getProperty(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public Integer getPropertyAsInteger(String key, Integer defaultValue) {
        String value = getProperty(key, null);
        return value == null ? defaultValue : Integer.valueOf(value.trim());
    }

    public Long getPropertyAsLong(String key, Long defaultValue) {
        String value = getProperty(key, null);
        return value == null ? defaultValue : Long.valueOf(value.trim());
    }

    /** The provider's data directory: {@code providers.rootDir} (default ./cyberixdata) / provider code (default {@code cyberix.provider}, the users' provider). */
    public String getChrootDir(String providerCode) {
        String root = getProperty("providers.rootDir", "./cyberixdata");
        String code = providerCode != null && !providerCode.isEmpty() ? providerCode : getProperty("cyberix.provider", "DEMO");
        return root + File.separator + code;
    }

    public String getChrootDir() {
        return getChrootDir(provider);
    }
}
