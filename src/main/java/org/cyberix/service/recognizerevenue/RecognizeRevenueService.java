/*
 * Recognizes revenue per bill-to and period by keeping one RecognizeRevenue record per pair and
 * writing progress into invoice and subscription custom fields. For one invoice,
 * processRecognizeRevenue passes a RecognizeRevenueContext through five steps in order. It reads
 * invoice line metadata, finds or builds the period record, and sums billed and decommissioned
 * amounts per subscription with native SQL. It then writes each subscription's remaining opening
 * amount in batches and saves the totals. Last, it stamps the invoice so the finder queries stop
 * returning it. A second path, createOrUpdateFromEvent and alignRecognizeRevenue, sets a record's
 * opening from the previous record's closing and calls setClosing.
 */
package org.cyberix.service.recognizerevenue;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.cyberix.api.dto.cpq.ProductToInstantiateDto;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.dto.Constantes;
import org.cyberix.exception.IngenicoBusinessException;
import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.RecognizeRevenueEvent;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.subscription.SubscriptionServiceIngenico;
import org.cyberix.service.terminal.TerminalService;
import org.cyberix.service.utils.DateUtils;

@Stateless
public class RecognizeRevenueService extends PersistenceService<RecognizeRevenue> {

  /**
   * Largest number of subscriptions written by one batched UPDATE statement; for example 1203 rows
   * give three statements of 500, 500 and 203 rows.
   */
  private static final int UPDATE_BATCH_SIZE = 500;
  /**
   * Parameter names shared by the named queries below; they must match the placeholders those
   * queries declare.
   */
  private static final String BILL_TO = "billTo";
  private static final String PERIOD = "period";

  /**
   * Names of JPA named queries looked up through createNamedQuery; the string must equal the name
   * declared for the entity or the lookup fails at runtime.
   */
  private static final String PREVIOUS_RECOGNIZE_REVENUE_BY_BILL_TO_AND_PERIOD = "RecognizeRevenue.getPreviousRecognizeRevenueByBillToAndPeriod";
  private static final String RECOGNIZE_REVENUE_BY_BILL_TO_AND_PERIOD =
      "RecognizeRevenue.getRecognizeRevenueByBillToAndPeriod";

  @Inject InvoiceService invoiceService;
  @Inject RecognizeRevenueEventService recognizeRevenueEventService;
  @Inject SubscriptionServiceIngenico subscriptionServiceIngenico;
  @Inject TerminalService terminalService;

  /**
   * The date is first moved to the end of its period, so any date inside a period resolves to the
   * same record. Only the first row the query returns is used, and null means the pair has no
   * record yet.
   */
  public RecognizeRevenue getRecognizeRevenueByBillToAndPeriod(String billTo, Date period) {
    try {
      Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(period));
      List<RecognizeRevenue> recognizeRevenueList = getEntityManager()
          .createNamedQuery(RECOGNIZE_REVENUE_BY_BILL_TO_AND_PERIOD)
          .setParameter(BILL_TO, billTo)
          .setParameter(PERIOD, periodEndDate)
          .setMaxResults(1)
          .getResultList();
      return recognizeRevenueList.isEmpty() ? null : recognizeRevenueList.get(0);
    } catch (NoResultException e) {
      return null;
    }
  }

  /**
   * Same normalization and single-row limit as getRecognizeRevenueByBillToAndPeriod, but uses the
   * query that selects an earlier record for the bill-to. Returns null when there is none.
   */
  public RecognizeRevenue getPreviousRecognizeRevenueByBillToAndPeriod(String billTo,
      Date period) {
    try {
      Date periodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(period));
      List<RecognizeRevenue> recognizeRevenueList = getEntityManager()
          .createNamedQuery(
              PREVIOUS_RECOGNIZE_REVENUE_BY_BILL_TO_AND_PERIOD)
          .setParameter(BILL_TO, billTo)
          .setParameter(PERIOD, periodEndDate)
          .setMaxResults(1)
          .getResultList();
      return recognizeRevenueList.isEmpty() ? null : recognizeRevenueList.get(0);
    } catch (NoResultException e) {
      return null;
    }
  }

  public void updateRevenueRecognition(ServiceInstance serviceInstance,
      ProductToInstantiateDto productInstanceDto, Long oldQuantity) {
  }



  /**
   * The steps depend on each other in this order: invoice metadata gives billTo and the period,
   * the period record is resolved, amounts are computed per subscription, subscription custom
   * fields are updated, and then totals are saved and the invoice is marked. Each invoice runs in a
   * transaction of its own, so a failure at any step undoes that invoice's updates alone.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void processRecognizeRevenue(Long invoiceId) throws IngenicoBusinessException {
    log.debug("recognizeRevenue processRecognizeRevenue");

    // The context is a mutable accumulator: later steps read and add to the fields filled here, so
    // the calls below cannot be reordered.
    RecognizeRevenueContext ctx = loadAndValidateInvoice(invoiceId);

    resolveOrCreateRecognizeRevenue(ctx);

    computeBilledAndDecoAmountsSQL(ctx);

    applyFirstRecognizingDateAndInitialAmount(ctx);

    persistRecognizeRevenueResults(ctx);
  }



  /**
   * Aggregates the invoice's lines that have a non-zero amount into one row and turns it into a
   * context holding billTo and the period bounds. Throws IngenicoBusinessException when lines,
   * dates or billTo are missing.
   */
  private RecognizeRevenueContext loadAndValidateInvoice(Long invoiceId)
      throws IngenicoBusinessException {
    Invoice invoice = invoiceService.findById(invoiceId);
    if (invoice == null) {
      // InvalidParameterException is unchecked, so an unknown id escapes without the business
      // exception type that the other checks use.
      throw new InvalidParameterException("invoice can't be null");
    }

    Object[] meta;
    try {
      // Row layout follows LOAD_INVOICE_LINE_METADATA: [0] earliest begin date, [1] latest end
      // date, [2] latest value date, [3] line count, [4] bill-to.
      meta =
          (Object[])
              getEntityManager()
                  .createNativeQuery(LOAD_INVOICE_LINE_METADATA)
                  .setParameter("invoiceId", invoiceId)
                  .getSingleResult();
    } catch (Exception e) {
      // Any failure of the query is reported to the caller as a missing invoice line. The cause
      // goes only to the log.
      log.error(
          "loadAndValidateInvoice metadata query failed for invoiceId {}: {}",
          invoiceId,
          e.getMessage());
      throw new IngenicoBusinessException(
          "invoiceLine not found for invoiceId: " + invoiceId);
    }

    // An aggregate query without GROUP BY still returns one row when nothing matches, with a count
    // of 0 and null dates. The count is therefore the real emptiness test, and it is cast through
    // Number so any numeric type returned works.
    long count = meta[3] != null ? ((Number) meta[3]).longValue() : 0L;
    if (count == 0L) {
      String msg = "invoiceLine not found for invoiceId: " + invoiceId;
      log.error(msg);
      throw new IngenicoBusinessException(msg);
    }

    Date beginDate = (Date) meta[0];
    Date endDate = (Date) meta[1];
    // When no line carries an end date, the latest value date stands in as the end of the invoiced
    // span.
    if (endDate == null) {
      endDate = (Date) meta[2];
    }
    if (beginDate == null) {
      String msg = "invoiceLine Value Date not found for invoiceId: " + invoiceId;
      log.error(msg);
      throw new IngenicoBusinessException(msg);
    }
    if (endDate == null) {
      String msg = "invoiceLine End Date not found for invoiceId: " + invoiceId;
      log.error(msg);
      throw new IngenicoBusinessException(msg);
    }

    // billTo comes from MAX over the lines, so if lines belong to accounts with different bill-to
    // values, the greatest string wins.
    String billTo = (String) meta[4];
    if (billTo == null || billTo.isBlank()) {
      String msg = "billTo not found for invoiceId: " + invoiceId;
      log.error(msg);
      throw new IngenicoBusinessException(msg);
    }

    // The start stays as given, while the end is moved to the end of its period. That period end
    // is the key used to find or create the RecognizeRevenue record.
    Date invoicePeriodStartDate = beginDate;
    Date invoicePeriodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(endDate));

    log.debug("invoiceLine Date(inv->il) {}", endDate);

    return new RecognizeRevenueContext(
        invoice, billTo, invoicePeriodStartDate, invoicePeriodEndDate);
  }


  /**
   * Takes up to two records for the bill-to at or before the period end and treats the first as
   * the latest. For example, with records for periods A and B, an invoice in B uses B as current
   * and A as previous. An invoice in a later period C uses B as previous and builds a new C record
   * whose opening is B's closing, or 0.0 when no record exists.
   */
  private void resolveOrCreateRecognizeRevenue(RecognizeRevenueContext ctx) {

    List<RecognizeRevenue> lastTwo = loadLastTwoRecognizeRevenues(ctx.billTo, ctx.periodEnd);

    RecognizeRevenue currentRecognizeRevenue = null;
    RecognizeRevenue previousRecognizeRevenue = null;

    if (!lastTwo.isEmpty()) {
      RecognizeRevenue first = lastTwo.get(0);
      // Date.equals compares exact milliseconds, so a stored period only matches when it equals
      // the normalized period end precisely; otherwise a new record is built.
      if (ctx.periodEnd.equals(first.getPeriod())) {
        currentRecognizeRevenue = first;
        previousRecognizeRevenue = lastTwo.size() > 1 ? lastTwo.get(1) : null;
      } else {
        previousRecognizeRevenue = first;
      }
    }

    if (currentRecognizeRevenue == null) {
      log.debug("create new recognizeRevenue {} {}", ctx.billTo, ctx.periodEnd);
      currentRecognizeRevenue =
          new RecognizeRevenue(
              ctx.periodEnd,
              ctx.billTo,
              previousRecognizeRevenue != null ? previousRecognizeRevenue.getClosing() : 0.0,
              0.0, 0.0, 0.0, 0.0, 0.0, null);
      // Tells persistRecognizeRevenueResults to call create instead of update for this record.
      ctx.createNew = true;
    }

    // The link to the earlier period is set for both newly built and existing records.
    if (previousRecognizeRevenue != null) {
      currentRecognizeRevenue.setPreviousPeriod(previousRecognizeRevenue);
    }

    ctx.currentRecognizeRevenue = currentRecognizeRevenue;
  }

  /**
   * Per subscription and unit price, sums quantity times the price attribute value over the
   * invoice's non-zero rated transactions. The price attribute is the one whose code equals the
   * transaction's parameter_1, or :priceZA01 when parameter_1 is empty and the offer code equals
   * :axiumOsCode. It also reads the subscription's first-recognizing date and remaining opening
   * from its JSON custom fields. The doubled backslashes put \:\: into the SQL so Hibernate does
   * not read ::json as a named parameter. For example, quantity 3 at price 10 yields a billed
   * amount of 30.
   */
  private static final String COMPUTE_BILLED_AMOUNTS =
      "SELECT     brt.subscription_id,     "
          + "COALESCE(ai.double_value, 0) AS unit_price,     "
          + "SUM(brt.quantity * COALESCE(ai.double_value, 0)) AS billed_amount,     "
          + "bs.subscription_date,     "
          + "bs.cf_values\\:\\:json -> 'CF_SUB_FIRST_RECOGNIZING_DATE' -> 0 ->> 'date' AS first_recognizing_date,     "
          + "bs.cf_values\\:\\:json -> 'CF_SUB_REMAINING_OPENING_OF_THE_PERIOD' -> 0 ->> 'double' AS initial_amount "
          + "FROM billing_invoice_line bil "
          + "JOIN billing_rated_transaction brt ON brt.invoice_line_id = bil.id "
          + "JOIN billing_subscription bs ON bs.id = brt.subscription_id "
          + "JOIN cat_offer_template cot ON cot.id = bs.offer_id "
          + "LEFT JOIN billing_charge_instance bci ON bci.id = brt.charge_instance_id "
          + "LEFT JOIN billing_service_instance bsi ON bsi.id = bci.service_instance_id "
          + "LEFT JOIN cpq_attribute_instance ai ON ai.service_instance_id = bsi.id "
          +
          "LEFT JOIN cpq_attribute ca ON ca.id = ai.cpq_attribute_id     AND ca.code = COALESCE(         NULLIF(brt.parameter_1, ''),         CASE WHEN cot.code = :axiumOsCode THEN :priceZA01 ELSE NULL END     ) "
          + "WHERE bil.invoice_id = :invoiceId   "
          + "AND brt.amount_without_tax <> 0   "
          +
          "AND ca.id IS NOT NULL   AND COALESCE(ai.double_value, 0) <> 0 "
          + "GROUP BY brt.subscription_id, ai.double_value, bs.subscription_date,     "
          + "bs.cf_values\\:\\:json -> 'CF_SUB_FIRST_RECOGNIZING_DATE' -> 0 ->> 'date',     "
          + "bs.cf_values\\:\\:json -> 'CF_SUB_REMAINING_OPENING_OF_THE_PERIOD' -> 0 ->> 'double'";

  /**
   * Fills ctx.billedRowsBySubscription and ctx.billedAmount from COMPUTE_BILLED_AMOUNTS. It then
   * asks TerminalService for each subscription's decommissioned terminal count within the period
   * and values each terminal at the subscription's unit price into ctx.decoAmount.
   */
  void computeBilledAndDecoAmountsSQL(RecognizeRevenueContext ctx) {
    List<Object[]> rows;
    try {
      rows =
          getEntityManager()
              .createNativeQuery(COMPUTE_BILLED_AMOUNTS)
              .setParameter("invoiceId", ctx.invoice.getId())
              .setParameter("axiumOsCode", "000")
              .setParameter("priceZA01", "ZA01")
              .getResultList();
    } catch (Exception e) {
      log.error(
          "computeBilledAndDecoAmountsSQL failed for invoiceId {}: {}",
          ctx.invoice.getId(),
          e.getMessage());
      // Rethrown as an unchecked exception, which under EJB rules rolls back this invoice's
      // REQUIRES_NEW transaction.
      throw new RuntimeException("computeBilledAndDecoAmountsSQL failed", e);
    }

    // With no eligible rows, all totals stay 0, and the later subscription step returns at once on
    // the empty map. Only the period record and the invoice stamp are then written.
    if (rows == null || rows.isEmpty()) {
      log.info(
          "computeBilledAndDecoAmountsSQL invoiceId {} : no eligible subscription (unitPrice=0 for all)",
          ctx.invoice.getId());
      return;
    }

    for (Object[] row : rows) {
      // The query groups by subscription and unit price. A later row for the same subscription
      // replaces the earlier map entry but carries the billed amounts and unit prices of the
      // earlier rows, so decommissioning is valued at every price of the subscription.
      long subscriptionId = ((Number) row[0]).longValue();
      // Indexes follow the SELECT order of COMPUTE_BILLED_AMOUNTS; numeric columns are read
      // through Number and may be null.
      double unitPrice = row[1] != null ? ((Number) row[1]).doubleValue() : 0.0;
      double billedAmt = row[2] != null ? ((Number) row[2]).doubleValue() : 0.0;
      Date subDate = (Date) row[3];
      // Both custom-field values arrive as JSON text. A null initial amount means none is stored
      // yet, and computeInitialAmountsBatch computes it later.
      Date firstRecoDate = parseJsonDate((String) row[4]);
      Double initialAmt = row[5] != null ? Double.parseDouble((String) row[5]) : null;

      RecognizeRevenueBilledRow previousBilledRow = ctx.billedRowsBySubscription.get(subscriptionId);
      // Example: subscription rows (price 10, billed 30) then (price 5, billed 20) leave one entry
      // with unitPrice 15 and billedAmount 50. The date and initial amount columns are grouping
      // columns, so every row of a subscription carries the same values.
      RecognizeRevenueBilledRow recognizeRevenueBilledRow =
          new RecognizeRevenueBilledRow(
              subscriptionId, unitPrice + (previousBilledRow != null ? previousBilledRow.unitPrice : 0.0),
              billedAmt + (previousBilledRow != null ? previousBilledRow.billedAmount : 0.0),
              subDate, firstRecoDate, initialAmt);
      ctx.billedRowsBySubscription.put(subscriptionId, recognizeRevenueBilledRow);
      // Only this row's own amount is added, since the map entry already carries earlier rows; for
      // the example above the total grows by 30 then 20.
      ctx.billedAmount += billedAmt;
    }

    log.debug(
        "computeBilledAndDecoAmountsSQL invoiceId {} : {} eligible subscription(s), billedAmount={}",
        ctx.invoice.getId(),
        ctx.billedRowsBySubscription.size(),
        ctx.billedAmount);

    // One findById and one terminal count call per subscription, made after all rows are merged so
    // each subscription is counted once.
    Map<Long, Long> decommissionedBatch = new HashMap<>();
    for (Long subscriptionId : ctx.billedRowsBySubscription.keySet()) {
      decommissionedBatch.put(subscriptionId, terminalService.getDecommissionedTerminalsNumber(
          subscriptionServiceIngenico.findById(subscriptionId), ctx.periodStart, ctx.periodEnd));
    }

    for (RecognizeRevenueBilledRow row : ctx.billedRowsBySubscription.values()) {
      long decommissioned =
          decommissionedBatch != null
              ? decommissionedBatch.getOrDefault(row.subscriptionId, 0L)
              : 0L;
      // Example: 2 decommissioned terminals at a merged unitPrice of 15 give decoAmount 30, which
      // is added to the invoice-level total.
      row.decoAmount = decommissioned * row.unitPrice;
      ctx.decoAmount += row.decoAmount;
    }

    log.debug(
        "computeBilledAndDecoAmountsSQL invoiceId {} : decoAmount={}",
        ctx.invoice.getId(),
        ctx.decoAmount);
  }

  /**
   * Reads the leading yyyy-MM-dd part of a JSON date string and ignores any time part after the
   * tenth character. Blank input, or input that cannot be split into three numbers, gives null.
   * The caller then treats the subscription as never recognized.
   */
  private Date parseJsonDate(String raw) {
    if (raw == null || raw.isBlank()) return null;
    try {
      String s = raw.length() > 10 ? raw.substring(0, 10) : raw;
      String[] parts = s.split("-");
      // Calendar uses the default time zone, and its months start at 0, hence the minus one.
      Calendar cal = Calendar.getInstance();
      cal.set(
          Integer.parseInt(parts[0]),
          Integer.parseInt(parts[1]) - 1,
          Integer.parseInt(parts[2]),
          0, 0, 0);
      // Calendar.set with six fields leaves the current milliseconds in place, so they are cleared
      // to get an exact midnight.
      cal.set(Calendar.MILLISECOND, 0);
      return cal.getTime();
    } catch (Exception e) {
      log.warn("parseJsonDate: cannot parse '{}': {}", raw, e.getMessage());
      return null;
    }
  }

  /**
   * Splits subscriptions on whether a first-recognizing date is stored. Those without one may need
   * an initial amount computed and then get both the date and the remaining amount written. Those
   * with one get only the remaining amount. Initial amounts must be computed before
   * batchUpdateFirstRecognition, because its remaining value uses them.
   */
  private void applyFirstRecognizingDateAndInitialAmount(RecognizeRevenueContext ctx) {

    if (ctx.billedRowsBySubscription.isEmpty()) {
      return;
    }

    List<RecognizeRevenueBilledRow> firstRecoRows = new ArrayList<>();
    List<RecognizeRevenueBilledRow> existingRecoRows = new ArrayList<>();

    for (RecognizeRevenueBilledRow row : ctx.billedRowsBySubscription.values()) {
      if (row.firstRecognizingDate == null) {
        firstRecoRows.add(row);
      } else {
        existingRecoRows.add(row);
      }
    }

    if (!firstRecoRows.isEmpty()) {
      computeInitialAmountsBatch(firstRecoRows);
    }

    if (!existingRecoRows.isEmpty()) {
      batchUpdateRemaining(existingRecoRows);
    }

    if (!firstRecoRows.isEmpty()) {
      batchUpdateFirstRecognition(ctx, firstRecoRows);
    }
  }

  /**
   * Runs one query for every row still lacking an initial amount. Each amount is the sum over
   * ACTIVE service instances of initial quantity (CF_SI_INITIAL_QUANTITY, else quantity) times
   * price, multiplied by the default duration. For example, 4 × 10 × 12 gives 480. Subscriptions
   * the query does not return get 0.0.
   */
  private void computeInitialAmountsBatch(List<RecognizeRevenueBilledRow> firstRecoRows) {
    List<RecognizeRevenueBilledRow> needsCompute =
        firstRecoRows.stream().filter(r -> r.initialAmount == null).collect(Collectors.toList());

    if (needsCompute.isEmpty()) return;

    // A null default duration is bound as 0, which makes every computed initial amount 0.
    Long duration = subscriptionServiceIngenico.getSubscriptionDefaultDuration();

    // The id list length varies, so the ids are written as text into the IN placeholder of the
    // template rather than bound.
    String idsStr =
        needsCompute.stream()
            .map(r -> String.valueOf(r.subscriptionId))
            .collect(Collectors.joining(", "));

    @SuppressWarnings("unchecked")
    List<Object[]> results =
        getEntityManager()
            .createNativeQuery(String.format(COMPUTE_INITIAL_AMOUNT_BATCH_TEMPLATE, idsStr))
            .setParameter("duration", duration != null ? duration : 0L)
            .setParameter("axiumOsCode", "000")
            .setParameter("priceZA01", "ZA01")
            .getResultList();

    Map<Long, Double> initialAmounts = new HashMap<>();
    for (Object[] r : results) {
      initialAmounts.put(
          ((Number) r[0]).longValue(),
          r[1] != null ? ((Number) r[1]).doubleValue() : 0.0);
    }

    for (RecognizeRevenueBilledRow row : needsCompute) {
      row.initialAmount = initialAmounts.getOrDefault(row.subscriptionId, 0.0);
      log.debug(
          "subscription {} computedInitialAmount {}",
          row.subscriptionId,
          row.initialAmount);
    }
  }

  /**
   * The price attribute only joins when the offer code equals :axiumOsCode. Subscriptions under
   * other offers have no matching row, so they fall back to 0.0 in computeInitialAmountsBatch.
   */
  private static final String COMPUTE_INITIAL_AMOUNT_BATCH_TEMPLATE =
      "SELECT bsi.subscription_id,     "
          + "COALESCE(SUM(         COALESCE(             "
          + "(bsi.cf_values\\:\\:json -> 'CF_SI_INITIAL_QUANTITY' -> 0 ->> 'long')\\:\\:bigint,             bsi.quantity\\:\\:bigint         "
          + ") * COALESCE(ai.double_value, 0)     ) * :duration\\:\\:numeric, 0) AS initial_amount "
          + "FROM billing_service_instance bsi    "
          + "JOIN billing_subscription bs ON bs.id = bsi.subscription_id    "
          + "JOIN cat_offer_template cot   ON cot.id = bs.offer_id    "
          + "LEFT JOIN cpq_attribute_instance ai ON ai.service_instance_id = bsi.id    "
          + "LEFT JOIN cpq_attribute ca           ON ca.id = ai.cpq_attribute_id        AND ca.code = CASE WHEN cot.code = :axiumOsCode THEN :priceZA01 ELSE NULL END "
          + "WHERE bsi.subscription_id IN (%s)   AND bsi.status = 'ACTIVE'   AND ca.id IS NOT NULL "
          + "GROUP BY bsi.subscription_id";

  /**
   * Writes each subscription's remaining amount into CF_SUB_REMAINING_OPENING_OF_THE_PERIOD as
   * [{"double": remaining}], with one UPDATE per batch. jsonb_set keeps the other custom-field
   * keys, and COALESCE starts from an empty object when cf_values is null. Parameter names restart
   * at 0 in every batch because each batch builds its own Query.
   */
  private void batchUpdateRemaining(List<RecognizeRevenueBilledRow> rows) {
    int total = rows.size();
    for (int start = 0; start < total; start += UPDATE_BATCH_SIZE) {
      List<RecognizeRevenueBilledRow> batch =
          rows.subList(start, Math.min(start + UPDATE_BATCH_SIZE, total));

      // one bound (subscription id, remaining) pair per row of the batch
      StringBuilder valuesClause = new StringBuilder();
      for (int i = 0; i < batch.size(); i++) {
        if (i > 0) valuesClause.append(", ");
        valuesClause
            .append("(CAST(:subId_")
            .append(i)
            .append(" AS BIGINT), CAST(:rem_")
            .append(i)
            .append(" AS NUMERIC))");
      }

      String sql =
          "WITH updates(sub_id, remaining) AS (VALUES "
              + valuesClause
              + ") UPDATE billing_subscription bs "
              + "SET cf_values = jsonb_set(COALESCE(bs.cf_values\\:\\:jsonb, '{}'\\:\\:jsonb), '{CF_SUB_REMAINING_OPENING_OF_THE_PERIOD}', jsonb_build_array(jsonb_build_object('double', u.remaining))) "
              + "FROM updates u WHERE bs.id = u.sub_id";

      Query query = getEntityManager().createNativeQuery(sql);
      for (int i = 0; i < batch.size(); i++) {
        RecognizeRevenueBilledRow row = batch.get(i);
        // Remaining equals initial minus decommissioned minus billed; for example 480 − 30 − 50 =
        // 400. A missing initial amount counts as 0, which gives a negative remaining.
        double remaining =
            (row.initialAmount != null ? row.initialAmount : 0.0)
                - row.decoAmount
                - row.billedAmount;
        query.setParameter("subId_" + i, row.subscriptionId);
        query.setParameter("rem_" + i, remaining);
      }
      query.executeUpdate();
      // Batch position for the log: with 1203 rows the count is (1202 / 500) + 1 = 3.
      log.debug(
          "batchUpdateRemaining batch {}/{} ({} rows)",
          start / UPDATE_BATCH_SIZE + 1,
          (total - 1) / UPDATE_BATCH_SIZE + 1,
          batch.size());
    }
  }

  /**
   * Same batched write as batchUpdateRemaining, plus CF_SUB_FIRST_RECOGNIZING_DATE set to the
   * period end as yyyy-MM-dd. parseJsonDate reads that format back, so later invoices place these
   * subscriptions in the already-recognized group.
   */
  private void batchUpdateFirstRecognition(
      RecognizeRevenueContext ctx, List<RecognizeRevenueBilledRow> rows) {
    String isoDate = DateUtils.formatDateWithPattern(ctx.periodEnd, "yyyy-MM-dd");
    int total = rows.size();

    for (int start = 0; start < total; start += UPDATE_BATCH_SIZE) {
      List<RecognizeRevenueBilledRow> batch =
          rows.subList(start, Math.min(start + UPDATE_BATCH_SIZE, total));

      StringBuilder valuesClause = new StringBuilder();
      for (int i = 0; i < batch.size(); i++) {
        if (i > 0) valuesClause.append(", ");
        valuesClause
            .append("(CAST(:subId_")
            .append(i)
            .append(" AS BIGINT), CAST(:rem_")
            .append(i)
            .append(" AS NUMERIC))");
      }

      String sql =
          "WITH updates(sub_id, remaining) AS (VALUES "
              + valuesClause
              + ") UPDATE billing_subscription bs "
              + "SET cf_values = jsonb_set(jsonb_set(COALESCE(bs.cf_values\\:\\:jsonb, '{}'\\:\\:jsonb), '{CF_SUB_FIRST_RECOGNIZING_DATE}', jsonb_build_array(jsonb_build_object('date', :isoDate\\:\\:text))), '{CF_SUB_REMAINING_OPENING_OF_THE_PERIOD}', jsonb_build_array(jsonb_build_object('double', u.remaining))) "
              + "FROM updates u WHERE bs.id = u.sub_id";

      Query query = getEntityManager().createNativeQuery(sql);
      // The date is the same for every row of the batch, so it is bound once per statement rather
      // than per row.
      query.setParameter("isoDate", isoDate);
      for (int i = 0; i < batch.size(); i++) {
        RecognizeRevenueBilledRow row = batch.get(i);
        double remaining =
            (row.initialAmount != null ? row.initialAmount : 0.0)
                - row.decoAmount
                - row.billedAmount;
        query.setParameter("subId_" + i, row.subscriptionId);
        query.setParameter("rem_" + i, remaining);
      }
      query.executeUpdate();
      log.debug(
          "batchUpdateFirstRecognition batch {}/{} ({} rows) isoDate={}",
          start / UPDATE_BATCH_SIZE + 1,
          (total - 1) / UPDATE_BATCH_SIZE + 1,
          batch.size(),
          isoDate);
    }
  }

  /**
   * Adds the invoice's decommissioned and billed totals to the period record, calls setClosing and
   * creates or updates the record as flagged. It then writes the bill-to and the yyyy-MM period
   * into the invoice's custom fields. The finder queries require those two fields to be null, so
   * the invoice is no longer selected.
   */
  private void persistRecognizeRevenueResults(RecognizeRevenueContext ctx) {

    ctx.currentRecognizeRevenue.addDecommissioned(ctx.decoAmount);
    ctx.currentRecognizeRevenue.addBilled(ctx.billedAmount);
    ctx.currentRecognizeRevenue.setClosing();

    if (ctx.createNew) {
      create(ctx.currentRecognizeRevenue);
    } else {
      update(ctx.currentRecognizeRevenue);
    }

    CustomFieldValues cfv = ctx.invoice.getCfValuesNullSafe();
    cfv.setValue(Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_BILLTO.toString(), ctx.billTo);
    cfv.setValue(
        Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_PERIOD.toString(),
        DateUtils.formatDateWithPattern(ctx.periodEnd, "yyyy-MM"));
    ctx.invoice.setCfValues(cfv);
    invoiceService.updateNoCheck(ctx.invoice);
    // flush sends the pending SQL inside this transaction before detach. Detaching drops unflushed
    // changes to the invoice, so the order matters.
    getEntityManager().flush();
    getEntityManager().detach(ctx.invoice);
  }

  /**
   * Aggregates only lines with a non-null, non-zero amount. The bill-to is read from the billing
   * account's custom field named by Constantes.CF_BA.CF_BA_BILL_TO, and its column order is what
   * loadAndValidateInvoice indexes into.
   */
  private static final String LOAD_INVOICE_LINE_METADATA =
      "SELECT MIN(bil.begin_date) AS begin_date,        "
          + "MAX(bil.end_date) AS end_date,        "
          + "MAX(bil.value_date) AS value_date,        "
          + "COUNT(*) AS line_count,        "
          + "MAX(bba.cf_values\\:\\:json -> '"
          + Constantes.CF_BA.CF_BA_BILL_TO
          + "' -> 0 ->> 'string') AS bill_to "
          + "FROM billing_invoice_line bil   "
          + "JOIN billing_billing_account bba ON bba.id = bil.billing_account_id "
          + "WHERE bil.invoice_id = :invoiceId   "
          + "AND bil.amount_without_tax IS NOT NULL   "
          + "AND bil.amount_without_tax <> 0";

  /**
   * At most two records are returned; resolveOrCreateRecognizeRevenue relies on the query's
   * ordering to treat the first as the latest.
   */
  List<RecognizeRevenue> loadLastTwoRecognizeRevenues(String billTo, Date periodEndDate) {
    try {
      return getEntityManager()
          .createNamedQuery(
              "RecognizeRevenue.getLastTwoByBillToUpToPeriod")
          .setParameter("billTo", billTo)
          .setParameter("period", periodEndDate)
          .setMaxResults(2)
          .getResultList();
    } catch (NoResultException e) {
      return Collections.emptyList();
    }
  }

  /**
   * Distinct bill-to values of billing accounts that have positive-amount lines on invoices marked
   * SENT and not yet stamped with a recognized bill-to or period. The custom-field keys are
   * concatenated in from Constantes.
   */
  private static final String FIND_BILLTOS_WITH_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED =
      "SELECT distinct "
          + " (bba.cf_values\\:\\:json -> '"
          + Constantes.CF_BA.CF_BA_BILL_TO
          + "' -> 0 ->> 'string') \"billTo\" "
          + "FROM billing_billing_account bba \n join billing_invoice_line bil on bba.id=bil.billing_account_id join billing_invoice bi on bil.invoice_id = bi.id WHERE 1=1 " +
          "AND bi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT' "
          + " AND bi.cf_values\\:\\:json -> '"
          + Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_BILLTO
          + "' -> 0 ->> 'string' is null "
          + " AND bi.cf_values\\:\\:json -> '"
          + Constantes.cf_inv.CF_INV_RECOGNIZE_REVENUE_PERIOD
          + "' -> 0 ->> 'string' is null "
          + " AND bba.cf_values\\:\\:json -> '"
          + Constantes.CF_BA.CF_BA_BILL_TO
          + "' -> 0 ->> 'string' is not null AND bil.amount_without_tax > 0";

  /**
   * Each element of the result is the single bill-to column of one row.
   */
  public List<String> findBillTosWithInvoiceStatusSentAndNotRecognized() {
    try {
      return getEntityManager()
          .createNativeQuery(FIND_BILLTOS_WITH_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED)
          .getResultList();
    } catch (NoResultException e) {
      return Collections.emptyList();
    }
  }

  /**
   * Same filters for one bill-to, written with literal custom-field keys. Grouping gives one row
   * per invoice, and ordering by invoice date then id lets callers process the oldest invoices
   * first.
   */
  private static final String FIND_INVOICES_BY_BILLTO_WITH_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED =
      "SELECT bi.id FROM "
          + "billing_billing_account bba    JOIN billing_invoice_line bil ON bba.id = bil.billing_account_id    "
          + "JOIN billing_invoice bi ON bil.invoice_id = bi.id WHERE 1=1    "
          +
          "AND bi.cf_values\\:\\:json -> 'BIZTALK_SEND_STATUS' -> 0 ->> 'string' = 'SENT'    "
          + "AND bi.cf_values\\:\\:json -> 'CF_INV_RECOGNIZE_REVENUE_BILLTO' -> 0 ->> 'string' IS NULL  "
          + "  AND bi.cf_values\\:\\:json -> 'CF_INV_RECOGNIZE_REVENUE_PERIOD' -> 0 ->> 'string' IS NULL    "
          +
          "AND bba.cf_values\\:\\:json -> 'CF_BA_BILL_TO' -> 0 ->> 'string' = :billTo    "
          + "AND bil.amount_without_tax > 0 GROUP BY bi.id, bi.invoice_date ORDER BY bi.invoice_date ASC, bi.id ASC ";

  /**
   * The native query returns ids as BigInteger, so each is converted to Long.
   */
  public List<Long> findInvoicesByBillToWithStatusSentAndNotRecognized(String billTo) {
    try {
      return ((List<BigInteger>) getEntityManager()
          .createNativeQuery(
              FIND_INVOICES_BY_BILLTO_WITH_INVOICE_STATUS_SENT_AND_NOT_RECOGNIZED)
          .setParameter("billTo", billTo)
          .getResultList())
          .stream()
          .map(BigInteger::longValue)
          .collect(Collectors.toList());
    } catch (NoResultException e) {
      return Collections.emptyList();
    }
  }

  /**
   * Expects at least four semicolon-separated fields: field 0 is not read, 1 is a date in
   * DateUtils.DATE_PATTERN, 2 the bill-to and 3 the amount. Extra fields are ignored. Any
   * exception from parsing or from the overload, including its own, comes back as one format
   * error.
   */
  public RecognizeRevenue createOrUpdateFromEvent(String eventChain)
      throws IngenicoBusinessException {
    log.debug("recognizeRevenueService createOrUpdate {}", eventChain );
    if (StringUtils.isBlank(eventChain)) {
      throw new IngenicoBusinessException("eventChain can't be empty");
    }
    String[] split = eventChain.split(";");
    if (split.length < 4) {
      throw new IngenicoBusinessException(
          "eventChain wrong format(must be 4 fields) {}", eventChain);
    }
    try {
      Date eventDate = DateUtils.stringToDate(split[1], DateUtils.DATE_PATTERN);
      String billTo = split[2];
      Double amount = Double.parseDouble(split[3]);
      return createOrUpdateFromEvent(eventDate, billTo, amount);
    } catch (Exception e) {
      throw new IngenicoBusinessException(
          "eventChain wrong format(must be 4 fields, period, date, billTo, Number) {}", eventChain);
    }
  }

  /**
   * Finds the previous and current records for the event's period. A missing current record is
   * built with opening equal to the previous closing, or 0.0, carries the event amount and is
   * linked to the previous record. An existing record has newOrder cleared, its event amount
   * replaced rather than added, the previous link reset and setClosing called.
   */
  public RecognizeRevenue createOrUpdateFromEvent(
      Date eventDate, String billTo, Double newOrderEvent) throws IngenicoBusinessException {
    log.debug("recognizeRevenue processRecognizeRevenueEvent");
    if (eventDate == null) {
      throw new InvalidParameterException("eventDate can't be null");
    }

    // The period end is the record key, so events on any day of the same period update the same
    // record.
    Date eventPeriodEndDate = DateUtils.toDate(DateUtils.getEndDateOfPeriodV2(eventDate));

    RecognizeRevenue previousRecognizeRevenue =
        getPreviousRecognizeRevenueByBillToAndPeriod(billTo, eventPeriodEndDate);

    RecognizeRevenue currentRecognizeRevenue =
        getRecognizeRevenueByBillToAndPeriod(billTo, eventPeriodEndDate);

    // if recognizeRevenue on the period doesn't exist, create it
    if (currentRecognizeRevenue == null) {
      // set opening from preceeding revenue or 0
      if (previousRecognizeRevenue == null) {
        log.debug("create recognizeRevenue on period {}", eventDate);
      } else {
        log.debug(
            "create recognizeRevenue on period {} from preceeding revenue {}",
            eventDate,
            previousRecognizeRevenue);
      }
      currentRecognizeRevenue =
          new RecognizeRevenue(
              eventPeriodEndDate,
              billTo,
              previousRecognizeRevenue != null ? previousRecognizeRevenue.getClosing() : 0.0,
              0.0,
              newOrderEvent,
              0.0,
              0.0,
              0.0,
              previousRecognizeRevenue);
      currentRecognizeRevenue.setClosing();
      create(currentRecognizeRevenue);
    } else {
      log.debug("updating recognizeRevenue on period {}", eventDate);
      // newOrder is cleared because the event amount set on the next line replaces it for this
      // record.
      currentRecognizeRevenue.setNewOrder(0.0);
      currentRecognizeRevenue.setNewOrderEvent(newOrderEvent);
      currentRecognizeRevenue.setPreviousPeriod(previousRecognizeRevenue);
      currentRecognizeRevenue.setClosing();

      update(currentRecognizeRevenue);
    }
    return currentRecognizeRevenue;
  }

  /**
   * Rebuilds one record against a chosen predecessor. The opening becomes the predecessor's
   * closing, or 0.0 with the link cleared when no predecessor id is given or found. newOrder is
   * cleared only when a newOrder event exists for the bill-to. setClosing runs before the record
   * is saved with updateNoCheck. A current id that finds no record raises
   * IngenicoBusinessException.
   */
  @SuppressWarnings("SameParameterValue")
  public RecognizeRevenue alignRecognizeRevenue(
      Long currentRecognizeRevenueId, Long previousRecognizeRevenueId)
      throws IngenicoBusinessException {
    log.debug(
        "recognizeRevenue alignRecognizeRevenue recognizeRevenueId {} previousRecognizeRevenueId {}",
        currentRecognizeRevenueId,
        previousRecognizeRevenueId);
    RecognizeRevenue previousRecognizeRevenue =
        previousRecognizeRevenueId != null ? findById(previousRecognizeRevenueId) : null;

    RecognizeRevenue currentRecognizeRevenue =
        currentRecognizeRevenueId != null ? findById(currentRecognizeRevenueId) : null;

    if (currentRecognizeRevenue == null) {
      String message = "recognizeRevenue not found " + currentRecognizeRevenueId;
      log.error(message);
      throw new IngenicoBusinessException(message);
    }

    RecognizeRevenueEvent recognizeRevenueEvent =
        recognizeRevenueEventService.getLastEventByBillTo(
            "newOrder", currentRecognizeRevenue.getBillTo());

    log.debug("update recognizeRevenue {}", currentRecognizeRevenue);

    currentRecognizeRevenue.setOpening(
        previousRecognizeRevenue != null ? previousRecognizeRevenue.getClosing() : 0.0);
    if (recognizeRevenueEvent != null) {
      currentRecognizeRevenue.setNewOrder(0.0);
    }
    currentRecognizeRevenue.setClosing();
    currentRecognizeRevenue.setPreviousPeriod(previousRecognizeRevenue);

    updateNoCheck(currentRecognizeRevenue);
    log.debug("updated recognizeRevenue {}", currentRecognizeRevenue);
    return currentRecognizeRevenue;
  }
}
