/*
 * Stateless EJB that stores SubProfile records. Create and update each run in a new transaction:
 * they reject a null or empty name, stamp the current user's name and the current time, then call
 * the inherited persistence methods. listAll loads every row, and exists counts the rows that
 * match a name.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.SubProfile;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SubProfileService extends PersistenceService<SubProfile> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(SubProfile entity) throws BusinessException {
        // Validation runs first, so an entity with a null or empty name throws before any audit
        // field is set or anything is persisted.
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public SubProfile update(SubProfile entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    public List<SubProfile> listAll() {
        return getEntityManager()
                .createQuery("from SubProfile", SubProfile.class)
                .getResultList();
    }

    public boolean exists(String subProfile) {
        Long count = getEntityManager()
                .createQuery("select count(sp) from SubProfile sp where sp.name = :name", Long.class)
                .setParameter("name", subProfile)
                .getSingleResult();
        // Any positive count is true; for example, two rows sharing the name still give true.
        return count != null && count > 0;
    }

    private void validate(SubProfile entity) throws BusinessException {
        // Messages are collected and joined with commas, so with only the name check a blank name
        // yields that single message. A whitespace-only name passes because isEmpty tests only for
        // zero length.
        ArrayList<String> errors = new ArrayList<>();
        if (entity.getName() == null || entity.getName().isEmpty()) {
            errors.add("Sub-profile Name is required");
        }
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}
