/*
 * Persists ProjectedCurve entities together with their nested curve and optional binary curve, and
 * queries curves by RFP, by PRM reference or by PRM. The public create and update each read the
 * user name once from currentUser and pass it to a private overload. That overload stamps the same
 * user and a fresh date on the curve, on the binary curve when present, and on the ProjectedCurve
 * itself, then calls the inherited persistence method. Callers who need the update inside their
 * own transaction use updateWithoutRequiresNew.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Prm;
import org.cyberix.model.rfp.ProjectedCurve;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ProjectedCurveService extends PersistenceService<ProjectedCurve> {

    @Inject
    private AoStatusService aoStatusService;

    /**
     * REQUIRES_NEW suspends any caller transaction, so the insert commits or rolls back on its own
     * even if the caller later fails.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ProjectedCurve entity) throws BusinessException {
        create(entity, currentUser.getUserName());
    }

    private void create(ProjectedCurve entity, String userName) throws BusinessException {
        validate(entity);

        // getCurve() must be non-null here, because a ProjectedCurve without a curve fails with a
        // NullPointerException before anything is saved.
        entity.getCurve().setCreatedBy(userName);
        entity.getCurve().setCreatedAt(new Date());
        if (entity.getCurve().getBinaryCurve() != null) {
            entity.getCurve().getBinaryCurve().setCreatedBy(userName);
            entity.getCurve().getBinaryCurve().setCreatedAt(new Date());
        }
        entity.setCreatedBy(userName);
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ProjectedCurve update(ProjectedCurve entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

    private ProjectedCurve update(ProjectedCurve entity, String userName) throws BusinessException {
        validate(entity);
        entity.getCurve().setUpdatedBy(userName);
        entity.getCurve().setUpdatedAt(new Date());
        if (entity.getCurve().getBinaryCurve() != null) {
            entity.getCurve().getBinaryCurve().setUpdatedBy(userName);
            entity.getCurve().getBinaryCurve().setUpdatedAt(new Date());
        }
        entity.setUpdatedBy(userName);
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    /**
     * This method has no attribute of its own and so runs with the EJB default, REQUIRED, instead
     * of REQUIRES_NEW. The update joins the caller's transaction and rolls back with it.
     */
    public ProjectedCurve updateWithoutRequiresNew(ProjectedCurve entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

    private void validate(ProjectedCurve entity) throws BusinessException {
        ArrayList<String> errors = new ArrayList<>();
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }

    public List<ProjectedCurve> findByRfpId(Long rfpId) {
        // Returns curves whose PRM is unarchived and is linked to the RFP through an unarchived
        // RfpDetail. A curve appears once for each such detail row.
        return getEntityManager().createQuery("select pc from ProjectedCurve pc inner join RfpDetail rfd on rfd.prm.id = pc.prm.id and rfd.archived = false where pc.prm.archived = false and rfd.rfp.id = :rfpId", ProjectedCurve.class).setParameter("rfpId", rfpId).getResultList();
    }

    public List<String> findPrmsNotHavingProjectedCurve(Long rfpId) {
        // Lists the references of unarchived PRMs on the RFP's unarchived details that have no
        // curve. An empty list means every such PRM has one.
        return getEntityManager().createQuery("select rfd.prm.reference from RfpDetail rfd where rfd.archived = false and rfd.prm.archived = false and rfd.rfp.id = :rfpId and rfd.prm.id not in (select pc.prm.id from ProjectedCurve pc where pc.prm.archived = false)", String.class).setParameter("rfpId", rfpId).getResultList();
    }

    public List<ProjectedCurve> findByPrmRef(String prmReference) {
        // Unlike findByRfpId, this matches across all RFPs and does not filter out archived PRMs;
        // only the detail row must be unarchived.
        return getEntityManager().createQuery("select pc from ProjectedCurve pc inner join RfpDetail rfd on rfd.prm.id = pc.prm.id and rfd.archived = false where pc.prm.reference = :prmReference", ProjectedCurve.class).setParameter("prmReference", prmReference).getResultList();
    }

    public ProjectedCurve findOneByByPrm(Prm prm) {
        // Takes the first row with no ordering, so when a PRM has several curves, which one comes
        // back is unspecified. Returns null when there are none, and prm must be non-null.
        return getEntityManager().createQuery("select c from ProjectedCurve c where c.prm.id = :prmId", ProjectedCurve.class).setParameter("prmId", prm.getId()).setMaxResults(1).getResultList().stream().findFirst().orElse(null);
    }
}
