// Stand-in for the billing platform's BusinessEntityService: finds a business entity of any class by its code.
package org.cyberix.service.base;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;

import org.cyberix.model.BusinessEntity;

@Stateless
public class BusinessEntityService extends BusinessService<BusinessEntity> {

    /** Null when no entity of that class has the code. */
    public <T extends BusinessEntity> T findByEntityClassAndCode(Class<T> entityClass, String code) {
        try {
            return getEntityManager().createQuery("SELECT e FROM " + entityClass.getName() + " e WHERE e.code = :code", entityClass)
                .setParameter("code", code).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}
