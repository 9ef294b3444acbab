// Stand-in for the billing platform's ResourceBundle (the GUI labels of jobs and custom fields): only the members this project uses.
package org.cyberix.util;

import java.util.MissingResourceException;

public class ResourceBundle {

    private static final String BUNDLE = "messages";

    /** The label of the key in the classpath bundle "messages", or the key itself when there is none. */
    public String getString(String key) {
        try {
            return java.util.ResourceBundle.getBundle(BUNDLE).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
