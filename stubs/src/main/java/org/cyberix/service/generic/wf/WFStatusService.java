// Stand-in for the billing platform's WFStatusService: only the members this project uses.
package org.cyberix.service.generic.wf;

import org.cyberix.model.generic.wf.GenericWorkflow;
import javax.persistence.NoResultException;
import javax.ejb.Stateless;

import org.cyberix.model.generic.wf.WFStatus;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class WFStatusService extends PersistenceService<WFStatus> {

    /** Null when the workflow has no status with that code. */
    public WFStatus findByCodeAndGWF(String code, GenericWorkflow genericWorkflow) {
        try {
            return getEntityManager().createQuery("SELECT s FROM WFStatus s WHERE s.code = :code AND s.genericWorkflow = :genericWorkflow", WFStatus.class)
                .setParameter("code", code).setParameter("genericWorkflow", genericWorkflow).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}
