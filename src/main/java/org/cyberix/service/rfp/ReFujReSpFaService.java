/*
 * Persistence service for ReFujReSpFa rows. create and update fill in the audit user and time,
 * then commit in a transaction of their own. A lookup by date, profile and four returns null when
 * no single row matches. The aggregation sums fuj per date and sub-profile, then joins each sum
 * with the site count of ReNbrReFaPP for the same date and prefix profile. The results are
 * returned as FujAggregateDTO objects that can compute a per-site ratio.
 */
package org.cyberix.service.rfp;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.ReFujReSpFa;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ReFujReSpFaService extends PersistenceService<ReFujReSpFa> {
    /**
     * REQUIRES_NEW commits the insert on its own, so a rollback in the caller does not undo it.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(ReFujReSpFa entity) throws BusinessException {
        entity.setCreatedBy(currentUser.getUserName());
        entity.setCreatedAt(LocalDateTime.now());
        super.create(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ReFujReSpFa update(ReFujReSpFa entity) throws BusinessException {
        entity.setUpdatedBy(currentUser.getUserName());
        entity.setUpdatedAt(LocalDateTime.now());
        return super.update(entity);
    }

    /**
     * This runs outside any transaction. Besides a missing row, any other failure, such as several
     * matching rows, is logged and also gives null.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ReFujReSpFa findByDateAndProfileAndCodeFour(LocalDateTime dateMesure, String profile, String codeFour) {
        try {
            return getEntityManager()
                    .createQuery(
                            "SELECT r FROM ReFujReSpFa r WHERE r.profil = :profile AND r.date = :dateMesure And " +
                                    "r.four = :codeFour ",
                            ReFujReSpFa.class)
                    .setParameter("profile", profile)
                    .setParameter("dateMesure", dateMesure)
                    .setParameter("codeFour", codeFour)
                    .getSingleResult();
        } catch (NoResultException e) {
            return null;
        } catch (Exception e) {
            log.error("Error finding ReNbrReFaPP by profile and puissance");
            return null;
        }
    }

    /**
     * A null bound leaves out its condition, so with both null every row is aggregated. WHERE 1=1
     * lets each optional condition start with AND.
     */
    public List<FujAggregateDTO> getFujAggregatedByDateAndProfile(LocalDateTime start, LocalDateTime end) {
        // Agrégation FUJ
        StringBuilder fujJpql = new StringBuilder(
                "SELECT r.date, r.profil, SUM(r.fuj) FROM ReFujReSpFa r WHERE 1=1 ");
        if (start != null) fujJpql.append("AND r.date >= :start ");
        if (end != null) fujJpql.append("AND r.date <= :end ");
        fujJpql.append("GROUP BY r.date, r.profil ORDER BY r.date, r.profil ASC");
        Query fujQuery = getEntityManager().createQuery(fujJpql.toString());
        if (start != null) fujQuery.setParameter("start", start);
        if (end != null) fujQuery.setParameter("end", end);
        // Each row holds a date, a profile and the summed fuj.
        List<Object[]> fujResults = fujQuery.getResultList();

        StringBuilder nbrJpql = new StringBuilder(
                "SELECT n.date, n.profil, SUM(n.nbSite) FROM ReNbrReFaPP n WHERE n.archived != true ");
        if (start != null) nbrJpql.append("AND n.date >= :start ");
        if (end != null) nbrJpql.append("AND n.date <= :end ");
        nbrJpql.append("GROUP BY n.date, n.profil");
        Query nbrQuery = getEntityManager().createQuery(nbrJpql.toString());
        if (start != null) nbrQuery.setParameter("start", start);
        if (end != null) nbrQuery.setParameter("end", end);

        // The key is the date and the profile joined by a bar. GROUP BY gives each pair once, so
        // toMap meets no duplicate key. The sum is read through Number because its numeric type
        // comes from the query.
        Map<String, Integer> nbrByDateProfil = ((List<Object[]>) nbrQuery.getResultList()).stream()
                .collect(Collectors.toMap(
                        r -> r[0] + "|" + r[1],
                        r -> ((Number) r[2]).intValue()
                ));

        // Fusion
        return fujResults.stream()
                .map(r -> {
                    LocalDateTime date = (LocalDateTime) r[0];
                    String subProfil = (String) r[1];
                    Double fujSum = (Double) r[2];
                    // The sub-profile is cut at its first underscore, so A_1 looks up counts for
                    // A, and a profile with no underscore is used whole.
                    String prefixProfil = subProfil.contains("_") ? subProfil.split("_")[0] : subProfil;
                    // The key must be built the same way as the map keys. When no count row
                    // exists, nbrSite stays null.
                    Integer nbrSite = nbrByDateProfil.get(date + "|" + prefixProfil);
                    return new FujAggregateDTO(date, subProfil, fujSum, nbrSite);
                })
                .collect(Collectors.toList());
    }


    public static class FujAggregateDTO {
        private ZonedDateTime date;
        private String subProfil;
        private Double fujSum;
        private Integer nbrSite;

        public FujAggregateDTO(LocalDateTime date, String subProfil, Double fujSum, Integer nbrSite) {
            // The stored local time is read as Paris wall-clock time to fix its offset.
            this.date = ZonedDateTime.of(date, ZoneId.of("Europe/Paris"));
            this.subProfil = subProfil;
            this.fujSum = fujSum;
            this.nbrSite = nbrSite;
        }

        public Double getFujSum() {
            return fujSum;
        }

        public void setFujSum(Double fujSum) {
            this.fujSum = fujSum;
        }

        public Integer getNbrSite() {
            return nbrSite;
        }

        public void setNbrSite(Integer nbrSite) {
            this.nbrSite = nbrSite;
        }

        public Double getFuu() {
            Double result = null;
            if (nbrSite != null && nbrSite != 0) {
                // The ratio is computed in double arithmetic. For example, a fujSum of 2.5 and an
                // nbrSite of 5 give 2.5 / 5 * 1000 = 500. A null or zero site count returns null
                // instead.
                result = fujSum / nbrSite * 1000;
            }
            return result;
        }

        public ZonedDateTime getDate() {
            return date;
        }

        public void setDate(ZonedDateTime date) {
            this.date = date;
        }

        public String getSubProfil() {
            return subProfil;
        }

        public void setSubProfil(String subProfil) {
            this.subProfil = subProfil;
        }
    }

}
