/*
 * Builds a billed-consumption report for one subscription over a requested date period.
 * findInvoicesBySubscriptionAndPeriod checks the three input strings and looks up the
 * subscription's id, start date and billing account. It then loads that account's numbered
 * invoices whose type is not 'ECH'. prepareResponse passes each invoice to
 * searchRatedTransactions, which totals its simulated-quantity rated transactions, drops invoices
 * whose service period misses the requested range, and marks the rest PAID or UNPAID. The returned
 * status tells success, missing data, or a start date moved up to the subscription date.
 */
package org.cyberix.api;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.cyberix.api.dto.invoicing.BilledConsumptionActionStatus;
import org.cyberix.api.dto.invoicing.BilledConsumptionDto;
import org.cyberix.api.dto.invoicing.BilledConsumptionResponseDto;
import org.cyberix.api.dto.invoicing.BilledConsumptionStatusEnum;
import org.cyberix.api.exception.BusinessApiException;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.SubscriptionService;

/**
 * API for {@link org.cyberix.api.dto.invoicing.BilledConsumptionDto}
 */
@Stateless
public class ObrotoBilledConsumptionApi extends BaseApi {
    
    /**
     * Columns come back as one Object[] of id, subscription date and billing account id; the code
     * is compared uppercased, so the caller must uppercase its parameter for a case-insensitive
     * match.
     */
    private static final String SELECT_SUB_BY_CODE = "select sub.id,sub.subscriptionDate,sub.userAccount.billingAccount.id from Subscription sub where upper(sub.code)=:code";
    /**
     * Column order is relied on by position in searchRatedTransactions: id, number, type code,
     * invoice date, due date, amount without tax, amount with tax.
     */
    private static final String SELECT_INVOICES_BY_BA_ID = "select inv.id, inv.invoiceNumber,inv.invoiceType.code,inv.invoiceDate,inv.dueDate "
            + ",inv.amountWithoutTax,inv.amountWithTax from Invoice inv where inv.invoiceNumber is not null and inv.invoiceType.code <> 'ECH' and "
            + "inv.billingAccount.id = :id";
    /**
     * Because of the group by, an invoice with no matching transactions yields no row at all,
     * which getSingleResult turns into NoResultException.
     */
    private static final String SELECT_FROM_RT_TABLES = "select min(start_date) as min_start_date, max(end_date) as max_end_date, sum(quantity) as sum_quantity from "
            + "billing_rated_transaction_other where code in (select rt_code  from ct_simulated_charges  where simulation_quantity is true) "
            + "and invoice_id = :invoice_id  group by invoice_id";
    /**
     * Yields a single boolean, true when at least one account operation for the invoice has status
     * 'L' and nothing left unmatched.
     */
    private static final String SQL_CHECK_IF_INVOICE_IS_PAID ="select exists ( select 1 from ar_account_operation "
            + "where upper(matching_status) = 'L' and un_matching_amount = 0 and invoice_id = :invoice_id )";

    @Inject private InvoiceService invoiceService;
    @Inject private SubscriptionService subscriptionService;

    /**
     * Blank input throws BusinessApiException; a missing subscription, billing account or usable
     * invoice returns ERR_DATA; a start date before the subscription date gives ERR_DATE, but the
     * data is still searched from the subscription date.
     */
    public BilledConsumptionActionStatus findInvoicesBySubscriptionAndPeriod(BilledConsumptionDto dto){
        long start = System.nanoTime();
        var subscriptionCode = dto.getSubscriptionCode();
        var startDate = dto.getStartDate();
        var endDate = dto.getEndDate();
        if(StringUtils.isBlank(subscriptionCode) || StringUtils.isBlank(startDate) || StringUtils.isBlank(endDate)){
            log.error("Missing parameters from [subscriptionCode, startDate, endDate]");
            throw new BusinessApiException("Missing parameters from [subscriptionCode, startDate, endDate]");
        }
        //first check if data are available
        Object[] subscription;
        try{
            // A missing row throws NoResultException, handled below; several codes that match once
            // uppercased are not caught here and propagate.
            subscription = (Object[]) subscriptionService.getEntityManager()
                    .createQuery(SELECT_SUB_BY_CODE)
                    .setParameter("code", subscriptionCode.toUpperCase())
                    .getSingleResult();
        }catch(NoResultException e){
            log.error("No subscription of code {} found", subscriptionCode);
            return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "No subscription of code " + subscriptionCode + " found");
        }
        if(subscription == null){
            log.error("No subscription of code {} found", subscriptionCode);
            return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "No subscription of code " + subscriptionCode + " found");
        }
        var subId = (Long)subscription[0];
        var subscriptionDate = (Date)subscription[1];
        var baId = (Long)subscription[2];
        var parsedStartDate = DateUtils.parseDate(startDate);
        var parsedEndDate = DateUtils.parseDate(endDate);
        if (baId == null) {
            log.error("No billing account in this subscription {}", subscriptionCode);
            return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "No billing account in this subscription " + subscriptionCode);
        }
        // Starts as SUCCESS with an empty message; each later branch replaces the whole object
        // rather than changing it.
        BilledConsumptionActionStatus actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.SUCCESS, "");
        // If the requested start is a month before the subscription date, the status becomes
        // ERR_DATE and the search window is clamped to begin on the subscription date.
        if (parsedStartDate.compareTo(subscriptionDate) < 0) {
            var date = DateUtils.formatAsDate(subscriptionDate);
            log.warn("a given date {} is lower than the subscription date {} ", startDate, date);
            actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATE, "a given date " + startDate + " is lower than the subscription date " + date);
            parsedStartDate = subscriptionDate;
        }
        EntityManager em = invoiceService.getEntityManager();
        List<Object[]> invoices = em.createQuery(SELECT_INVOICES_BY_BA_ID)
                .setParameter("id", baId).getResultList();
        if (invoices == null || invoices.isEmpty()) {
            // This ERR_DATA replaces any ERR_DATE set above, so the date warning is lost.
            actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "NO_DATA");
            log.error("No invoices for this subscription id {}", subId);
        } else {
            var dtoList = prepareResponse(invoices, subscriptionCode, parsedStartDate, parsedEndDate);
            // Data is attached before the emptiness check; when the list is empty the status
            // object is replaced, so neither the data nor an ERR_DATE message survives.
            actionStatus.setData(dtoList);
            if(dtoList.isEmpty()){
                actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "NO_DATA");
                log.error("No rated transaction for all invoices for this subscription code {}", subscriptionCode);
            }
        }
        long end = System.nanoTime();
        // Elapsed wall time in milliseconds, logged for every path that reaches here, not for
        // early returns.
        log.info("getBilledConsumption tooks : {}", TimeUnit.NANOSECONDS.toMillis(end - start));
        return actionStatus;
    }

    
    /**
     * Keeps invoice order; invoices that yield null are dropped, and the warning fires when any
     * were dropped, whatever the reason.
     */
    private List<BilledConsumptionResponseDto> prepareResponse(List<Object[]> invoices, String subscriptionCode, Date parsedStartDate, Date parsedEndDate){
        List<BilledConsumptionResponseDto> resultList = invoices
                .stream()
                .map(invoice -> searchRatedTransactions(subscriptionCode, parsedStartDate, parsedEndDate, invoice))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if(resultList.size() != invoices.size()) log.warn("No rated transaction for all invoices of the subscription code : {} ", subscriptionCode);
        return resultList;
    }

    private BilledConsumptionResponseDto searchRatedTransactions(String subscriptionCode, Date parsedStartDate, Date parsedEndDate, Object[] inv) {
        // Converting through String accepts whatever numeric type the query returns for the id.
        var invId = Long.valueOf(String.valueOf(inv[0]));
        var invNum = String.valueOf(inv[1]);
        try {
            EntityManager entityManager = invoiceService.getEntityManager();
            var result = (Object[]) entityManager.createNativeQuery(SELECT_FROM_RT_TABLES).setParameter("invoice_id", invId).getSingleResult();
            var minDate = (Date) result[0];
            var maxDate = (Date) result[1];
            var quantity = (BigDecimal) result[2];

            // Overlap is inclusive: a period covering days 10 to 20 keeps an invoice whose
            // transactions span days 20 to 30, but drops one spanning days 21 to 30 because the
            // end date is before its minimum. A null minimum or maximum makes compareTo throw,
            // which the general catch turns into a skip.
            if(parsedStartDate.compareTo(maxDate) > 0 || parsedEndDate.compareTo(minDate) < 0) {
                //requested period does not overlap the invoiced service period
                return null;
            }

            // The native query result is cast and unboxed straight to boolean, so the driver must
            // return a Boolean.
            var status = (boolean) entityManager.createNativeQuery(SQL_CHECK_IF_INVOICE_IS_PAID)
                    .setParameter("invoice_id", invId)
                    .getSingleResult() ? "PAID" : "UNPAID";

            // Invoice fields are taken by position from the invoice query; period and quantity
            // come from the rated transactions.
            return new BilledConsumptionResponseDto(subscriptionCode, invNum, String.valueOf(inv[2]),
                    minDate, maxDate, (Date) inv[3], (Date) inv[4], quantity, (BigDecimal) inv[5], (BigDecimal) inv[6], status);
        } catch (NoResultException e) {
            // An invoice without simulated-quantity transactions is skipped rather than failing
            // the request.
            log.warn("No rated transaction for invoice id : {}, with invoice number : {}", invId, invNum);
            return null;
        } catch(Exception e){
            // Any other failure also skips only this invoice, so one bad invoice does not stop the
            // rest of the response.
            log.error("Unable to create response for invoice id : {}, with invoice number : {}", invId, invNum);
            log.error("Caused by {}", e.getMessage());
            log.debug(e.getMessage(), e);
            return null;
        }
    }
}
