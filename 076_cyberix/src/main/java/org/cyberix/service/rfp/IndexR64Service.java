/*
 * Stores IndexR64 values attached to a Prm. The single-entity create and update validate the
 * entity and stamp audit fields before delegating. addIndex takes a batch and drops duplicates
 * within it. It then loads the indexes already stored for the first entry's Prm reference, and for
 * each entry either creates it or updates the value of the stored match that findUnique returns.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.IndexR64;
import org.cyberix.model.rfp.Prm;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class IndexR64Service extends PersistenceService<IndexR64> {

    @Override
    public void create(IndexR64 entity) throws BusinessException {
        validateEntity(entity);
        entity.setCreatedAt(new Date());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    public IndexR64 update(IndexR64 entity) throws BusinessException {
        validateEntity(entity);
        entity.setUpdatedAt(new Date());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    public void addIndex(List<IndexR64> indexes, String user) {
        // Duplicates are keyed on the eight identity fields joined as text, and the first
        // occurrence is kept. The list is rebuilt from a map's values, so the batch order is not
        // preserved.
        indexes = new ArrayList<>(indexes.stream()
                .collect(Collectors.toMap(
                        index -> index.getContext()+index.getType()+index.getPhysicalValue()+index.getBusinessValue()+index.getUnit()+index.getCalendar()+index.getTemporalClass()+index.getIndexDate(),
                        Function.identity(),
                        (existing, duplicate) -> existing))
                .values());
    	// An empty list fails here with IndexOutOfBoundsException. Stored indexes are loaded only
    	// for this entry's Prm, so all entries are expected to share it.
    	Prm prm = indexes.get(0).getPrm();
        List<IndexR64> existingIndexes = findByPrmReference(prm.getReference());

        // Entries go straight to super.create and super.update, so validateEntity is not applied,
        // and the user argument is stamped instead of currentUser.
        for (IndexR64 index : indexes) {
            IndexR64 indexInDb =  findUnique(existingIndexes, index);
        	if(indexInDb == null) {
    	        index.setCreatedBy(user);
    	        index.setCreatedAt(new Date());
                super.create(index);
            } else {
                // Only the value and the update audit fields change, because the identity fields
                // already equal the incoming ones.
                indexInDb.setIndexValue(index.getIndexValue());
                indexInDb.setUpdatedBy(user);
                indexInDb.setUpdatedAt(new Date());
                super.update(indexInDb);
            }
        }
    }

    public List<IndexR64> findByPrmReference(String prmRef) {
        return getEntityManager().createNamedQuery("IndexR64.findByPrmReference", IndexR64.class)
                .setParameter("prmRef", prmRef)
                .getResultList();
    }

    /**
     * Matches on all eight identity fields, comparing dates by milliseconds. A null indexDate on
     * either side throws, and that is rethrown as BusinessException.
     */
    private IndexR64 findUnique(List<IndexR64> indexes, IndexR64 index) {
        try {
            return indexes.stream()
                    .filter(i -> Objects.equals(i.getContext(), index.getContext()))
                    .filter(i -> Objects.equals(i.getType(), index.getType()))
                    .filter(i -> Objects.equals(i.getPhysicalValue(), index.getPhysicalValue()))
                    .filter(i -> Objects.equals(i.getBusinessValue(), index.getBusinessValue()))
                    .filter(i -> Objects.equals(i.getUnit(), index.getUnit()))
                    .filter(i -> Objects.equals(i.getCalendar(), index.getCalendar()))
                    .filter(i -> Objects.equals(i.getTemporalClass(), index.getTemporalClass()))
                    .filter(i -> i.getIndexDate().getTime() == index.getIndexDate().getTime())
                    .findFirst().orElse(null);
        } catch (Exception e) {
            throw new BusinessException("Failed to find unique index", e);
        }
    }

    /**
     * Checks stop at the first failure. Unit, calendar, temporal class and date are not required
     * here, even though findUnique compares them.
     */
    private void validateEntity(IndexR64 entity) throws BusinessException {
        if (entity == null) {
            throw new BusinessException("Entity cannot be null");
        }
        if (entity.getPrm() == null) {
            throw new BusinessException("Entity prm cannot be null");
        }
        if(entity.getPrm().getId() == null) {
            throw new BusinessException("Entity prm id cannot be null");
        }
        if (entity.getContext() == null || entity.getContext().isEmpty()) {
            throw new BusinessException("Entity context is required");
        }
        if (entity.getType() == null || entity.getType().isEmpty()) {
            throw new BusinessException("Entity type is required");
        }
        if (entity.getPhysicalValue() == null || entity.getPhysicalValue().isEmpty()) {
            throw new BusinessException("Entity physical value is required");
        }
        if (entity.getBusinessValue() == null || entity.getBusinessValue().isEmpty()) {
            throw new BusinessException("Entity business value is required");
        }
    }

}
