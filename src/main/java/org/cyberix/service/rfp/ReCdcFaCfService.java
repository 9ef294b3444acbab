/*
 * Stores ReCdcFaCf rows keyed by date, fournisseur and calendar, stamps audit fields on create and
 * update, and reads single rows back, each in a transaction of its own. Each finder returns null
 * when nothing matches and also when the query fails, logging only the failure. The aggregate
 * query sums cdc per date, optionally bounded by dates and filtered by fournisseur and calendar
 * pairs. Those pairs are parsed from a comma-separated "fournisseur|calendar" string, and each
 * summed date is moved from UTC to Paris time.
 */
package org.cyberix.service.rfp;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ReCdcFaCf;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ReCdcFaCfService extends PersistenceService<ReCdcFaCf> {

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ReCdcFaCf entity) throws BusinessException {
        entity.setCreatedAt(LocalDateTime.now());
        entity.setCreatedBy(currentUser.getUserName());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ReCdcFaCf update(ReCdcFaCf entity) throws BusinessException {
        entity.setUpdatedAt(LocalDateTime.now());
        entity.setUpdatedBy(currentUser.getUserName());
        return super.update(entity);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ReCdcFaCf findByDateAndFourAndCal(LocalDateTime date, String four, String cal) {
        try {
            // getSingleResult throws when more than one row matches; that exception is caught by
            // the generic handler below, so duplicates also give null.
            return getEntityManager()
                    .createQuery("select f from ReCdcFaCf f where f.date = :date " +
                            "and f.fournisseur = :four and f.calendar = :cal", ReCdcFaCf.class)
                    .setParameter("date", date)
                    .setParameter("four", four)
                    .setParameter("cal", cal)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            log.error("Error while finding ReCdcFaCf by date and four and cal", e);
            return null;
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ReCdcFaCf findLast() {
        try {
            // Ordering by date descending with a limit of one returns the row with the latest
            // date.
            return getEntityManager()
                    .createQuery("select f from ReCdcFaCf f order by f.date desc", ReCdcFaCf.class)
                    .setMaxResults(1)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            log.error("Error while finding last ReCdcFaCf", e);
            return null;
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ReCdcFaCf findByDateGreaterThan(LocalDateTime date) {
        try {
            // The comparison is inclusive, and with no ordering any single row dated on or after
            // the bound may be returned.
            return getEntityManager()
                    .createQuery("select f from ReCdcFaCf f where f.date >= :date", ReCdcFaCf.class)
                    .setParameter("date", date)
                    .setMaxResults(1)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            log.error("Error while finding ReCdcFaCf by date greater than", e);
            return null;
        }
    }

    public List<CdcAggregateDTO> getCdcAggregatedByDateAndCodeAndCalFour(LocalDateTime start, LocalDateTime end, String codeAndCalFournisseurJoinedList) {
        List<FournisseurCalendar> fournisseurCalendars = parseCodeAndCalFournisseur(codeAndCalFournisseurJoinedList);

        StringBuilder fujJpql = new StringBuilder();
        // The "1=1" lets every optional clause begin with AND whether or not an earlier clause was
        // added.
        fujJpql.append("SELECT r.date, SUM(r.cdc) FROM ReCdcFaCf r WHERE 1=1 ");

        if (start != null) fujJpql.append("AND r.date >= :start ");
        if (end != null) fujJpql.append("AND r.date <= :end ");
        // For "F1|C1,F2|C2", this appends "AND ((r.fournisseur = :fournisseur0 AND r.calendar =
        // :calendar0) OR (r.fournisseur = :fournisseur1 AND r.calendar = :calendar1))". With no
        // pairs there is no fournisseur filter, and all rows in the date range are summed.
        if (!fournisseurCalendars.isEmpty()) {
            fujJpql.append("AND (");
            for (int i = 0; i < fournisseurCalendars.size(); i++) {
                if (i > 0) fujJpql.append(" OR ");
                fujJpql.append("(r.fournisseur = :fournisseur").append(i).append(" AND r.calendar = :calendar").append(i).append(")");
            }
            fujJpql.append(") ");
        }

        fujJpql.append("GROUP BY r.date ORDER BY r.date ASC");

        Query fujQuery = getEntityManager().createQuery(fujJpql.toString());
        // Parameters are bound under the same conditions that added them to the query, so every
        // named parameter in the text is set.
        if (start != null) fujQuery.setParameter("start", start);
        if (end != null) fujQuery.setParameter("end", end);
        if (fournisseurCalendars != null && !fournisseurCalendars.isEmpty()) {
            for (int i = 0; i < fournisseurCalendars.size(); i++) {
                FournisseurCalendar fc = fournisseurCalendars.get(i);
                fujQuery.setParameter("fournisseur" + i, fc.getFournisseur());
                fujQuery.setParameter("calendar" + i, fc.getCalendar());
            }
        }

        List<Object[]> fujResults = fujQuery.getResultList();

        // Each result row is the date and the summed cdc, returned in ascending date order.
        return fujResults.stream()
                .map(r -> new CdcAggregateDTO((LocalDateTime) r[0], (Double) r[1]))
                .collect(Collectors.toList());
    }

    public static class CdcAggregateDTO {
        private ZonedDateTime date;
        private Double total;

        public CdcAggregateDTO(LocalDateTime date, Double total) {
            // The stored value is read as UTC and shown in Paris time, so 12:00 becomes 13:00 in
            // winter or 14:00 in summer. A null date is not accepted here.
            this.date = date.atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.of("Europe/Paris"));
            this.total = total;
        }

        public ZonedDateTime getDate() {
            return date;
        }

        public void setDate(ZonedDateTime date) {
            this.date = date;
        }

        public Double getTotal() {
            return total;
        }

        public void setTotal(Double total) {
            this.total = total;
        }
    }

    /**
     * Holds one fournisseur and calendar pair used as a filter in the aggregate query.
     */
    public static class FournisseurCalendar {
        private String fournisseur;
        private String calendar;

        public String getFournisseur() {
            return fournisseur;
        }

        public void setFournisseur(String fournisseur) {
            this.fournisseur = fournisseur;
        }

        public String getCalendar() {
            return calendar;
        }

        public void setCalendar(String calendar) {
            this.calendar = calendar;
        }

        FournisseurCalendar(String fournisseur, String calendar) {
            this.fournisseur = fournisseur;
            this.calendar = calendar;
        }

    }

    /**
     * Entries without a "|" are dropped, and the split uses a limit of 2, so "A|B|C" gives
     * fournisseur "A" and calendar "B|C". Parts are not trimmed, so spaces around commas stay in
     * the values. A null or blank input gives an empty list, which means no filter.
     */
    public static List<FournisseurCalendar> parseCodeAndCalFournisseur(String codeAndCalFournisseurJoinedList) {
        List<FournisseurCalendar> result = new ArrayList<>();

        if (codeAndCalFournisseurJoinedList == null || codeAndCalFournisseurJoinedList.isBlank()) {
            return result;
        }

        String[] pairs = codeAndCalFournisseurJoinedList.split(",");

        for (String pair : pairs) {
            String[] parts = pair.split("\\|", 2);
            if (parts.length == 2) {
                result.add(new FournisseurCalendar(parts[0], parts[1]));
            }
        }

        return result;
    }
}
