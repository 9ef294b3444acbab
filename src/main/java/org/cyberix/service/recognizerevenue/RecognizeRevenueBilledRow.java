package org.cyberix.service.recognizerevenue;

import java.util.Date;

/**
 * One subscription's billed row of an invoice, as read by RecognizeRevenueService: the unit
 * price, the billed amount, the recognition dates and the amounts computed from them.
 */
class RecognizeRevenueBilledRow {

  /**
   * When a subscription has several price rows, unitPrice and billedAmount hold the sums of those
   * rows.
   */
  final long subscriptionId;
  final double unitPrice;
  final double billedAmount;
  final Date subscriptionDate;
  final Date firstRecognizingDate;
  /**
   * Null means the subscription has no stored remaining opening yet. computeInitialAmountsBatch
   * then fills it. decoAmount is set after the terminal counts are known.
   */
  Double initialAmount;
  double decoAmount;

  RecognizeRevenueBilledRow(
      long subscriptionId,
      double unitPrice,
      double billedAmount,
      Date subscriptionDate,
      Date firstRecognizingDate,
      Double initialAmount) {
    this.subscriptionId = subscriptionId;
    this.unitPrice = unitPrice;
    this.billedAmount = billedAmount;
    this.subscriptionDate = subscriptionDate;
    this.firstRecognizingDate = firstRecognizingDate;
    this.initialAmount = initialAmount;
  }
}
