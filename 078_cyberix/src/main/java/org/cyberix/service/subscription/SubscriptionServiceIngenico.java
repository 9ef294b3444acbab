/*
 * Finds subscriptions for billing jobs through native SQL over the billing tables and decides,
 * from custom fields and related records, whether a subscription qualifies for further processing.
 * Id queries return BigInteger rows that are narrowed into Long lists, and single-row lookups
 * return null when nothing is found. Ids from findSelfSubscription suit
 * getAdmissibleSubscriptionId, which checks each one against its last wallet operation and first
 * active terminal through the injected services. isLeasingPayed compares the end of the contract
 * duration with an event date.
 */
package org.cyberix.service.subscription;

import java.math.BigInteger;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;

import org.cyberix.model.Terminal;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;
import org.cyberix.service.walletoperation.WalletOperationServiceIngenico;

@Stateless
public class SubscriptionServiceIngenico extends PersistenceService<Subscription> {




    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private WalletOperationServiceIngenico walletOperationServiceIngenico;

    @Inject
    private TerminalService terminalService;

    /**
     * Matches the string entry of the first element of the tracker-name and external-reference
     * custom fields in the cf_values JSON; the colons are escaped so that "::json" is kept as a
     * cast and not read as a named parameter.
     */
    private static final String FIND_SUBSCRIPTION_BY_TRACKER_NAME_AND_EXTERNAL_REFERENCE = "SELECT bs.code FROM billing_subscription bs " +
            "WHERE cf_values\\:\\:json -> 'CF_SUB_TRACKER_NAME' -> 0 ->> 'string' = :trackerName AND cf_values\\:\\:json -> 'CF_SUB_EXTERNAL_REFERENCE' -> 0 ->> 'string' = :externalReference";

    private static final String FIND_SELF_SUBSCRIPTION = "SELECT bs.id FROM billing_subscription bs " +
            "JOIN billing_service_instance bsi on bsi.subscription_id = bs.id WHERE bsi.code = 'PR_SELF_DECLARATION' ";

    /**
     * Walks from billing runs through invoices, invoice lines and rated transactions to the
     * PR_SLM_SERVER service instances of the subscriptions. DISTINCT removes the repeats the joins
     * produce, and casting process_date to date matches every run on that calendar day, whatever
     * its time.
     */
    private static final String FIND_SLM_SERVICE = "SELECT DISTINCT bsi.id FROM billing_billing_run bbr " +
            "JOIN billing_invoice bi on bbr.id=bi.billing_run_id JOIN billing_invoice_line bil on bil.invoice_id=bi.id " +
            "JOIN billing_rated_transaction brt on brt.invoice_line_id=bil.id " +
            "JOIN billing_subscription bs on brt.subscription_id =bs.id " +
            "JOIN billing_service_instance bsi on bsi.subscription_id = bs.id " +
            "WHERE bsi.code = 'PR_SLM_SERVER' AND bbr.process_date\\:\\:date = :formatedDate\\:\\:date";

    /**
     * findByInvoice appends the invoice id directly after the trailing "WHERE bi.id = ".
     */
    private static final String FIND_SUBSCRIPTION_BY_INVOICE = "SELECT DISTINCT bs.id\n" +
            "FROM billing_subscription bs\n" +
            "JOIN billing_rated_transaction brt ON bs.id= brt.subscription_id\n" +
            "JOIN billing_invoice bi ON bi.id=brt.invoice_id\n" +
            "WHERE bi.id = ";

    public List<Long> findSelfSubscription() {
        try {
            // Each id comes back as a BigInteger and is narrowed with longValue.
            return ((List<BigInteger>) getEntityManager().createNativeQuery(FIND_SELF_SUBSCRIPTION).getResultList()).stream().map(BigInteger::longValue).collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    public List<Long> findSLMService(Date customDate) {
        try {
            String formattedDate = DateUtils.formatDateWithPattern(customDate, "yyyy-MM-dd");
            return ((List<BigInteger>) getEntityManager().createNativeQuery(FIND_SLM_SERVICE)
                    .setParameter("formatedDate", formattedDate)
                    .getResultList()).stream().map(BigInteger::longValue).collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    public String findSubscriptionCodeByTrackerNameAndExternalReference(String trackerName, String externalReference) {
        try {
            return (String) getEntityManager().createNativeQuery(FIND_SUBSCRIPTION_BY_TRACKER_NAME_AND_EXTERNAL_REFERENCE)
                    .setParameter("trackerName", trackerName)
                    .setParameter("externalReference", externalReference)
                    .getSingleResult();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps, in input order, the ids whose first active terminal and last wallet operation both
     * exist and whose terminal last active period equals the wallet operation's start date; every
     * other id is only logged.
     */
    public List<Long> getAdmissibleSubscriptionId(List<Long> selfSubscriptionIdList) {
        List<Long> admissibleIds = new ArrayList<>();
        for (Long subscriptionId : selfSubscriptionIdList) {
            Subscription subscription = subscriptionService.findById(subscriptionId);

            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
            Terminal terminal = terminalService.findFirstActiveBySubscription(subscription);

            if (null != terminal && null != lastWo && terminal.getLastActivePeriod().equals(lastWo.getStartDate())) {
                admissibleIds.add(subscriptionId);
            } else {
                log.info("subscription {} not admissible for terminal increment", subscription.getCode());
            }
        }
        return admissibleIds;
    }

    public String getSubscriptionContractDuration(Subscription subscription) {
        return (String) customFieldInstanceService.getCFValue(subscription, "CF_CONTRACT_DURATION");
    }

    public boolean isLeasingPayed(Subscription subscription, Date eventDate) {
        String duration = getSubscriptionContractDuration(subscription);
        // A null or blank duration counts as not paid.
        if (duration != null && !duration.isBlank()) {
            // duration is a number of months, optionally suffixed with "M"
            if (duration.contains("M")) {
                duration = duration.replaceAll("M", "");
            }
            Date subscriptionDate = subscription.getSubscriptionDate();
            subscriptionDate.toInstant();
            // ChronoUnit.MONTHS has an estimated length of 2,629,746 seconds (a twelfth of
            // 365.2425 days), so "24M" adds 63,113,904 seconds, about 730.5 days, to the
            // subscription date. A duration that is still not a whole number once "M" is removed
            // makes Long.valueOf throw NumberFormatException.
            Instant finalDate = subscriptionDate.toInstant().plus((Long.valueOf(duration) * ChronoUnit.MONTHS.getDuration().getSeconds()), ChronoUnit.SECONDS);
            // An end instant equal to the event instant is not before it, so that case counts as
            // not yet paid.
            return finalDate.isBefore(eventDate.toInstant());
        }
        return false;
    }

    public BigInteger findByInvoice(Invoice invoice) {
        try {
            // Only the no-row case becomes null, and the single result is cast straight to
            // BigInteger.
            return (BigInteger) getEntityManager().createNativeQuery(FIND_SUBSCRIPTION_BY_INVOICE + invoice.getId()).getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}
