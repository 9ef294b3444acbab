/*
 * Saves contractual situations after a validate step that lists every missing required link or
 * value. It then stamps the inherited current user and time on create or update.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ContractualSituation;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ContractualSituationService extends PersistenceService<ContractualSituation> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ContractualSituation entity) throws BusinessException {
        validate(entity);
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(new Date());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ContractualSituation update(ContractualSituation entity) throws BusinessException {
        validate(entity);
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(new Date());
        return super.update(entity);
    }

    private void validate(ContractualSituation entity) throws BusinessException {
        // All six checks run before throwing. A situation missing its calendar and segment gives
        // "Calendar is required, Segment is required", in the order of the checks.
        ArrayList<String> errors = new ArrayList<>();
        // When a situation is saved through this service on its own, its parent contractual data
        // must already be set. IxnebexContractualDataService sets that link on each child before
        // saving the parent.
        if (entity.getIxnebexContractualData() == null) {
            errors.add("IxnebexContractualData is required");
        }
        if (entity.getTransmissionTariffFormula() == null) {
            errors.add("TransmissionTariffFormula is required");
        }
        if (entity.getCalendar() == null) {
            errors.add("Calendar is required");
        }
        if (entity.getSubscribedPowerUnit() == null) {
            errors.add("SubscribedPowerUnit is required");
        }
        if (entity.getSegment() == null) {
            errors.add("Segment is required");
        }
        if (entity.getCategory() == null) {
            errors.add("Category is required");
        }
        if (!errors.isEmpty()) {
            throw new BusinessException(String.join(", ", errors));
        }
    }
}
