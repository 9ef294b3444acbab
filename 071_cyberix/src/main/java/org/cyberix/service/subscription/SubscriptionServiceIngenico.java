/*
 * Finds subscriptions and service instances for billing jobs using native SQL over the
 * subscription, service instance, billing run, invoice and rated transaction tables. Query methods
 * turn the BigInteger ids that native queries return into Long lists, or give null or an empty
 * list when nothing matches. getAdmissibleSubscriptionId filters a list of subscription ids, such
 * as those from findSelfSubscription. It keeps those whose first active terminal has a last active
 * period equal to the start date of the subscription's latest wallet operation, reading through
 * SubscriptionService, WalletOperationServiceIngenico and TerminalService.
 */
package org.cyberix.service.subscription;

import java.math.BigInteger;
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
     * Compares the string entry of the first element of each JSON custom field array in cf_values.
     * The escaped colons stop the JPA provider from treating the PostgreSQL cast as a parameter.
     */
    private static final String FIND_SUBSCRIPTION_BY_TRACKER_NAME_AND_EXTERNAL_REFERENCE =
            "SELECT bs.code " +
                    "FROM billing_subscription bs " +
                    "WHERE cf_values\\:\\:json -> 'CF_SUB_TRACKER_NAME' -> 0 ->> 'string' = :trackerName " +
                    "AND cf_values\\:\\:json -> 'CF_SUB_EXTERNAL_REFERENCE' -> 0 ->> 'string' = :externalReference";

    /**
     * There is no DISTINCT, so a subscription with several PR_SELF_DECLARATION service instances
     * appears once per instance.
     */
    private static final String FIND_SELF_SUBSCRIPTION =
            "SELECT bs.id "+
                    "FROM billing_subscription bs "+
                    "JOIN billing_service_instance bsi on bsi.subscription_id = bs.id " +
                    "WHERE bsi.code = 'PR_SELF_DECLARATION' ";

    /**
     * Selects service instances coded PR_SLM_SERVER on subscriptions whose rated transactions
     * reached an invoice of a billing run processed on the given day. The date casts drop the time
     * of day on both sides.
     */
    private static final String FIND_SLM_SERVICE =
            "SELECT DISTINCT bsi.id " +
                    "FROM billing_billing_run bbr " +
                    "JOIN billing_invoice bi on bbr.id=bi.billing_run_id " +
                    "JOIN billing_invoice_line bil on bil.invoice_id=bi.id " +
                    "JOIN billing_rated_transaction brt on brt.invoice_line_id=bil.id " +
                    "JOIN billing_subscription bs on brt.subscription_id =bs.id " +
                    "JOIN billing_service_instance bsi on bsi.subscription_id = bs.id " +
                    "WHERE bsi.code = 'PR_SLM_SERVER' " +
                    "AND bbr.process_date\\:\\:date = :formatedDate\\:\\:date";

    /**
     * findByInvoice appends the invoice id after the trailing equals sign.
     */
    private static final String FIND_SUBSCRIPTION_BY_INVOICE =
            "SELECT DISTINCT bs.id\n" +
                    "FROM billing_subscription bs\n" +
                    "JOIN billing_rated_transaction brt ON bs.id= brt.subscription_id\n" +
                    "JOIN billing_invoice bi ON bi.id=brt.invoice_id\n" +
                    "WHERE bi.id = ";
    public List<Long> findSelfSubscription () {

        try {
            return ((List<BigInteger>) getEntityManager()
                    .createNativeQuery(FIND_SELF_SUBSCRIPTION)
                    .getResultList())
                    .stream()
                    .map(BigInteger::longValue)
                    .collect(Collectors.toList());
        } catch (NoResultException ex) {
            return Collections.emptyList();
        }
    }

    public List<Long> findSLMService (Date customDate) {

        try {
            // The date is formatted as text with DATE_PATTERN and cast back to a date in SQL, so
            // only the calendar day is compared.
            String formattedDate = DateUtils.formatDateWithPattern(customDate, DateUtils.DATE_PATTERN);
            return ((List<BigInteger>) getEntityManager()
                    .createNativeQuery(FIND_SLM_SERVICE)
                    .setParameter("formatedDate", formattedDate)
                    .getResultList())
                    .stream()
                    .map(BigInteger::longValue)
                    .collect(Collectors.toList());
        } catch (NoResultException ex) {
            return Collections.emptyList();
        }
    }

    public String findSubscriptionCodeByTrackerNameAndExternalReference(String trackerName, String externalReference) {
        try {
            return (String) getEntityManager()
                    .createNativeQuery(FIND_SUBSCRIPTION_BY_TRACKER_NAME_AND_EXTERNAL_REFERENCE)
                    .setParameter("trackerName", trackerName)
                    .setParameter("externalReference", externalReference)
                    .getSingleResult();
        }catch (Exception ex){
            return null;
        }
    }

    public List<Long> getAdmissibleSubscriptionId(List<Long> selfSubscriptionIdList) {
        List<Long> admissibleIds = new ArrayList<>();
        for (Long subscriptionId : selfSubscriptionIdList) {
            Subscription subscription = subscriptionService.findById(subscriptionId);
            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
            Terminal terminal = terminalService.findFirstActiveBySubscription(subscription);
            // A subscription is admissible only when both a terminal and a wallet operation exist
            // and the terminal's last active period equals the operation's start date under
            // Date.equals. The same day with a different time therefore does not match. The input
            // order is kept in the result.
            if(null != terminal && null != lastWo && terminal.getLastActivePeriod().equals(lastWo.getStartDate())) {
                admissibleIds.add(subscriptionId);
            } else {
                log.info("subscription {} not admissible for terminal increment", subscription.getCode());
            }
        }

        return admissibleIds;
    }

    public BigInteger findByInvoice(Invoice invoice){
        try {
           // Only a missing row becomes null. If the invoice's transactions span several
           // subscriptions, getSingleResult throws NonUniqueResultException to the caller.
           return  (BigInteger) getEntityManager()
            .createNativeQuery(FIND_SUBSCRIPTION_BY_INVOICE + invoice.getId())
                    .getSingleResult()
            ;
        } catch (NoResultException ex) {
            return null;
        }
    }
}
