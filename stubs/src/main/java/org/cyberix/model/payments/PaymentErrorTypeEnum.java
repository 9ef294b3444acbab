// Stand-in for the billing platform's payment error type enum: only the constants this project uses.
package org.cyberix.model.payments;

public enum PaymentErrorTypeEnum {
    ERROR
}
