// Runtime glue of the stand-in: honours EJB @TransactionAttribute (REQUIRED by default) on the thread's JPA transactions, and @Asynchronous.
package org.cyberix.start;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Priority;
import javax.ejb.ApplicationException;
import javax.ejb.Asynchronous;
import javax.ejb.EJBException;
import javax.ejb.EJBTransactionRequiredException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.enterprise.inject.spi.CDI;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;

@EjbTransactional
@Interceptor
@Priority(Interceptor.Priority.PLATFORM_BEFORE + 200)
public class EjbTransactionInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The container's thread for @Asynchronous calls: one, so they run in the order they were made. */
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ejb-async");
        t.setDaemon(true);
        return t;
    });

    @Inject
    @CurrentUser
    private CyberixUser caller;

    @AroundInvoke
    public Object manageTransaction(InvocationContext ctx) throws Exception {
        if (!java.lang.reflect.Modifier.isPublic(ctx.getMethod().getModifiers())) {
            // Only public methods are EJB business methods: others run in the caller's transaction context.
            return ctx.proceed();
        }
        if (asynchronous(ctx.getMethod()) && ctx.getContextData().putIfAbsent(Asynchronous.class.getName(), Boolean.TRUE) == null) {
            return dispatch(ctx);
        }
        if (beanManaged(ctx.getTarget().getClass())) {
            // A bean-managed bean gets no container transaction: the caller's one is suspended while it runs.
            return Jpa.isTransactionActive() ? Jpa.callChecked(new Jpa.Frame(false), ctx::proceed, EjbTransactionInterceptor::rollsBack) : ctx.proceed();
        }
        boolean active = Jpa.isTransactionActive();
        switch (attribute(ctx)) {
        case REQUIRES_NEW:
            return Jpa.callChecked(new Jpa.Frame(true), ctx::proceed, EjbTransactionInterceptor::rollsBack);
        case MANDATORY:
            if (!active) {
                throw new EJBTransactionRequiredException("Transaction required by " + ctx.getMethod());
            }
            return ctx.proceed();
        case NEVER:
            if (active) {
                throw new EJBException("No transaction allowed for " + ctx.getMethod());
            }
            return ctx.proceed();
        case NOT_SUPPORTED:
            return active ? Jpa.callChecked(new Jpa.Frame(false), ctx::proceed, EjbTransactionInterceptor::rollsBack) : ctx.proceed();
        case SUPPORTS:
            return ctx.proceed();
        case REQUIRED:
        default:
            return active ? ctx.proceed() : Jpa.callChecked(new Jpa.Frame(true), ctx::proceed, EjbTransactionInterceptor::rollsBack);
        }
    }

    private static boolean asynchronous(Method method) {
        return method.isAnnotationPresent(Asynchronous.class) || method.getDeclaringClass().isAnnotationPresent(Asynchronous.class);
    }

    /**
     * As the container does for an @Asynchronous method: it runs on another thread, as the caller's user, in no transaction
     * of the caller's (its own attribute applies there); the caller gets at once a Future of its result (null when void).
     */
    private Future<?> dispatch(InvocationContext ctx) {
        CyberixUser user = caller.unProxy();
        Future<?> done = ASYNC.submit(() -> {
            CurrentUserProvider users = CDI.current().select(CurrentUserProvider.class).get();
            users.reestablishAuthentication(user);
            try {
                Object result = manageTransaction(ctx);
                return result instanceof Future ? ((Future<?>) result).get() : result;
            } finally {
                users.reestablishAuthentication(null);
                Jpa.closeAmbient();
            }
        });
        return ctx.getMethod().getReturnType() == void.class ? null : done;
    }

    /** EJB rule: system (unchecked) exceptions roll back, application exceptions as they declare. */
    static boolean rollsBack(Throwable t) {
        for (Class<?> c = t.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            ApplicationException ae = c.getAnnotation(ApplicationException.class);
            if (ae != null && (c == t.getClass() || ae.inherited())) {
                return ae.rollback();
            }
        }
        return t instanceof RuntimeException || t instanceof Error;
    }

    /** {@code @TransactionManagement(BEAN)} on the bean class (or a superclass of it). */
    private static boolean beanManaged(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            TransactionManagement tm = c.getAnnotation(TransactionManagement.class);
            if (tm != null) {
                return tm.value() == TransactionManagementType.BEAN;
            }
        }
        return false;
    }

    /**
     * EJB applies a class-level attribute only to methods that class declares; this walk lets a
     * subclass method take a superclass's attribute instead of REQUIRED.
     */
    private static TransactionAttributeType attribute(InvocationContext ctx) {
        Method method = ctx.getMethod();
        TransactionAttribute ta = method.getAnnotation(TransactionAttribute.class);
        if (ta != null) {
            return ta.value();
        }
        for (Class<?> c = method.getDeclaringClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            ta = c.getAnnotation(TransactionAttribute.class);
            if (ta != null) {
                return ta.value();
            }
        }
        return TransactionAttributeType.REQUIRED;
    }
}
