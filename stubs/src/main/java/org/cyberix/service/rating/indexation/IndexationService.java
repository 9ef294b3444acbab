// Stand-in for the billing platform's IndexationService (price indexes): only the members this project uses.
package org.cyberix.service.rating.indexation;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rating.indexation.Indexation;
import org.cyberix.model.rating.indexation.IndexationStatusEnum;
import org.cyberix.service.base.BusinessService;

@Stateless
public class IndexationService extends BusinessService<Indexation> {

    /** Closes the index; an index in use is closed only when forced. */
    public Indexation close(Indexation indexation, boolean force) throws BusinessException {
        if (indexation.getStatus() == IndexationStatusEnum.CLOSED) {
            throw new BusinessException("Indexation " + indexation.getCode() + " is already closed");
        }
        if (indexation.getStatus() == IndexationStatusEnum.IN_USE && !force) {
            throw new BusinessException("Indexation " + indexation.getCode() + " is in use: closing it must be forced");
        }
        indexation.setStatus(IndexationStatusEnum.CLOSED);
        return update(indexation);
    }
}
