// Stand-in for the billing platform's BusinessService (persistence of entities with a code): only the members this project uses.
package org.cyberix.service.base;

import java.util.Collections;
import java.util.List;

import org.cyberix.model.BusinessEntity;

public abstract class BusinessService<P extends BusinessEntity> extends PersistenceService<P> {

    public P findByCode(String code) {
        if (code == null) {
            return null;
        }
        List<P> found = getEntityManager().createQuery("select e from " + getEntityClass().getName() + " e where e.code = :code", getEntityClass())
            .setParameter("code", code).setMaxResults(1).getResultList();
        return found.isEmpty() ? null : found.get(0);
    }

    public P findByCode(String code, List<String> fetchFields) {
        return findByCode(code);
    }

    public P findByCode(String code, boolean cacheable) {
        return findByCode(code);
    }

    public List<P> findByCodes(List<String> codes) {
        if (codes == null || codes.isEmpty()) {
            return Collections.emptyList();
        }
        return getEntityManager().createQuery("select e from " + getEntityClass().getName() + " e where e.code in (:codes)", getEntityClass())
            .setParameter("codes", codes).getResultList();
    }
}
