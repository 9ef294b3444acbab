// Stand-in for the billing platform's ReflectionUtils: only the members this project uses.
package org.cyberix.commons.utils;

import java.lang.annotation.Annotation;
import java.util.LinkedHashSet;
import java.util.Set;

import org.cyberix.start.Platform;

public class ReflectionUtils {

    /** The program's classes in the package (or below) that carry the annotation. */
    public static Set<Class<?>> getClassesAnnotatedWith(Class<? extends Annotation> annotationClass, String prefix) {
        Set<Class<?>> classes = new LinkedHashSet<>();
        for (Class<?> c : Platform.classes()) {
            if ((prefix == null || c.getName().startsWith(prefix)) && c.isAnnotationPresent(annotationClass)) {
                classes.add(c);
            }
        }
        return classes;
    }
}
