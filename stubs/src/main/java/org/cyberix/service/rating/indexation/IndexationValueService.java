// Stand-in for the billing platform's IndexationValueService (values of a price index over validity periods): only the members this project uses.
package org.cyberix.service.rating.indexation;

import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.model.rating.indexation.IndexationValue;
import org.cyberix.model.rating.indexation.IndexationValueStatusEnum;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class IndexationValueService extends PersistenceService<IndexationValue> {

    /** Rejects a value whose validity overlaps another value of the same index (closed values excepted). */
    public void validateNoOverlap(IndexationValue indexationValue) throws ValidationException {
        if (indexationValue.getIndexation() == null || indexationValue.getValidity() == null) {
            return;
        }
        Date from = indexationValue.getValidity().getFrom();
        Date to = indexationValue.getValidity().getTo();
        List<IndexationValue> others = getEntityManager()
            .createQuery("select v from IndexationValue v where v.indexation = :indexation and v.status <> :closed", IndexationValue.class)
            .setParameter("indexation", indexationValue.getIndexation())
            .setParameter("closed", IndexationValueStatusEnum.CLOSED)
            .getResultList();
        for (IndexationValue other : others) {
            if (other.getId() != null && other.getId().equals(indexationValue.getId()) || other.getValidity() == null) {
                continue;
            }
            Date otherFrom = other.getValidity().getFrom();
            Date otherTo = other.getValidity().getTo();
            boolean startsBeforeOtherEnds = otherTo == null || from == null || from.before(otherTo);
            boolean endsAfterOtherStarts = to == null || otherFrom == null || to.after(otherFrom);
            if (startsBeforeOtherEnds && endsAfterOtherStarts) {
                throw new ValidationException("The validity of the value overlaps the value " + other.getId() + " of the same indexation");
            }
        }
    }

    /** Publishes a draft value at the given date (today when none). */
    public IndexationValue publish(IndexationValue indexationValue, Date publicationDate) throws BusinessException {
        if (indexationValue.getStatus() != null && indexationValue.getStatus() != IndexationValueStatusEnum.DRAFT) {
            throw new BusinessException("Only a draft indexation value can be published; value " + indexationValue.getId() + " is " + indexationValue.getStatus());
        }
        indexationValue.setStatus(IndexationValueStatusEnum.PUBLISHED);
        indexationValue.setPublicationDate(publicationDate != null ? publicationDate : new Date());
        return update(indexationValue);
    }

    /** Closes the value; a published value is closed only when forced. */
    public IndexationValue close(IndexationValue indexationValue, boolean force) throws BusinessException {
        if (indexationValue.getStatus() == IndexationValueStatusEnum.CLOSED) {
            throw new BusinessException("Indexation value " + indexationValue.getId() + " is already closed");
        }
        if (indexationValue.getStatus() == IndexationValueStatusEnum.PUBLISHED && !force) {
            throw new BusinessException("Indexation value " + indexationValue.getId() + " is published: closing it must be forced");
        }
        indexationValue.setStatus(IndexationValueStatusEnum.CLOSED);
        return update(indexationValue);
    }
}
