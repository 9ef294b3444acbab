// Runtime glue of the stand-in: RESTEasy in an embedded Undertow on localhost serving every @Path resource, with the SecurityHeadersFilter.
package org.cyberix.start;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.context.control.RequestContextController;
import javax.enterprise.inject.spi.CDI;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

import org.cyberix.admin.web.filter.SecurityHeadersFilter;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.jboss.resteasy.plugins.server.undertow.UndertowJaxrsServer;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResourceFactory;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

import io.undertow.Undertow;
import io.undertow.servlet.Servlets;
import io.undertow.servlet.api.DeploymentInfo;

public final class RestServer {

    private final UndertowJaxrsServer server;

    private final int resourceCount;

    private RestServer(UndertowJaxrsServer server, int resourceCount) {
        this.server = server;
        this.resourceCount = resourceCount;
    }

    public int resourceCount() {
        return resourceCount;
    }

    public void stop() {
        server.stop();
    }

    /** Serves every concrete class of the program that is (or implements) a @Path resource, at its own path. */
    public static RestServer start(String host, int port) {
        ResteasyDeployment deployment = new ResteasyDeployment();
        int count = 0;
        for (Class<?> c : Platform.classes()) {
            if (c.isInterface() || Modifier.isAbstract(c.getModifiers()) || c.isAnonymousClass() || c.isLocalClass()) {
                continue;
            }
            if (isResource(c)) {
                deployment.getResourceFactories().add(new CdiResourceFactory(c));
                count++;
            } else if (c.isAnnotationPresent(Provider.class)) {
                deployment.getActualProviderClasses().add(c);
            }
        }
        UndertowJaxrsServer server = new UndertowJaxrsServer().start(Undertow.builder().addHttpListener(port, host));
        DeploymentInfo di = server.undertowDeployment(deployment, "/");
        di.setClassLoader(RestServer.class.getClassLoader());
        di.setContextPath("/");
        di.setDeploymentName("cyberix");
        di.addFilter(Servlets.filter("SecurityHeadersFilter", SecurityHeadersFilter.class));
        di.addFilterUrlMapping("SecurityHeadersFilter", "/*", DispatcherType.REQUEST);
        di.addFilter(Servlets.filter("RequestContextFilter", RequestContextFilter.class));
        di.addFilterUrlMapping("RequestContextFilter", "/*", DispatcherType.REQUEST);
        di.addFilter(Servlets.filter("CallerFilter", CallerFilter.class));
        di.addFilterUrlMapping("CallerFilter", "/*", DispatcherType.REQUEST);
        server.deploy(di);
        return new RestServer(server, count);
    }

    static boolean isResource(Class<?> c) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            if (k.isAnnotationPresent(Path.class)) {
                return true;
            }
            for (Class<?> i : allInterfaces(k)) {
                if (i.isAnnotationPresent(Path.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Class<?>> allInterfaces(Class<?> c) {
        List<Class<?>> all = new ArrayList<>();
        for (Class<?> i : c.getInterfaces()) {
            all.add(i);
            all.addAll(allInterfaces(i));
        }
        return all;
    }

    /** Each request gets the resource from the CDI container (so its injections, interceptors and transactions apply). */
    static final class CdiResourceFactory implements ResourceFactory {
        private final Class<?> resourceClass;

        CdiResourceFactory(Class<?> resourceClass) {
            this.resourceClass = resourceClass;
        }

        @Override
        public Class<?> getScannableClass() {
            return resourceClass;
        }

        @Override
        public void registered(ResteasyProviderFactory factory) {
        }

        @Override
        public Object createResource(HttpRequest request, HttpResponse response, ResteasyProviderFactory factory) {
            // The resource lives as long as its CDI scope says, not for one request as JAX-RS
            // would have it by default, so a @Stateless resource that PlatformExtension makes
            // application-scoped is one instance for all requests.
            return CDI.current().select(resourceClass).get();
        }

        @Override
        public void requestFinished(HttpRequest request, HttpResponse response, Object resource) {
        }

        @Override
        public void unregistered() {
        }
    }

    /**
     * The caller of each HTTP request, as the platform's security context gives it: the user named by the header
     * {@code X-Cyberix-User} with the comma-separated roles of {@code X-Cyberix-Roles}; without that header, the
     * default user of the settings ({@code cyberix.user}, {@code cyberix.roles}).
     */
    public static final class CallerFilter implements Filter {
        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            CurrentUserProvider users = CDI.current().select(CurrentUserProvider.class).get();
            String userName = ((HttpServletRequest) request).getHeader("X-Cyberix-User");
            CyberixUser caller = null;
            if (userName != null && !userName.isEmpty()) {
                String roles = ((HttpServletRequest) request).getHeader("X-Cyberix-Roles");
                Set<String> roleSet = new HashSet<>();
                for (String role : (roles == null ? "" : roles).split(",")) {
                    if (!role.trim().isEmpty()) {
                        roleSet.add(role.trim());
                    }
                }
                caller = new CyberixUser(userName, Jpa.setting("cyberix.provider", "CYBERIX_PROVIDER", "DEMO"), roleSet);
            }
            users.reestablishAuthentication(caller);
            try {
                chain.doFilter(request, response);
            } finally {
                users.reestablishAuthentication(null);
            }
        }
    }

    /** Activates the CDI request context for the duration of each HTTP request. */
    public static final class RequestContextFilter implements Filter {
        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            RequestContextController controller = CDI.current().select(RequestContextController.class).get();
            boolean activated = controller.activate();
            try {
                chain.doFilter(request, response);
            } finally {
                if (activated) {
                    controller.deactivate();
                }
                Jpa.closeAmbient();
            }
        }
    }
}
