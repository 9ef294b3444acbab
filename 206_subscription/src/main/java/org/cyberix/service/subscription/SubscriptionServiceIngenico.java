package org.cyberix.service.subscription;

import java.math.BigInteger;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.json.Json;
import javax.json.JsonObject;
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

    private static final String FIND_SELF_SUBSCRIPTION =
            "SELECT bs.id FROM billing_subscription bs " + "JOIN billing_service_instance bsi on bsi.subscription_id = bs.id "
                    + "WHERE bsi.code = 'PR_SELF_DECLARATION' ";

    private static final String FIND_SLM_SERVICE =
            "SELECT DISTINCT bsi.id FROM billing_billing_run bbr " + "JOIN billing_invoice bi on bbr.id=bi.billing_run_id "
                    + "JOIN billing_invoice_line bil on bil.invoice_id=bi.id "
                    + "JOIN billing_rated_transaction brt on brt.invoice_line_id=bil.id "
                    + "JOIN billing_subscription bs on brt.subscription_id =bs.id "
                    + "JOIN billing_service_instance bsi on bsi.subscription_id = bs.id " + "WHERE bsi.code = 'PR_SLM_SERVER' "
                    + "AND bbr.process_date\\:\\:date = :formatedDate\\:\\:date";

    private static final String FIND_SUBSCRIPTION_BY_INVOICE =
            "SELECT DISTINCT bs.id\n" + "FROM billing_subscription bs\n" + "JOIN billing_rated_transaction brt ON bs.id= brt.subscription_id\n"
                    + "JOIN billing_invoice bi ON bi.id=brt.invoice_id\n" + "WHERE bi.id = ";

    /**
     * select all id of self declarations subscription
     *
     * @return ids of the self declaration subscriptions
     */
    public List<Long> findSelfSubscription() {
        try {
            // The native id column comes back as BigInteger, hence the conversion to Long.
            // getResultList returns an empty list rather than throwing, so the catch only guards
            // the contract.
            List<BigInteger> longList = getEntityManager().createNativeQuery(FIND_SELF_SUBSCRIPTION).getResultList();
            return longList.stream().map(BigInteger::longValue).collect(Collectors.toList());

        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * select ids of SLM server service instances invoiced by billing runs processed on the given date
     *
     * @param customDate date for which generating SLM operation
     * @return ids of the service instances
     */
    public List<Long> findSLMService(Date customDate) {
        try {
            // The date is passed as text and cast with ::date in SQL; colons are escaped so the
            // native query parser does not read them as parameters. Time of day in customDate is
            // dropped.
            String formatedDate = DateUtils.formatDateWithPattern(customDate, "yyyy-MM-dd");
            // DISTINCT avoids repeating a service instance that appears on several invoice lines
            // of the same run.
            List<BigInteger> longList = getEntityManager().createNativeQuery(FIND_SLM_SERVICE).setParameter("formatedDate", formatedDate).getResultList();
            return longList.stream().map(BigInteger::longValue).collect(Collectors.toList());

        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * get Subscription code according to tracker and external reference
     *
     * @param trackerName      Device tracker name
     * @param externalReference Device external reference
     * @return the subscription code, or null if none or several match
     */
    public String findSubscriptionCodeByTrackerNameAndExternalReference(String trackerName, String externalReference) {
        try {

            // The values are wrapped as {"string": value} inside a one-element JSON array, so
            // jsonb containment (@>) matches a custom field stored as a list of such objects.
            // Building them through Json escapes quotes in the inputs.
            JsonObject jTrackerName = Json.createObjectBuilder().add("string",trackerName).build();
            JsonObject jExternalReference = Json.createObjectBuilder().add("string",externalReference).build();

            // getSingleResult requires exactly one match; both criteria must hold.
            return (String) getEntityManager().createNativeQuery(
                            "SELECT bs.code FROM billing_subscription bs " +
                                    " where (cf_values -> 'CF_SUB_TRACKER_NAME' @> cast(:trackerName as jsonb) ) " +
                                    "and (cf_values -> 'CF_SUB_EXTERNAL_REFERENCE' @> cast(:externalReference as jsonb) )")
                    .setParameter("trackerName", "[" + jTrackerName + "]")
                    .setParameter("externalReference", "[" + jExternalReference + "]")
                    .getSingleResult();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * get subscriptions whose first active terminal's last active period matches the start date of the last wallet operation
     *
     * @param selfSubscriptionIdList list of Id subscriptions to intersect with eligible subscription for the increment
     * @return list of Id admissible
     */
    public List<Long> getAdmissibleSubscriptionId(List<Long> selfSubscriptionIdList) {

        List<Long> admissibleIds = new ArrayList<>();

        // Order of the input is kept; each id costs three lookups, and ids not found by findById
        // are dereferenced as null in the log line.
        for (Long subscriptionId : selfSubscriptionIdList) {

            Subscription subscription = subscriptionService.findById(subscriptionId);
            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
            Terminal terminal = terminalService.findFirstActiveBySubscription(subscription);

            // Equality is Date.equals, so the two instants must match to the millisecond. A
            // subscription with no wallet operation is not admissible.
            if (null != terminal && null != lastWo && terminal.getLastActivePeriod().equals(lastWo.getStartDate())) {
                admissibleIds.add(subscriptionId);
            } else {
                log.info("subscription {} not admissible for terminal increment", subscription.getCode());
            }

        }

        return admissibleIds;
    }

    /**
     * get contract duration of subscription
     *
     * @param subscription Subscription
     * @return the CF_CONTRACT_DURATION custom field value
     */
    public String getSubscriptionContractDuration(Subscription subscription) {
        return (String) customFieldInstanceService.getCFValue(subscription, "CF_CONTRACT_DURATION");
    }

    /**
     * check end of leasing
     *
     * @param subscription Subscription
     * @param eventDate    Date to check
     * @return true if the contract duration has elapsed before the event date
     */
    public boolean isLeasingPayed(Subscription subscription, Date eventDate) {
        String duration = getSubscriptionContractDuration(subscription);
        if (duration != null && !duration.isBlank()) {
            // Accepts both "24" and "24M"; every "M" is removed, so only the month count is
            // expected to remain.
            if (duration.contains("M")) {
                duration = duration.replaceAll("M", "");
            }
            Date subscriptionDate = subscription.getSubscriptionDate();
            subscriptionDate.toInstant();
            // ChronoUnit.MONTHS has a fixed estimated length of 31556952/12 seconds (about 30.44
            // days), so "12" adds 365.2425 days rather than twelve calendar months. A value that
            // still has non-digit characters after dropping "M" makes Long.valueOf throw
            // NumberFormatException.
            return subscriptionDate.toInstant().plus(Long.valueOf(duration) * ChronoUnit.MONTHS.getDuration().getSeconds(), ChronoUnit.SECONDS).isBefore(eventDate.toInstant());
        }

        // A missing or blank contract duration is treated as never paid off.
        return false;
    }

    /**
     * Returns the id of the subscription billed on the given invoice, or null when none is linked.
     */
    public BigInteger findByInvoice(Invoice invoice) {
        try {
            // The invoice id is concatenated into the SQL; getSingleResult fails if the invoice's
            // rated transactions reference more than one subscription.
            return (BigInteger) getEntityManager().createNativeQuery(FIND_SUBSCRIPTION_BY_INVOICE + invoice.getId()).getSingleResult();

        } catch (NoResultException e) {
            return null;
        }
    }

}
