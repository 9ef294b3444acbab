// Stand-in for the billing platform's PersistenceUtils: only the members this project uses.
package org.cyberix.commons.utils;

import org.hibernate.Hibernate;

public class PersistenceUtils {

    /** The entity itself, loaded, instead of a lazy Hibernate proxy. */
    @SuppressWarnings("unchecked")
    public static <T> T initializeAndUnproxy(T entity) {
        return entity == null ? null : (T) Hibernate.unproxy(entity);
    }
}
