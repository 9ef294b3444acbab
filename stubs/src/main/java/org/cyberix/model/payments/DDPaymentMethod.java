// Stand-in for the billing platform's DDPaymentMethod entity: only the members this project uses.
package org.cyberix.model.payments;

import javax.persistence.*;

@Entity
@DiscriminatorValue("DIRECTDEBIT")
public class DDPaymentMethod extends PaymentMethod {

    private static final long serialVersionUID = 1L;

    public DDPaymentMethod() {
        setPaymentType(PaymentMethodEnum.DIRECTDEBIT);
    }

    @Embedded
    private org.cyberix.model.billing.BankCoordinates bankCoordinates;

    public org.cyberix.model.billing.BankCoordinates getBankCoordinates() {
        return bankCoordinates;
    }

    public void setBankCoordinates(org.cyberix.model.billing.BankCoordinates bankCoordinates) {
        this.bankCoordinates = bankCoordinates;
    }

    /** The mandate reference (RUM). */
    @Column(name = "mandate_identification")
    private String mandateIdentification;

    public String getMandateIdentification() {
        return mandateIdentification;
    }

    public void setMandateIdentification(String mandateIdentification) {
        this.mandateIdentification = mandateIdentification;
    }
}
