// Stand-in for the billing platform's CyberixUser (the authenticated user): only the members this project uses.
package org.cyberix.security;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CyberixUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fullName;

    private String userName;
    private String providerCode;
    private Set<String> roles = new HashSet<>();

    public CyberixUser() {
    }

    /** Whether the user was authenticated by the platform itself (a job run without a login). */
    protected boolean forcedAuthentication;

    /** Copy of the user. */
    public CyberixUser(CyberixUser user) {
        this.fullName = user.fullName;
        this.userName = user.userName;
        this.providerCode = user.providerCode;
        this.roles = new HashSet<>(user.roles);
        this.forcedAuthentication = user.forcedAuthentication;
    }

    public CyberixUser(String userName, String providerCode, Set<String> roles) {
        this.userName = userName;
        this.providerCode = providerCode;
        if (roles != null) {
            this.roles = new HashSet<>(roles);
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public boolean hasRole(String role) {
        return roles.contains(role);
    }

    /** Returns a plain copy of this user, detached from any container proxy. */
    public CyberixUser unProxy() {
        return new CyberixUser(userName, providerCode, roles);
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
