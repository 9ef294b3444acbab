/*
 * Saves LoadCurve entities and stamps who changed them and when, then hands them to the inherited
 * persistence layer. Every write runs validate first, and the name-less overloads pass
 * currentUser's name on to the overloads that take a name. createOrUpdate chooses create or update
 * by whether the id is null, and it also stamps the attached curve and its binary curve. Queries
 * find curves by prm and business step, by rfp and status, or by prm reference and rfp. Status
 * values are turned into AoStatus rows through AoStatusService, using their enum label.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.AoStatus;
import org.cyberix.model.rfp.AoStatusEnum;
import org.cyberix.model.rfp.LoadCurve;
import org.cyberix.model.rfp.Prm;
import org.cyberix.service.base.PersistenceService;

/**
 * A LoadCurve Service
 *
 */
@Stateless
public class LoadCurveService extends PersistenceService<LoadCurve> {

    /**
     * Turns an AoStatusEnum into its AoStatus row for the status-based bulk update and query.
     */
    @Inject
    private AoStatusService aoStatusService;

    /**
     * {@inheritDoc}
     *
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(LoadCurve entity) throws BusinessException {

        // Passes the current user's name on, so the name-taking overload is the one place that
        // validates and stamps.
        create(entity, currentUser.getUserName());
    }

    /**
     * {@inheritDoc}
     *
     * @param userName the user name
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(LoadCurve entity, String userName) throws BusinessException {
        // Validation runs before stamping, so a rejected entity throws BusinessException with
        // createdBy and createdAt left unchanged.
        validate(entity);
        entity.setCreatedBy(userName);
        entity.setCreatedAt(new Date());

        super.create(entity);
    }

    /**
     * {@inheritDoc}
     *
     * @return the updated entity
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public LoadCurve update(LoadCurve entity) throws BusinessException {
        return update(entity, currentUser.getUserName());
    }

    /**
     * {@inheritDoc}
     *
     * @param userName the user name
     * @return the updated entity
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public LoadCurve update(LoadCurve entity, String userName) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(userName);
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    /**
     * Create or update a load curve
     *
     * @param entity the load curve to create or update
     * @return the created or updated load curve
     * @throws BusinessException if any error occurs
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public LoadCurve createOrUpdate(LoadCurve entity) throws BusinessException {
        return createOrUpdate(entity, currentUser.getUserName());
    }

    /**
     * Create or update a load curve
     *
     * @param entity   the load curve to create or update
     * @param userName the user name
     * @return the created or updated load curve
     * @throws BusinessException if any error occurs
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public LoadCurve createOrUpdate(LoadCurve entity, String userName) throws BusinessException {
        // A null id means the entity was never persisted, so it goes to create, otherwise to
        // update. The curve and binary curve are stamped here because create and update only stamp
        // the load curve itself.
        if (entity.getId() == null) {
            if (entity.getCurve() != null) {
                entity.getCurve().setCreatedAt(new Date());
                entity.getCurve().setCreatedBy(userName);
                if (entity.getCurve().getBinaryCurve() != null) {
                    entity.getCurve().getBinaryCurve().setCreatedAt(new Date());
                    entity.getCurve().getBinaryCurve().setCreatedBy(userName);
                }
            }
            // create still validates the load curve, so if that fails, the curve stamps set above
            // stay on the in-memory curve objects.
            create(entity, userName);
        } else {
            if (entity.getCurve() != null) {
                entity.getCurve().setUpdatedAt(new Date());
                entity.getCurve().setUpdatedBy(userName);
                if (entity.getCurve().getBinaryCurve() != null) {
                    entity.getCurve().getBinaryCurve().setUpdatedAt(new Date());
                    entity.getCurve().getBinaryCurve().setUpdatedBy(userName);
                }
            }
            update(entity, userName);
        }
        // Both branches return the object passed in; the value returned by update is not used
        // here.
        return entity;
    }

    /**
     * Find a load curve by prm and business step
     *
     * @param prm the prm to find
     * @param businessStep the business step to find
     * @return the curve or null
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public LoadCurve findByPrmAndBusinessStep(Prm prm, String businessStep) {
        try {
            // setMaxResults(1) means several matches give back one of them instead of throwing
            // NonUniqueResultException. No match throws NoResultException, which becomes null
            // below.
            return getEntityManager().createNamedQuery("LoadCurve.getLoadCurveByPrmAndBusinessStep", LoadCurve.class)
                    .setParameter("prm", prm)
                    .setParameter("businessStep", businessStep)
                    .setMaxResults(1)
                    .getSingleResult();
        } catch (NoResultException e) {
            log.debug("No LoadCurve found for Prm {}", prm);
            return null;
        }
    }


    /**
     * Bulk JPQL update that sets status, updater and time on every LoadCurve whose prm id is in
     * prmIds, in a new transaction. Like any JPA bulk update, it does not refresh LoadCurve
     * instances already loaded in a persistence context.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateAllByPrms(List<Long> prmIds, AoStatusEnum statusEnum, String user) {
        // findByLabel uses getSingleResult, so a label with no AoStatus row throws here, before
        // the update runs.
        AoStatus status = aoStatusService.findByLabel(statusEnum);

        getEntityManager().createQuery("update LoadCurve lc set lc.locStatus = :status, lc.updatedBy = :by, lc.updatedAt = :at" +
                        " where lc.prm.id in :prmReferences")
                .setParameter("status", status)
                .setParameter("by", user)
                .setParameter("at", new Date())
                .setParameter("prmReferences", prmIds)
                .executeUpdate();
    }


    /**
     * Returns curves in the given status whose prm is not archived, is linked to a non-archived
     * RfpDetail of the rfp, and has a contractual situation whose segment is in segments. There is
     * no distinct, so a curve is returned once per matching join row: two matching situations give
     * it twice.
     */
    public List<LoadCurve> findByRfpAndStatus(Long rfpId, AoStatusEnum statusEnum, List<String> segments) {
        AoStatus status = aoStatusService.findByLabel(statusEnum);

        return getEntityManager().createQuery("select lc from LoadCurve lc inner join RfpDetail rfd on rfd.prm.id = lc.prm.id and rfd.archived = false " +
                        "inner join IxnebexContractualData ecd on ecd.prm.id = lc.prm.id " +
                        "inner join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id " +
                        "where lc.locStatus = :status and lc.prm.archived = false and cos.segment in :segments and rfd.rfp.id in :rfpId",
                        LoadCurve.class)
                .setParameter("status", status)
                .setParameter("segments", segments)
                .setParameter("rfpId", rfpId)
                .getResultList();
    }

    /**
     * Uses the same non-archived RfpDetail join with no status or segment filter, and matches the
     * prm by its reference string instead of its id.
     */
    public List<LoadCurve> findByPrmRefAndRfpId(String prmReference, Long rfpId) {
        return getEntityManager().createQuery("select lc from LoadCurve lc inner join RfpDetail rfd on rfd.prm.id = lc.prm.id and rfd.archived = false " +
                        "where lc.prm.reference = :prmReference and rfd.rfp.id = :rfpId",
                        LoadCurve.class)
                .setParameter("rfpId", rfpId)
                .setParameter("prmReference", prmReference)
                .getResultList();
    }

    /**
     * Collects every missing field before throwing, so one BusinessException names them all,
     * joined by ", ": for example "Calculation Mode is required, Unit is required". Both null and
     * empty count as missing.
     */
    private void validate(LoadCurve entity) throws BusinessException {
        ArrayList<String> errors = new ArrayList<>();

        if (entity.getCalculationMode() == null || entity.getCalculationMode().isEmpty()) {
            errors.add("Calculation Mode is required");
        }
        if (entity.getBusinessSize() == null || entity.getBusinessSize().isEmpty()) {
            errors.add("Business Size is required");
        }
        if (entity.getPhysicalValue() == null || entity.getPhysicalValue().isEmpty()) {
            errors.add("Physical Value is required");
        }
        if (entity.getUnit() == null || entity.getUnit().isEmpty()) {
            errors.add("Unit is required");
        }

        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }

}
