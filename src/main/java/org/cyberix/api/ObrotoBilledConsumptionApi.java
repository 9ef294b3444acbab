/*
 * Reports billed consumption per invoice for a subscription over a requested period.
 * findInvoicesBySubscriptionAndPeriod resolves the subscription and its billing account, then
 * loads the account's numbered invoices with JPQL. prepareResponse runs searchRatedTransactions on
 * each invoice, which uses native SQL through the same entity manager to sum the invoice's
 * simulated-quantity rated transactions and to check payment. Invoices whose transaction span
 * misses the period, or whose lookup fails, are dropped. The outcome is a
 * BilledConsumptionActionStatus whose status marks success, a clamped start date or missing data.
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
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.SubscriptionService;

@Stateless
public class ObrotoBilledConsumptionApi extends BaseApi {

    private static final String SELECT_SUB_BY_CODE = "select "
            + "sub.id,sub.subscriptionDate,sub.userAccount.billingAccount.id "
            + "from Subscription sub "
            + "where upper(sub.code)=:code";

    /**
     * Columns are later read by position: 0 id, 1 number, 2 type code, 3 invoice date, 4 due date,
     * 5 amount without tax, 6 amount with tax. Invoices without a number or of type ECH are
     * excluded.
     */
    private static final String SELECT_INVOICES_BY_BA_ID = "select inv.id, inv.invoiceNumber,inv.invoiceType.code,"
            + "inv.invoiceDate,inv.dueDate ,inv.amountWithoutTax,inv.amountWithTax "
            + "from Invoice inv "
            + "where "
            + "inv.invoiceNumber is not null and "
            + "inv.invoiceType.code <> 'ECH' "
            + "and inv.billingAccount.id = :id";

    /**
     * For one invoice, aggregates the rated transactions whose code appears in
     * ct_simulated_charges with simulation_quantity set. Grouping by invoice_id yields one row or
     * none, and none surfaces as NoResultException in searchRatedTransactions.
     */
    private static final String SELECT_FROM_RT_TABLES = "select min(start_date) as min_start_date, "
            + "max(end_date) as max_end_date, "
            + "sum(quantity) as sum_quantity "
            + "from billing_rated_transaction_other "
            + "where code in (select rt_code "
            + " from ct_simulated_charges "
            + " where simulation_quantity is true)"
            + " and invoice_id = :invoice_id "
            + " group by invoice_id";

    /**
     * Returns a single boolean, true when the invoice has an account operation with matching
     * status L in any case and a zero unmatched amount.
     */
    private static final String SQL_CHECK_IF_INVOICE_IS_PAID = "select exists ( "
            + "select 1 from ar_account_operation "
            + "where upper(matching_status) = 'L' "
            + "and un_matching_amount = 0 "
            + "and invoice_id = :invoice_id )";

    @Inject
    private InvoiceService invoiceService;

    @Inject
    private SubscriptionService subscriptionService;

    /**
     * Missing inputs throw BusinessApiException, while data problems come back as an ERR_DATA
     * status rather than an exception.
     */
    public BilledConsumptionActionStatus findInvoicesBySubscriptionAndPeriod(BilledConsumptionDto dto) {
        // Marks the start of the elapsed time that is logged in milliseconds just before
        // returning.
        long start = System.nanoTime();
        String subscriptionCode = dto.getSubscriptionCode();
        String startDate = dto.getStartDate();
        String endDate =dto.getEndDate();
        if(StringUtils.isBlank(subscriptionCode) || StringUtils.isBlank(startDate) || StringUtils.isBlank(endDate)) {
            log.error("Missing parameters from [subscriptionCode, startDate, endDate]");
            throw new BusinessApiException("Missing parameters from [subscriptionCode, startDate, endDate]");
        }
        // The code is trimmed and upper-cased for the lookup, while messages keep the caller's raw
        // value.
        Subscription sub = subscriptionService.findByCode(subscriptionCode.trim().toUpperCase());
        if(sub==null) {
            return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "No subscription found with code " + subscriptionCode + " found");
        }

        Long subId = sub.getId();
        Date subscriptionDate=sub.getSubscriptionDate();
        Long baId = sub.getUserAccount().getBillingAccount().getId();
        Date parsedStartDate = DateUtils.parseDate(startDate);
        Date parsedEndDate = DateUtils.parseDate(endDate);
        if(baId == null) {
            log.error("No billing account in this subscription {}", subscriptionCode);
            return new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "No billing account in this subscription " + subscriptionCode);
        }
        BilledConsumptionActionStatus actionStatus=new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.SUCCESS,"");
        // A start before the subscription date is moved up to that date and the result is flagged
        // ERR_DATE. The search still runs and its data is attached to that status.
        if(parsedStartDate.compareTo(subscriptionDate)<0){
            String date=DateUtils.formatAsDate(subscriptionDate);
            log.warn("a given date {} is lower than the subscription date {} ",startDate,date);
            actionStatus=new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATE,"a given date "+startDate+" is lower than the subscription date "+date);
            parsedStartDate = subscriptionDate;
        }
        EntityManager em = invoiceService.getEntityManager();
        List<Object[]> invoices = em.createQuery(SELECT_INVOICES_BY_BA_ID).setParameter("id", baId).getResultList();
        if(invoices != null && !invoices.isEmpty()) {
            List<BilledConsumptionResponseDto> dtoList = prepareResponse(invoices,subscriptionCode,parsedStartDate,parsedEndDate);
            actionStatus.setData(dtoList);
            // Replacing the status here discards the data set just above, along with any ERR_DATE
            // flag.
            if(dtoList.isEmpty()) {
                actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "NO_DATA");
                log.error("No rated transaction for all invoices for this subscription code {}", subscriptionCode);
            }
        } else {
            actionStatus = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATA, "NO_DATA");
            log.error("No invoices for this subscription id {}", subId);
        }
        long end = System.nanoTime();
        log.info("getBilledConsumption tooks : {}", TimeUnit.NANOSECONDS.toMillis((end-start)));
        return actionStatus;
    }

    /**
     * Builds the response entries of the given invoices in parallel, skipping invoices without matching rated transactions.
     *
     * @param invoices, the searched invoices
     * @param subscriptionCode, the subscription code used in the input
     * @param parsedStartDate the start date parsed
     * @param parsedEndDate the end date parsed
     * @return {@code List<BilledConsumptionResponseDto>} the list of BilledConsumptionResponseDto
     */
    private List<BilledConsumptionResponseDto> prepareResponse(List<Object[]> invoices, String subscriptionCode, Date parsedStartDate, Date parsedEndDate) {
        // Invoices are handled in turn on the calling thread, which owns the injected service's
        // entity manager.
        List<BilledConsumptionResponseDto> resultList = invoices.stream().map(invoice -> searchRatedTransactions(subscriptionCode, parsedStartDate, parsedEndDate, invoice))
                .filter(Objects::nonNull).collect(Collectors.toList());

        // A size difference means at least one invoice was dropped as null.
        if (resultList.size() != invoices.size())
            log.warn("No rated transaction for all invoices of the subscription code : {} ", subscriptionCode);

        return resultList;
    }

    /**
     * Searches the rated transactions of an invoice and builds its response entry.
     * Returns null if the rated transactions are outside the period, none are found or something goes wrong.
     * @param subscriptionCode, the current subscription
     * @param parsedStartDate, the parsed start date
     * @param parsedEndDate, the parsed end date
     * @param inv, the invoice row to process
     */
    private BilledConsumptionResponseDto searchRatedTransactions(String subscriptionCode, Date parsedStartDate, Date parsedEndDate, Object[] inv) {
        // Converted through its text form, so whatever numeric type the query returns for the id
        // becomes a Long.
        Long invId = Long.valueOf(String.valueOf(inv[0]));
        String invNum = String.valueOf(inv[1]);
        try {
            EntityManager entityManager = invoiceService.getEntityManager();
            Object[] result = (Object[]) entityManager.createNativeQuery(SELECT_FROM_RT_TABLES)
                    .setParameter("invoice_id", invId)
                    .getSingleResult();
            Date minDate = (Date) result[0];
            Date maxDate = (Date) result[1];
            BigDecimal quantity = (BigDecimal) result[2];

            // Keeps only invoices whose transaction span overlaps the period, with equal
            // boundaries counting as overlap. A period that ends the day before minDate, or starts
            // the day after maxDate, is skipped.
            if (parsedStartDate.compareTo(maxDate) > 0 || parsedEndDate.compareTo(minDate) < 0) return null;

            // Runs only for invoices that passed the period check.
            String status = (boolean) entityManager.createNativeQuery(SQL_CHECK_IF_INVOICE_IS_PAID)
                    .setParameter("invoice_id", invId)
                    .getSingleResult() ? "PAID" : "UNPAID";

            // The type code, invoice date, due date and both amounts come from indexes 2 to 6 of
            // the invoice row.
            return new BilledConsumptionResponseDto(subscriptionCode, invNum, String.valueOf(inv[2]), minDate, maxDate, (Date) inv[3], (Date) inv[4], quantity, (BigDecimal) inv[5], (BigDecimal) inv[6], status);

        } catch (NoResultException e) {
            log.warn("No rated transaction for invoice id : {}, with invoice number : {}", invId, invNum);
        } catch (Exception e) {
            log.error("Unable to create response for invoice id : {}, with invoice number : {}", invId, invNum);
            log.error("Caused by {}", e.getMessage());
            log.debug(e.getMessage(), e);
        }
        return null;
    }

}
