// Stand-in for the billing platform's CurrentUserProvider: holds the user of the current thread and produces it for @CurrentUser injection.
package org.cyberix.security.keycloak;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;

@ApplicationScoped
public class CurrentUserProvider {

    private static final ThreadLocal<CyberixUser> CURRENT = new ThreadLocal<>();

    /** Runs the rest of this thread as the given user (used by asynchronous workers). */
    public void reestablishAuthentication(CyberixUser lastCurrentUser) {
        CURRENT.set(lastCurrentUser);
    }

    @Produces
    @CurrentUser
    public CyberixUser getCurrentUser() {
        CyberixUser user = CURRENT.get();
        if (user == null) {
            user = new CyberixUser(System.getProperty("cyberix.user", "cyberix.admin"), System.getProperty("cyberix.provider", "DEMO"), null);
            CURRENT.set(user);
        }
        return user;
    }
}
