// Stand-in for the billing platform's generated-code service (codes for new entities created without one): only the members this project uses.
package org.cyberix.service.admin.impl;

import javax.ejb.Stateless;
import org.cyberix.model.BusinessEntity;
import org.cyberix.start.Jpa;

@Stateless
public class CustomGenericEntityCodeService {

    /** Entity class name and the next free number among the stored entities of that class, e.g. "IndexationFormula_3". */
    public String getGenericEntityCode(BusinessEntity entity) {
        String prefix = entity.getClass().getSimpleName() + "_";
        Long count = Jpa.entityManager().createQuery("select count(e) from " + entity.getClass().getSimpleName() + " e where e.code like :prefix", Long.class)
            .setParameter("prefix", prefix + "%").getSingleResult();
        return prefix + (count + 1);
    }
}
