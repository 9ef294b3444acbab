// Stand-in for the billing platform's PriceIndexationService (lines of an indexation batch): only the members this project uses.
package org.cyberix.service.rating.indexation;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.ValidationException;
import org.cyberix.model.rating.indexation.PriceIndexation;
import org.cyberix.model.rating.indexation.PriceIndexationStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class PriceIndexationService extends PersistenceService<PriceIndexation> {

    /** Cancels a line not yet processed, keeping the given message. */
    public PriceIndexation cancelPriceIndexation(PriceIndexation line, String statusMessage) throws ValidationException {
        if (line.getStatus() == PriceIndexationStatusEnum.SUCCESS || line.getStatus() == PriceIndexationStatusEnum.CANCELLED) {
            throw new ValidationException("The price indexation line " + line.getId() + " is " + line.getStatus() + " and cannot be cancelled");
        }
        line.setStatus(PriceIndexationStatusEnum.CANCELLED);
        line.setStatusMessage(statusMessage);
        return update(line);
    }
}
