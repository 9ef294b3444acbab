// Stand-in for the billing platform's CurrentUserProvider: holds the user of the current thread and produces it for @CurrentUser injection.
package org.cyberix.security.keycloak;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;

@ApplicationScoped
public class CurrentUserProvider {

    private static final ThreadLocal<CyberixUser> CURRENT = new ThreadLocal<>();

    /** Runs the rest of this thread as the given user (used by asynchronous workers; null: back to the default user). */
    public void reestablishAuthentication(CyberixUser lastCurrentUser) {
        CURRENT.set(lastCurrentUser instanceof ThreadUser ? lastCurrentUser.unProxy() : lastCurrentUser);
    }

    /**
     * The user injected with @CurrentUser. Beans live longer than one call (EJBs are application-wide), so what is
     * injected reads, at each call, the user of the calling thread (the HTTP request's caller, the job's user).
     */
    @Produces
    @CurrentUser
    public CyberixUser getCurrentUser() {
        return new ThreadUser();
    }

    /** The user of the current thread: the one set for it, else the default user of the settings {@code cyberix.user},
     *  {@code cyberix.provider} and {@code cyberix.roles} (comma-separated). */
    static CyberixUser threadUser() {
        CyberixUser user = CURRENT.get();
        if (user == null) {
            ParamBean settings = ParamBean.getInstance();
            String roles = settings.getProperty("cyberix.roles", "");
            Set<String> roleSet = Arrays.stream(roles.split(",")).map(String::trim).filter(r -> !r.isEmpty()).collect(Collectors.toCollection(HashSet::new));
            user = new CyberixUser(settings.getProperty("cyberix.user", "cyberix.admin"), settings.getProperty("cyberix.provider", "DEMO"), roleSet);
            CURRENT.set(user);
        }
        return user;
    }

    /** The current thread's user, seen through the injected @CurrentUser. */
    static final class ThreadUser extends CyberixUser {
        private static final long serialVersionUID = 1L;

        @Override
        public String getUserName() {
            return threadUser().getUserName();
        }

        @Override
        public String getProviderCode() {
            return threadUser().getProviderCode();
        }

        @Override
        public Set<String> getRoles() {
            return threadUser().getRoles();
        }

        @Override
        public boolean hasRole(String role) {
            return threadUser().hasRole(role);
        }

        @Override
        public CyberixUser unProxy() {
            return threadUser().unProxy();
        }

        @Override
        public String getFullName() {
            return threadUser().getFullName();
        }

        @Override
        public void setFullName(String fullName) {
            threadUser().setFullName(fullName);
        }
    }
}
