/*
 * Rates OPEN EDRs in parallel. execute reads optional filters (a rate-until date, a rating group,
 * an offer code and a comma list of EDR types matched against parameter6), then fetches up to
 * PROCESS_NR_IN_JOB_RUN matching EDR ids in a fixed order. The ids go through SubListCreator to
 * CustomUsageRatingAsync, with one asynchronous call per work set. It then waits on every Future,
 * records failures in the result, and reruns the same query with a limit of one to decide whether
 * the job is done.
 */
package org.cyberix.admin.job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.TypedQuery;

import org.obroto.admin.async.CustomUsageRatingAsync;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.billing.impl.EdrService;
import org.slf4j.Logger;

@Stateless
public class UsageRatingV2JobBean extends BaseJobBean {
    /**
     * Upper bound on the EDR ids fetched per run; matching EDRs beyond it stay OPEN, and the final
     * check then leaves done false.
     */
    private static int PROCESS_NR_IN_JOB_RUN = 2000000;

    @Inject
    private Logger log;

    @Inject
    private EdrService edrService;

    @Inject
    private CustomUsageRatingAsync customUsageRatingAsync;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    @Inject
    private CurrentUserProvider currentUserProvider;

    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {

        // An nbRuns of -1 (the default) becomes the processor count, for example 8 on an
        // eight-core host; the value is handed to SubListCreator with the id list.
        Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", (long) -1);
        if (nbRuns == -1) {
        	nbRuns = (long) Runtime.getRuntime().availableProcessors();
        }
        // Pause between launching work sets; it defaults to 0 and is skipped after the last
        // launch.
        Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", (long) 0);

        try {
        	 Date rateUntilDate = null;
             String ratingGroup = null;
             String codeOffer = null;
             List<String> types = new ArrayList<>();
             // Filter reading is best effort: if a read fails, a warning is logged and the run
             // continues with the filters read before the failure, using no type filter unless
             // types was already set.
             try {
                 rateUntilDate =(Date) this.getParamOrCFValue(jobInstance, "rateUntilDate");
                 ratingGroup = (String) this.getParamOrCFValue(jobInstance, "ratingGroup");
                 codeOffer =(String) this.getParamOrCFValue(jobInstance, "codeOffre");

                if(StringUtils.isNotBlank(jobInstance.getParametres())) {
                    // Example: parametres "A,B" gives types A and B; entries are not trimmed, so
                    // "A, B" gives A and " B".
                    if (jobInstance.getParametres().contains(",")) {
                        types = Arrays.asList(jobInstance.getParametres().split(","));
                    } else {
                        types = Arrays.asList(jobInstance.getParametres());
                    }
                }

             } catch (Exception e) {
                 log.warn("Cant get customFields for {}. {}", jobInstance.getJobTemplate(), e.getMessage());
             }
             List<Long> ids;
             // A non-blank offer code switches to the offer-joined queries; the date, rating group
             // and type filters apply the same way in both.
             if(StringUtils.isNotBlank(codeOffer)) {
                 ids = getEDRsToRateByOffer(rateUntilDate, ratingGroup, PROCESS_NR_IN_JOB_RUN, types, codeOffer);
             } else{
                 ids = getEDRsToRate(rateUntilDate, ratingGroup, PROCESS_NR_IN_JOB_RUN, types);
             }

            result.setNbItemsToProcess(ids.size());
            List<Future<String>> futures = new ArrayList<Future<String>>();
            SubListCreator<Long> subListCreator = new SubListCreator<Long>(ids, nbRuns.intValue());

            log.debug("Will rate {} EDRS", ids.size());
            // The unproxied user is reauthenticated on this thread and passed explicitly with each
            // work set.
            CyberixUser lastCurrentUser = currentUser.unProxy();
            currentUserProvider.reestablishAuthentication(lastCurrentUser);
            while (subListCreator.isHasNext()) {
                futures.add(customUsageRatingAsync.launchAndForget(subListCreator.getNextWorkSet(), result, lastCurrentUser));
                if (subListCreator.isHasNext()) {
                    try {
                        Thread.sleep(waitingMillis);
                    } catch (InterruptedException e) {
                        log.error("", e);
                    }
                }
            }

            // Wait for all async methods to finish
            for (Future<String> future : futures) {
                try {
                    // Futures are awaited in launch order. An interrupt is ignored and waiting
                    // moves on to the next Future, while a failure inside an async call becomes an
                    // error and a report line carrying the cause's message.
                    future.get();

                } catch (InterruptedException e) {
                    // It was cancelled from outside - no interest

                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    result.registerError(cause.getMessage());
                    result.addReport(cause.getMessage());
                    log.error("Failed to execute async method", cause);
                }
            }

            // Reruns the same filters with a limit of one, so done is true only when no matching
            // OPEN EDR is left. Done stays false, for example, when 2,500,000 matched and only
            // 2,000,000 were fetched, or when any fetched EDR is still OPEN after rating.
            if(StringUtils.isNotBlank(codeOffer)) {
                ids =  getEDRsToRateByOffer(rateUntilDate, ratingGroup, 1, types, codeOffer);
            } else {
                ids = getEDRsToRate(rateUntilDate, ratingGroup, 1, types);
            }
            result.setDone(ids.isEmpty());
        } catch (Exception e) {
            // Errors are recorded on the result and not rethrown, so execute returns normally.
            log.error("Failed to run usage rating job", e);
            result.registerError(e.getMessage());
            result.addReport(e.getMessage());
        }

    }

    /**
     * Picks one of four query texts by which of rateUntilDate and ratingGroup is null, so each
     * text declares only the parameters bound in its branch; eventDate must be strictly before
     * rateUntilDate. Ordering by user account, subscription and EDR id keeps each subscription's
     * EDRs contiguous in the id list.
     */
    public List<Long> getEDRsToRate(Date rateUntilDate, String ratingGroup, int nbToRetrieve, List<String> types) {
        String listToRateIds = "SELECT e.id from EDR e join e.subscription sub where e.status='OPEN' ";
        String listToRateIdsLimitByDate = "SELECT e.id from EDR e join e.subscription sub where e.status='OPEN' and e.eventDate<:rateUntilDate ";
        String listToRateIdsLimitByRG = "SELECT e.id from EDR e join e.subscription sub where e.status='OPEN' and e.subscription.ratingGroup=:ratingGroup ";
        String listToRateIdsLimitByDateAndRG = "SELECT e.id from EDR e join e.subscription sub where e.status='OPEN' and e.eventDate<:rateUntilDate and e.subscription.ratingGroup=:ratingGroup ";
        String criteria = "";
        // The :types placeholder is added only for a non-empty list, the same test withTypes uses,
        // because JPA rejects binding a parameter name that the query does not declare.
        if(CollectionUtils.isNotEmpty(types)){
            criteria = " and e.parameter6 in (:types) " ;
        }
        criteria += " order by sub.userAccount.id, e.subscription.id, e.id ";
        if (rateUntilDate == null && ratingGroup == null) {
            return withTypes(edrService.getEntityManager().createQuery(listToRateIds + criteria, Long.class), types).setMaxResults(nbToRetrieve).getResultList();
        } else if (rateUntilDate != null && ratingGroup == null) {
            return withTypes(edrService.getEntityManager().createQuery(listToRateIdsLimitByDate + criteria, Long.class), types).setParameter("rateUntilDate", rateUntilDate)
                    .setMaxResults(nbToRetrieve).getResultList();

        } else if (rateUntilDate == null && ratingGroup != null) {
            return withTypes(edrService.getEntityManager().createQuery(listToRateIdsLimitByRG + criteria, Long.class), types).setParameter("ratingGroup", ratingGroup)
                    .setMaxResults(nbToRetrieve).getResultList();
        } else {
            return withTypes(edrService.getEntityManager().createQuery(listToRateIdsLimitByDateAndRG + criteria, Long.class), types).setParameter("rateUntilDate", rateUntilDate)
                    .setParameter("ratingGroup", ratingGroup).setMaxResults(nbToRetrieve).getResultList();
        }

    }

    /**
     * Same four-way choice as getEDRsToRate, with an extra join to the subscription's offer;
     * codeOffer is bound in every branch because every text declares it.
     */
    public List<Long> getEDRsToRateByOffer(Date rateUntilDate, String ratingGroup, int nbToRetrieve, List<String> types, String codeOffer) {
           String listToRateIds = "SELECT e.id from EDR e join e.subscription sub join sub.offer o where e.status='OPEN' and o.code=:codeOffer ";
           String listToRateIdsLimitByDate = "SELECT e.id from EDR e join e.subscription sub join sub.offer o where e.status='OPEN' and e.eventDate<:rateUntilDate and o.code=:codeOffer ";
           String listToRateIdsLimitByRG = "SELECT e.id from EDR e join e.subscription sub join sub.offer o where e.status='OPEN' and e.subscription.ratingGroup=:ratingGroup and o.code=:codeOffer ";
           String listToRateIdsLimitByDateAndRG = "SELECT e.id from EDR e join e.subscription sub join sub.offer o where e.status='OPEN' and e.eventDate<:rateUntilDate and e.subscription.ratingGroup=:ratingGroup and o.code=:codeOffer ";
           String criteria = "";
           if(CollectionUtils.isNotEmpty(types)){
               criteria = " and e.parameter6 in (:types) ";
           }
           criteria += " order by sub.userAccount.id, e.subscription.id, e.id ";
           if (rateUntilDate == null && ratingGroup == null) {
               return withTypes(edrService.getEntityManager().createQuery(listToRateIds + criteria, Long.class), types).setParameter("codeOffer", codeOffer)
                       .setMaxResults(nbToRetrieve).getResultList();
           } else if (rateUntilDate != null && ratingGroup == null) {
               return withTypes(edrService.getEntityManager().createQuery(listToRateIdsLimitByDate + criteria, Long.class), types).setParameter("rateUntilDate", rateUntilDate)
                       .setParameter("codeOffer", codeOffer).setMaxResults(nbToRetrieve).getResultList();

           } else if (rateUntilDate == null && ratingGroup != null) {
               return withTypes(edrService.getEntityManager().createQuery(listToRateIdsLimitByRG + criteria, Long.class), types).setParameter("ratingGroup", ratingGroup)
                       .setParameter("codeOffer", codeOffer).setMaxResults(nbToRetrieve).getResultList();
           } else {
               return withTypes(edrService.getEntityManager().createQuery(listToRateIdsLimitByDateAndRG + criteria, Long.class), types).setParameter("rateUntilDate", rateUntilDate)
                       .setParameter("ratingGroup", ratingGroup).setParameter("codeOffer", codeOffer).setMaxResults(nbToRetrieve).getResultList();
           }
    }

    // Binds the EDR type filter when one is given
    private <T> TypedQuery<T> withTypes(TypedQuery<T> query, List<String> types) {
        // This test must match the one that adds :types to the query text, or the query would lack
        // a binding or bind an undeclared name.
        if (CollectionUtils.isNotEmpty(types)) {
            query.setParameter("types", types);
        }
        return query;
    }
}
