// Stand-in for the billing platform's payment status enum: only the constants this project uses.
package org.cyberix.model.payments;

public enum PaymentStatusEnum {
    ACCEPTED, ERROR
}
