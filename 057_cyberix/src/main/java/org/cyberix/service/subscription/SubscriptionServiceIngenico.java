/*
 * Looks up billing subscriptions with native SQL and filters them for terminal-count increments.
 * findSelfSubscription returns the ids of subscriptions that have a PR_SELF_DECLARATION service
 * instance. findSLMSubscription returns the ids of PR_SLM_SERVER subscriptions invoiced in a
 * billing run processed on a given day. getAdmissibleSubscriptionId takes such an id list and
 * keeps each subscription whose terminal from findFirstActiveBySubscription has a last active
 * period equal to the start date of its newest wallet operation. findByInvoice maps an invoice to
 * its subscription id.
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
     * The query has no DISTINCT, so a subscription with several PR_SELF_DECLARATION service
     * instances appears once per instance.
     */
    private static final String FIND_SELF_SUBSCRIPTION = "SELECT bs.id FROM billing_subscription bs" +
                                                            " JOIN billing_service_instance bsi on bsi.subscription_id = bs.id" +
                                                            " WHERE bsi.code = 'PR_SELF_DECLARATION' ";

    /**
     * The doubled backslashes put escaped colons into the SQL, so the "::date" casts are not read
     * as named parameters. Both sides are cast to date, so the time of day in process_date is
     * ignored and only the calendar day must match.
     */
    private static final String FIND_SLM_SUBSCRIPTION = "SELECT bs.id FROM billing_billing_run bbr" +
                                                        " JOIN billing_invoice bi on bbr.id=bi.billing_run_id" +
                                                        " JOIN billing_rated_transaction brt on brt.invoice_id=bi.id" +
                                                        " JOIN billing_subscription bs on brt.subscription_id =bs.id" +
                                                        " JOIN billing_service_instance bsi on bsi.subscription_id = bs.id" +
                                                        " WHERE bsi.code = 'PR_SLM_SERVER' AND bbr.process_date\\:\\:date = :formatedDate\\:\\:date";

    /**
     * The query ends with "bi.id = ", so findByInvoice appends the id as text. DISTINCT collapses
     * the one row per rated transaction that joins the invoice to the same subscription.
     */
    private static final String FIND_SUBSCRIPTION_BY_INVOICE = "SELECT DISTINCT bs.id" +
                                                                " FROM billing_subscription bs" +
                                                                " JOIN billing_rated_transaction brt ON bs.id= brt.subscription_id" +
                                                                " JOIN billing_invoice bi ON bi.id=brt.invoice_id" +
                                                                " WHERE bi.id = ";

    /**
     * Find all self declaration subscription
     *
     * @return list of all self declaration subscription
     */
    public List<Long> findSelfSubscription() {
        try {
            // The native query yields ids as BigInteger, and each is narrowed to long. If nothing
            // matches, getResultList gives an empty list.
            return (List<Long>) getEntityManager().createNativeQuery(FIND_SELF_SUBSCRIPTION).getResultList()
                    .stream().map(elt -> ((BigInteger) elt).longValue()).collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Find all SLM server subscriptions invoiced in a billing run processed on the given date
     *
     * @param customDate given date
     * @return list of subscription id
     */
    public List<Long> findSLMSubscription(Date customDate) {
        try {
            // The date is sent as a string in DateUtils.DATE_PATTERN and cast to date in SQL, so
            // that pattern must be one the database can parse as a date.
            String formatedDate = DateUtils.formatDateWithPattern(customDate, DateUtils.DATE_PATTERN);
            return (List<Long>) getEntityManager().createNativeQuery(FIND_SLM_SUBSCRIPTION).setParameter("formatedDate", formatedDate).getResultList()
                    .stream().map(elt -> ((BigInteger) elt).longValue()).collect(Collectors.toList());
        } catch (NoResultException e) {
            return Collections.emptyList();
        }

    }

    /**
     * Get all subscription located in given subscription list where number of active terminals may be increased
     *
     * @param selfSubscriptionIdList given subscription list
     * @return subscription list
     */
    public List<Long> getAdmissibleSubscriptionId(List<Long> selfSubscriptionIdList) {
        // Ids are kept in input order. An empty input gives an empty result without any lookups.
        List<Long> admissibleIds = new ArrayList<>();
        for (Long subscriptionId : selfSubscriptionIdList) {
            Subscription subscription = subscriptionService.findById(subscriptionId);
            // Three lookups are made per id, so cost grows linearly with the size of the list.
            WalletOperation lastWo = walletOperationServiceIngenico.findLastWalletOperationBySubscription(subscription);
            Terminal terminal = terminalService.findFirstActiveBySubscription(subscription);
            // Both lookups must return an object, and getLastActivePeriod must be non-null because
            // equals is called on it. For example, a terminal whose last active period is the same
            // instant as the newest operation's start date is admitted, and any other value is
            // logged and skipped.
            if ( null != terminal && null != lastWo && terminal.getLastActivePeriod().equals(lastWo.getStartDate())) {
                admissibleIds.add(subscriptionId);
            } else {
                log.info("subscription {} not admissible for terminal increment", subscription.getCode());
            }
        }
        return admissibleIds;
    }

    /**
     * Find subscription id associated to received invoice id
     *
     * @param invoice given invoice
     * @return subscription id associated
     */
    public BigInteger findByInvoice(Invoice invoice) {
        try {
            // getSingleResult throws NonUniqueResultException if rated transactions link the
            // invoice to several subscriptions; only the no-row case is caught and mapped to null.
            return (BigInteger) getEntityManager().createNativeQuery(FIND_SUBSCRIPTION_BY_INVOICE + invoice.getId()).getSingleResult();
        } catch (NoResultException e) {
            // An invoice with no rated transaction linked to a subscription yields null, so
            // callers must check before using the id.
            return null;
        }
    }
}
