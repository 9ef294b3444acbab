// Stand-in for the billing platform's payment method enum: only the constants this project uses.
package org.cyberix.model.payments;

public enum PaymentMethodEnum {
    CARD, DIRECTDEBIT
}
