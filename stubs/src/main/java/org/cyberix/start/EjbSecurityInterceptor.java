// Runtime glue of the stand-in: honours EJB @RolesAllowed / @DenyAll / @PermitAll against the roles of the calling user.
package org.cyberix.start;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.annotation.Priority;
import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBAccessException;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;

/** As the EJB container does, the caller's roles are checked before the business method (and its transaction) runs. */
@EjbTransactional
@Interceptor
@Priority(Interceptor.Priority.PLATFORM_BEFORE + 100)
public class EjbSecurityInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;

    @Inject
    @CurrentUser
    private CyberixUser caller;

    @AroundInvoke
    public Object checkRoles(InvocationContext ctx) throws Exception {
        Method method = ctx.getMethod();
        if (!Modifier.isPublic(method.getModifiers())) {
            return ctx.proceed();
        }
        if (method.isAnnotationPresent(DenyAll.class)) {
            throw new EJBAccessException("Access to " + method + " is denied");
        }
        if (method.isAnnotationPresent(PermitAll.class)) {
            return ctx.proceed();
        }
        RolesAllowed allowed = method.getAnnotation(RolesAllowed.class);
        if (allowed == null && !method.getDeclaringClass().isAnnotationPresent(PermitAll.class)) {
            allowed = method.getDeclaringClass().getAnnotation(RolesAllowed.class);
        }
        if (allowed != null) {
            for (String role : allowed.value()) {
                if (caller.hasRole(role)) {
                    return ctx.proceed();
                }
            }
            throw new EJBAccessException("User " + caller.getUserName() + " has none of the roles " + String.join(", ", allowed.value()) + " required by " + method);
        }
        return ctx.proceed();
    }
}
