/*
 * Persists client percentage configurations tied to a Poste. Before stamping audit fields from the
 * current user and delegating to the base service, it requires the Poste link and a site
 * percentage within 0 to 100. It also lists the configurations of a Poste and reports whether any
 * configuration exists for a client name.
 */
package org.cyberix.service.rfp.nominations;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.ClientConfPercentage;
import org.cyberix.model.rfp.nominations.Poste;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ClientConfPercentageService extends PersistenceService<ClientConfPercentage> {

    @Override
    public void create(ClientConfPercentage entity) throws BusinessException {
        validate(entity);
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    public ClientConfPercentage update(ClientConfPercentage entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    public List<ClientConfPercentage> findByPoste(Poste poste) {
        // The result is a list that is empty when no configuration references the Poste.
        return getEntityManager().createQuery("from ClientConfPercentage acp where acp.poste = :poste", ClientConfPercentage.class)
                .setParameter("poste", poste).getResultList();
    }

    public boolean isClientExist(String client) {
        try {
            // Both sides are upper-cased, so the comparison ignores case. No wildcards are added,
            // so "north" matches only "NORTH" in any case unless the input itself contains % or _.
            Long count = getEntityManager().createQuery("select count(acp) from ClientConfPercentage acp where upper(acp.client) like :client", Long.class)
                .setParameter("client", client.toUpperCase()).getSingleResult();
            return count > 0;
        } catch (Exception e) {
            throw new BusinessException("Error while finding ClientConfPercentage by client: " + client, e);
        }
    }

    private void validate(ClientConfPercentage entity) throws BusinessException {
        if (entity == null) {
            throw new BusinessException("ClientConfPercentage is null");
        }
        if (entity.getPoste() == null) {
            throw new BusinessException("Poste is null");
        }
        // Both ends are inclusive: 0 and 100 pass, -1 and 101 are rejected, and a null percentage
        // gets the same message.
        if (entity.getPourcentageSite() == null || entity.getPourcentageSite() < 0 || entity.getPourcentageSite() > 100) {
            throw new BusinessException("PourcentageSite must be between 0 and 100");
        }
    }
}
