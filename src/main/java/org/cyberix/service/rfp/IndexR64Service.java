/*
 * Persists R64 index records together with their index and indicator curves. The single create and
 * update validate one record and stamp it from the inherited currentUser. addIndex takes a batch
 * with an explicit user: it drops duplicates sharing context, type, calendar and temporal class,
 * stamps each index and its curves with one shared time, and creates or updates each depending on
 * whether it has an id. findUnique matches an index against a list by those same four keys, and
 * findByPrmReference loads indexes through a named query.
 */
package org.cyberix.service.rfp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.BinaryCurve;
import org.cyberix.model.rfp.Curve;
import org.cyberix.model.rfp.IndexR64;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class IndexR64Service extends PersistenceService<IndexR64> {

    @PersistenceContext
    private EntityManager em;

    /**
     * With no transaction attribute, the container default REQUIRED applies, so this joins the
     * caller's transaction instead of opening a new one.
     */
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

    /**
     * Goes straight to super.create and super.update, so validateEntity is not applied to batch
     * entries, and the given user replaces currentUser. The dedup key concatenates the four
     * values, with null rendered as "null". For example, context "A", type "B", calendar null and
     * class "C" give "ABnullC". When keys collide, the entry met first wins. Entries are then
     * saved in the map's iteration order, not the input order.
     */
    public void addIndex(List<IndexR64> indexes, String user) {
        // keep only the first index for each context/type/calendar/temporal class combination
        indexes = new ArrayList<>(indexes.stream()
                .collect(Collectors.toMap(
                        index -> index.getContext() + index.getType() + index.getCalendar() + index.getTemporalClass(),
                        Function.identity(),
                        (i1, i2) -> i1)).values());
        // One Date is shared, so every index and curve stamped in this batch carries the same
        // timestamp.
        Date now = new Date();
        for (IndexR64 index : indexes) {
            // A null id marks a new record. Any id means an existing record, which gets only
            // updatedBy and updatedAt.
            boolean creation = index.getId() == null;
            if (creation) {
                index.setCreatedBy(user);
                index.setCreatedAt(now);
            } else {
                index.setUpdatedBy(user);
                index.setUpdatedAt(now);
            }
            // Both curves take the same creation flag as their index, so a new index also gets its
            // curves stamped as created.
            audit(index.getIndexCurve(), user, now, creation);
            audit(index.getIndicatorCurve(), user, now, creation);
            if (creation) {
                super.create(index);
            } else {
                super.update(index);
            }
        }
    }

    /**
     * Does nothing for a null curve. The binary curve is optional and is stamped the same way as
     * its curve when present.
     */
    private static void audit(Curve curve, String user, Date now, boolean creation) {
        if (curve == null) {
            return;
        }
        BinaryCurve binary = curve.getBinaryCurve();
        if (creation) {
            curve.setCreatedBy(user);
            curve.setCreatedAt(now);
            if (binary != null) {
                binary.setCreatedBy(user);
                binary.setCreatedAt(now);
            }
        } else {
            curve.setUpdatedBy(user);
            curve.setUpdatedAt(now);
            if (binary != null) {
                binary.setUpdatedBy(user);
                binary.setUpdatedAt(now);
            }
        }
    }

    public List<IndexR64> findByPrmReference(String prmRef) {
        return getEntityManager()
                .createNamedQuery("IndexR64.findByPrmReference", IndexR64.class)
                .setParameter("prmRef", prmRef)
                .getResultList();
    }

    /**
     * Keys are compared with Objects.equals, so a null field matches only a null field. The first
     * match is returned, or null if none. Any exception raised in the stream, such as from a null
     * list element, is rethrown as BusinessException.
     */
    public static IndexR64 findUnique(List<IndexR64> indexes, IndexR64 index) {
        try {
            return indexes.stream()
                    .filter(i -> Objects.equals(i.getContext(), index.getContext()))
                    .filter(i -> Objects.equals(i.getType(), index.getType()))
                    .filter(i -> Objects.equals(i.getCalendar(), index.getCalendar()))
                    .filter(i -> Objects.equals(i.getTemporalClass(), index.getTemporalClass()))
                    .findFirst().orElse(null);
        } catch (Exception e) {
            throw new BusinessException("Failed to find unique index", e);
        }
    }

    /**
     * Checks run in order and stop at the first failure. Unlike null-only checks elsewhere,
     * context and type are also rejected when empty.
     */
    private void validateEntity(IndexR64 entity) throws BusinessException {
        if (entity == null) {
            throw new BusinessException("Entity cannot be null");
        }
        if (entity.getPrm() == null) {
            throw new BusinessException("Entity prm cannot be null");
        }
        if (entity.getPrm().getId() == null) {
            throw new BusinessException("Entity prm id cannot be null");
        }
        if (entity.getContext() == null || entity.getContext().isEmpty()) {
            throw new BusinessException("Entity context is required");
        }
        if (entity.getType() == null || entity.getType().isEmpty()) {
            throw new BusinessException("Entity type is required");
        }
    }

}
