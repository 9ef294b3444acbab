/*
 * Manages AoStatus rows. create needs a status label and stamps creation time and user, and
 * findByLabel returns the row for one AoStatusEnum value.
 */
package org.cyberix.service.rfp;

import java.time.LocalDateTime;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.AoStatus;
import org.cyberix.model.rfp.AoStatusEnum;
import org.cyberix.service.base.PersistenceService;

/**
 * A Status Service
 *
 */
@Stateless
public class AoStatusService extends PersistenceService<AoStatus> {

    @Override
    public void create(AoStatus entity) throws BusinessException {
        if (entity.getStatusLabel() == null) {
            throw new BusinessException("Status name is required");
        }
        entity.setCreatedAt(LocalDateTime.now());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    /**
     * getSingleResult throws NoResultException when no row has the label and
     * NonUniqueResultException when several do, so callers get an exception, never null.
     */
    public AoStatus findByLabel(AoStatusEnum name) {
        return getEntityManager().createNamedQuery("findAoStatusByLabel", AoStatus.class)
                .setParameter("statusLabel", name).getSingleResult();
    }
}
