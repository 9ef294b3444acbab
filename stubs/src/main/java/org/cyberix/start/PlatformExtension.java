// Runtime glue of the stand-in: a Weld extension that turns EJBs into CDI beans (scope, transactions, @EJB and @PersistenceContext injection).
package org.cyberix.start;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.NormalScope;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.literal.InjectLiteral;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;
import javax.enterprise.inject.spi.configurator.AnnotatedTypeConfigurator;
import javax.inject.Inject;
import javax.inject.Scope;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.MappedSuperclass;
import javax.persistence.PersistenceContext;

public class PlatformExtension implements Extension {

    private static final Map<String, Class<?>> BY_SIMPLE_NAME = new ConcurrentHashMap<>();

    /** A bean class of the program by its simple name (as the platform's EjbUtils looks EJBs up). */
    public static Class<?> beanClassBySimpleName(String simpleName) {
        return BY_SIMPLE_NAME.get(simpleName);
    }

    <T> void processType(@Observes ProcessAnnotatedType<T> pat) {
        AnnotatedType<T> type = pat.getAnnotatedType();
        Class<T> c = type.getJavaClass();
        if (type.isAnnotationPresent(Entity.class) || type.isAnnotationPresent(MappedSuperclass.class) || type.isAnnotationPresent(Embeddable.class)) {
            pat.veto();
            return;
        }
        if (!c.isInterface() && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
            BY_SIMPLE_NAME.putIfAbsent(c.getSimpleName(), c);
        }
        boolean ejb = type.isAnnotationPresent(Stateless.class) || type.isAnnotationPresent(Singleton.class) || type.isAnnotationPresent(Stateful.class);
        boolean resourceFields = type.getFields().stream()
            .anyMatch(f -> (f.isAnnotationPresent(EJB.class) || f.isAnnotationPresent(PersistenceContext.class)) && !f.isAnnotationPresent(Inject.class));
        if (!ejb && !resourceFields) {
            return;
        }
        AnnotatedTypeConfigurator<T> cfg = pat.configureAnnotatedType();
        if (ejb) {
            if (!hasScope(type) && !type.isAnnotationPresent(Stateful.class) && c.getTypeParameters().length == 0) {
                // With no scope of its own, a @Stateless or @Singleton class becomes one
                // application-scoped instance for all callers, unlike the pooled @Stateless
                // instances of an EJB container; a @Stateful class stays @Dependent.
                cfg.add(ApplicationScoped.Literal.INSTANCE);
            }
            // A generic class can only be @Dependent (CDI rule), so it keeps that scope.
            cfg.add(EjbTransactional.Literal.INSTANCE);
        }
        if (resourceFields) {
            // CDI then resolves these fields by type, so an annotation's beanName or unitName
            // plays no part.
            cfg.filterFields(f -> (f.isAnnotationPresent(EJB.class) || f.isAnnotationPresent(PersistenceContext.class)) && !f.isAnnotationPresent(Inject.class))
                .forEach(f -> f.add(InjectLiteral.INSTANCE));
        }
    }

    private static boolean hasScope(AnnotatedType<?> type) {
        for (Annotation a : type.getAnnotations()) {
            Class<? extends Annotation> at = a.annotationType();
            if (at.isAnnotationPresent(NormalScope.class) || at.isAnnotationPresent(Scope.class)) {
                return true;
            }
        }
        return false;
    }
}
