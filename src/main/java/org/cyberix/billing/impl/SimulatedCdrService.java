package org.cyberix.billing.impl;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.SimulatedCdr;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SimulatedCdrService extends PersistenceService<SimulatedCdr> {

    @Override
    public void create(SimulatedCdr entity) throws BusinessException {
        // The creation timestamp is set here so callers never need to supply it.
        entity.setCreated(new Date());
        super.create(entity);
    }

    @Override
    public SimulatedCdr update(SimulatedCdr entity) throws BusinessException {
        // The update timestamp is refreshed on every update before delegating.
        entity.setUpdated(new Date());
        return super.update(entity);
    }

    /**
     * Met à jour la ligne de maco_d_simulation_operation correspondant au CDR simulé.
     * Appelé quand un CDR simulé est rejeté, pour refléter l'erreur dans maco_d_simulation_operation.
     *
     * Exécution dans une nouvelle transaction (REQUIRES_NEW).
     *
     * parameter5 = identifiant de l'opération, sous forme de long.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateMacoOperationOnCdrRejection(SimulatedCdr cdr) {
        // A null CDR is silently ignored, so callers get no signal that nothing was updated.
        if (cdr == null) return;
        // parameter5 must hold a numeric id, surrounding spaces allowed; a null value or a
        // non-numeric text throws before any update runs, and an id matching no row updates
        // nothing.
        Long otId = Long.parseLong(cdr.getParameter5().trim());
        getEntityManager()
            .createNativeQuery(
                "UPDATE maco_d_simulation_operation " +
                "SET status_code = :status, error_code = :errorCode " +
                "WHERE id = :id")
            .setParameter("status", "REJECTED")
            .setParameter("errorCode", "ERR_MED_SIM_001")
            .setParameter("id", otId)
            .executeUpdate();
    }
}
