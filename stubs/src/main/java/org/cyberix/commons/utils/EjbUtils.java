// Stand-in for the billing platform's EjbUtils: looks a bean up by its class's simple name in the CDI container.
package org.cyberix.commons.utils;

import java.net.InetAddress;

import javax.enterprise.inject.spi.CDI;

import org.cyberix.start.PlatformExtension;

public class EjbUtils {

    public static Object getServiceInterface(String serviceName) {
        Class<?> beanClass = PlatformExtension.beanClassBySimpleName(serviceName);
        if (beanClass == null) {
            return null;
        }
        return CDI.current().select(beanClass).get();
    }

    public static String getCurrentClusterNode() {
        String node = System.getProperty("jboss.node.name");
        if (node != null) {
            return node;
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
