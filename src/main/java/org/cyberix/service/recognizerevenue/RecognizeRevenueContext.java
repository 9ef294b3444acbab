package org.cyberix.service.recognizerevenue;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cyberix.model.RecognizeRevenue;
import org.cyberix.model.billing.Invoice;

/**
 * State of one RecognizeRevenueService.processRecognizeRevenue run: the invoice, its billTo and
 * period, the period record and the amounts gathered along the steps.
 */
class RecognizeRevenueContext {

  final Invoice invoice;
  final String billTo;
  final Date periodStart;
  final Date periodEnd;

  RecognizeRevenue currentRecognizeRevenue;
  /**
   * When true, the period record is new and is created instead of updated.
   */
  boolean createNew;
  /**
   * Insertion order is kept, so subscriptions are updated in the order the query returned them.
   */
  final Map<Long, RecognizeRevenueBilledRow> billedRowsBySubscription = new LinkedHashMap<>();
  double billedAmount;
  double decoAmount;

  RecognizeRevenueContext(Invoice invoice, String billTo, Date periodStart, Date periodEnd) {
    this.invoice = invoice;
    this.billTo = billTo;
    this.periodStart = periodStart;
    this.periodEnd = periodEnd;
  }
}
