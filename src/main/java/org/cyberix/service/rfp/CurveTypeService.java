/*
 * Creates curve types with audit stamps and finds them by label.
 */
package org.cyberix.service.rfp;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.CurveType;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class CurveTypeService extends PersistenceService<CurveType> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(CurveType entity) throws BusinessException {
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    public CurveType findByLabel(String label) {
        // The label is upper-cased before binding, so "base" and "BASE" bind the same value, and
        // only the first of several matches is returned. A null label throws on toUpperCase.
        List<CurveType> results = getEntityManager().createNamedQuery("CurveType.findByLabel", CurveType.class)
                .setParameter("label", label.toUpperCase())
                .getResultList();
        if (results.isEmpty()) {
            return null;
        }
        return results.get(0);
    }

}
