// Runtime glue of the stand-in: boots the program (finds its classes, starts Hibernate on PostgreSQL, then Weld SE).
package org.cyberix.start;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.enterprise.inject.spi.Extension;
import javax.persistence.Entity;
import javax.persistence.Embeddable;
import javax.persistence.MappedSuperclass;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.crm.Provider;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's classes are those of the archive (or classes directory) holding this class. Mapped classes go
 * to Hibernate, which creates or updates the schema; all others are offered to Weld as bean classes.
 */
public final class Platform {

    private static final Logger log = LoggerFactory.getLogger(Platform.class);

    private static WeldContainer container;

    private static final List<Class<?>> CLASSES = new ArrayList<>();

    private Platform() {
    }

    public static synchronized WeldContainer boot() {
        if (container != null) {
            return container;
        }
        List<Class<?>> entities = new ArrayList<>();
        List<Class<?>> beans = new ArrayList<>();
        for (Class<?> c : programClasses()) {
            CLASSES.add(c);
            if (c.isAnnotationPresent(Entity.class) || c.isAnnotationPresent(MappedSuperclass.class) || c.isAnnotationPresent(Embeddable.class)) {
                if (c.isAnnotationPresent(Entity.class)) {
                    entities.add(c);
                }
            } else if (isBeanCandidate(c)) {
                beans.add(c);
            }
        }
        log.info("Starting JPA on {} with {} entities", Jpa.jdbcUrl(), entities.size());
        Jpa.start(entities);
        storeProvider();
        // Discovery is off, so only the classes passed to beanClasses become beans, while a Java
        // EE container would scan the deployed bean archives itself.
        Weld weld = new Weld("cyberix").disableDiscovery().addExtension(new PlatformExtension()).property("org.jboss.weld.construction.relaxed", true)
            .beanClasses(beans.toArray(new Class<?>[0]));
        container = weld.initialize();
        // As the EJB container does at deployment: @Startup singletons are created, @Schedule timers start.
        HostBeans.start(container, beans);
        Runtime.getRuntime().addShutdownHook(new Thread(Platform::shutdown));
        return container;
    }

    /** The host always holds its provider: the users' one that the settings name (cyberix.provider, as ParamBean names it) is stored when absent. */
    private static void storeProvider() {
        String code = ParamBean.getInstance().getProperty("cyberix.provider", "DEMO");
        Jpa.inNewTransaction(() -> {
            if (Jpa.entityManager().createQuery("select count(p) from Provider p where p.code = :code", Long.class).setParameter("code", code)
                .getSingleResult() == 0) {
                Provider provider = new Provider();
                provider.setCode(code);
                Jpa.entityManager().persist(provider);
            }
            return null;
        });
    }

    public static synchronized void shutdown() {
        HostBeans.stop();
        if (container != null && container.isRunning()) {
            container.shutdown();
        }
        container = null;
        Jpa.stop();
    }

    /** All loadable classes of the program. */
    public static List<Class<?>> classes() {
        return CLASSES;
    }

    /** A class of the program by full name or simple name. */
    public static Class<?> findClass(String name) {
        for (Class<?> c : CLASSES) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        Class<?> found = null;
        for (Class<?> c : CLASSES) {
            if (c.getSimpleName().equals(name)) {
                if (found != null) {
                    throw new IllegalArgumentException("Several classes are named " + name + ": " + found.getName() + ", " + c.getName() + ". Give the full name.");
                }
                found = c;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("No class " + name + " in the program");
        }
        return found;
    }

    private static boolean isBeanCandidate(Class<?> c) {
        if (c.isInterface() || c.isAnnotation() || c.isEnum() || c.isAnonymousClass() || c.isLocalClass() || c.isSynthetic()) {
            return false;
        }
        if (c.isMemberClass() && !Modifier.isStatic(c.getModifiers())) {
            return false;
        }
        return !Extension.class.isAssignableFrom(c);
    }

    private static List<Class<?>> programClasses() {
        List<String> names = new ArrayList<>();
        try {
            Path location = Paths.get(Platform.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(location)) {
                try (Stream<Path> files = Files.walk(location)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(className(location.relativize(p).toString())));
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                        String n = e.nextElement().getName();
                        if (n.endsWith(".class")) {
                            names.add(className(n));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the program's classes", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader()
                : Platform.class.getClassLoader();
        for (String n : names) {
            if (n.endsWith("package-info") || n.endsWith("module-info")) {
                continue;
            }
            try {
                classes.add(Class.forName(n, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                log.warn("Class {} cannot be loaded: {}", n, e.toString());
            }
        }
        return classes;
    }

    private static String className(String path) {
        String n = path.replace(File.separatorChar, '/').replace('/', '.');
        return n.substring(0, n.length() - ".class".length());
    }
}
