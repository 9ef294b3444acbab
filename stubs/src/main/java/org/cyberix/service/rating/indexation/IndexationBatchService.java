// Stand-in for the billing platform's IndexationBatchService (batches of price indexations): only the members this project uses.
package org.cyberix.service.rating.indexation;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.ValidationException;
import org.cyberix.model.rating.indexation.IndexationBatch;
import org.cyberix.model.rating.indexation.IndexationBatchStatusEnum;
import org.cyberix.model.rating.indexation.PriceIndexation;
import org.cyberix.model.rating.indexation.PriceIndexationStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class IndexationBatchService extends PersistenceService<IndexationBatch> {

    /** Saves the batch with its lines. */
    @Override
    public void create(IndexationBatch batch) {
        super.create(batch);
        saveLines(batch);
    }

    /** Saves the batch with its lines; lines taken out of the batch are deleted. */
    @Override
    public IndexationBatch update(IndexationBatch batch) {
        saveLines(batch);
        for (PriceIndexation stored : getEntityManager().createQuery("select p from PriceIndexation p where p.indexationBatch.id = :id", PriceIndexation.class)
            .setParameter("id", batch.getId()).getResultList()) {
            if (batch.getPriceIndexations() == null || batch.getPriceIndexations().stream().noneMatch(line -> stored.getId().equals(line.getId()))) {
                getEntityManager().remove(stored);
            }
        }
        return super.update(batch);
    }

    private void saveLines(IndexationBatch batch) {
        if (batch.getPriceIndexations() != null) {
            for (PriceIndexation line : batch.getPriceIndexations()) {
                if (line.getId() == null) {
                    getEntityManager().persist(line);
                }
            }
        }
    }

    /** A draft batch with at least one line and a target index value date becomes scheduled; otherwise it is refused. */
    public IndexationBatch validateBatch(IndexationBatch batch) throws ValidationException {
        if (batch.getStatus() != null && batch.getStatus() != IndexationBatchStatusEnum.DRAFT) {
            throw new ValidationException("Only a draft indexation batch can be validated; batch " + batch.getId() + " is " + batch.getStatus());
        }
        if (batch.getTargetIndexValueDate() == null) {
            throw new ValidationException("The indexation batch " + batch.getId() + " has no target index value date");
        }
        if (batch.getPriceIndexations() == null || batch.getPriceIndexations().isEmpty()) {
            throw new ValidationException("The indexation batch " + batch.getId() + " has no price indexation line");
        }
        batch.setStatus(IndexationBatchStatusEnum.SCHEDULED);
        batch.setStatusMessage(null);
        return update(batch);
    }

    /** Takes a scheduled batch back to draft with the given message; its open lines are cancelled. */
    public IndexationBatch cancelBatch(IndexationBatch batch, String statusMessage) throws ValidationException {
        if (batch.getStatus() != IndexationBatchStatusEnum.SCHEDULED) {
            throw new ValidationException("Only a scheduled indexation batch can be cancelled; batch " + batch.getId() + " is " + batch.getStatus());
        }
        if (batch.getPriceIndexations() != null) {
            for (PriceIndexation line : batch.getPriceIndexations()) {
                if (line.getStatus() == PriceIndexationStatusEnum.DRAFT || line.getStatus() == PriceIndexationStatusEnum.PENDING) {
                    line.setStatus(PriceIndexationStatusEnum.CANCELLED);
                    line.setStatusMessage(statusMessage);
                }
            }
        }
        batch.setStatus(IndexationBatchStatusEnum.DRAFT);
        batch.setStatusMessage(statusMessage);
        return update(batch);
    }
}
