/*
 * Wraps a payment with its grouping key, a customer account filled in later through the setter,
 * and an ecart flag that starts false.
 */
package leclerc.siplec.ccpro.utils.cashontime;

import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.Payment;

public class PaymentLine {

     private Payment payment;
     private String groupKey;
     private CustomerAccount customerAccount;

     /**
      * Boxed, but set to false in the constructor and only ever assigned a primitive afterwards,
      * so getEcart never unboxes a null.
      */
     private Boolean isEcart;

     public PaymentLine(Payment payment,  String groupKey) {
          this.payment = payment;
          this.groupKey = groupKey;
          this.isEcart = false;

     }

    /**
     * Null until setCustomerAccount is called, since the constructor leaves this field unset.
     */
    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
    }

    public Payment getPayment() {
        return payment;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public boolean getEcart() {
         return isEcart;
    }

     public void setEcart(boolean ecart) {
          isEcart = ecart;
     }
}
