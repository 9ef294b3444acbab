// Runtime glue of the stand-in: gives each stand-in entity that names no id generator of its own a sequence <table>_seq, as the platform's entities have.
package org.cyberix.start;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.cyberix.model.BaseEntity;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.GenericGenerators;

/**
 * BaseEntity's id takes the generator named ID_GENERATOR, which each platform entity declares on its class. Hibernate
 * resolves the name of an entity that declares none against whichever entity declared one last, so its sequence would
 * change as classes come and go. For those entities a JPA mapping file (written at start) declares the generator.
 */
final class StandInSequences {

    private static final String GENERATOR = "ID_GENERATOR";

    private static final String RESOURCE = "META-INF/cyberix-stand-in-sequences.xml";

    private StandInSequences() {
    }

    static void addTo(Collection<Class<?>> entityClasses, List<String> mappingFiles, Consumer<ClassLoader> classLoaderSetter) {
        List<Class<?>> needing = new ArrayList<>();
        for (Class<?> c : entityClasses) {
            if (BaseEntity.class.isAssignableFrom(c) && isRootEntity(c) && !declaresGenerator(c) && !declaresOwnId(c)) {
                needing.add(c);
            }
        }
        if (needing.isEmpty()) {
            return;
        }
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<entity-mappings xmlns=\"http://xmlns.jcp.org/xml/ns/persistence/orm\" version=\"2.2\">\n");
        for (Class<?> c : needing) {
            xml.append("  <entity class=\"").append(c.getName()).append("\" metadata-complete=\"false\">\n");
            xml.append("    <sequence-generator name=\"").append(GENERATOR).append("\" sequence-name=\"").append(tableName(c))
                .append("_seq\" allocation-size=\"1\"/>\n");
            xml.append("  </entity>\n");
        }
        xml.append("</entity-mappings>\n");
        try {
            Path dir = Files.createTempDirectory("cyberix-orm");
            Path file = dir.resolve(RESOURCE);
            Files.createDirectories(file.getParent());
            Files.write(file, xml.toString().getBytes(StandardCharsets.UTF_8));
            file.toFile().deleteOnExit();
            file.getParent().toFile().deleteOnExit();
            dir.toFile().deleteOnExit();
            ClassLoader parent = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader()
                    : StandInSequences.class.getClassLoader();
            classLoaderSetter.accept(new URLClassLoader(new URL[] { dir.toUri().toURL() }, parent));
            mappingFiles.add(RESOURCE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the stand-in sequence mapping", e);
        }
    }

    private static boolean isRootEntity(Class<?> c) {
        for (Class<?> s = c.getSuperclass(); s != null && s != Object.class; s = s.getSuperclass()) {
            if (s.isAnnotationPresent(Entity.class)) {
                return false;
            }
        }
        return true;
    }

    private static boolean declaresGenerator(Class<?> c) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            GenericGenerator gg = k.getAnnotation(GenericGenerator.class);
            if (gg != null && GENERATOR.equals(gg.name())) {
                return true;
            }
            GenericGenerators ggs = k.getAnnotation(GenericGenerators.class);
            if (ggs != null) {
                for (GenericGenerator g : ggs.value()) {
                    if (GENERATOR.equals(g.name())) {
                        return true;
                    }
                }
            }
            SequenceGenerator sg = k.getAnnotation(SequenceGenerator.class);
            if (sg != null && GENERATOR.equals(sg.name())) {
                return true;
            }
            TableGenerator tg = k.getAnnotation(TableGenerator.class);
            if (tg != null && GENERATOR.equals(tg.name())) {
                return true;
            }
        }
        return false;
    }

    /** An entity that maps its own id (not BaseEntity's) keeps its own generation. */
    private static boolean declaresOwnId(Class<?> c) {
        for (Class<?> k = c; k != null && k != BaseEntity.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.isAnnotationPresent(Id.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String tableName(Class<?> c) {
        Table table = c.getAnnotation(Table.class);
        if (table != null && !table.name().isEmpty()) {
            return table.name().replace("\"", "").replace("`", "");
        }
        Entity entity = c.getAnnotation(Entity.class);
        return (entity != null && !entity.name().isEmpty() ? entity.name() : c.getSimpleName()).toLowerCase();
    }
}
