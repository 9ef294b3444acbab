/*
 * One account record from the JSON file read by FileCompte: an identifier plus nested objects for
 * customer, customer account, billing, payment method, contacts and commercial conditions. Jackson
 * fills each private field under its getter-derived name, and any part absent from the JSON stays
 * null.
 */
package leclerc.siplec.ccpro.utils.comptes.structuresiplec;

import java.util.ArrayList;

public class CompteSiplec {
	private String idContratBo;
	private CustomerSiplec customer;
	private CustomerAccountSiplec customerAccount;
	private BillingAccountSiplec billingAccount;
	private PaymentMethodSiplec paymentMethod;
	private ArrayList<ContactSiplec> contact;
	private ConditionsCommercialesSiplec conditionsCommerciales;
	
	public String getIdContratBo() {
		return idContratBo;
	}
	public CustomerSiplec getCustomer() {
		return customer;
	}
	public CustomerAccountSiplec getCustomerAccount() {
		return customerAccount;
	}
	public BillingAccountSiplec getBillingAccount() {
		return billingAccount;
	}
	public PaymentMethodSiplec getPaymentMethod() {
		return paymentMethod;
	}
	public ArrayList<ContactSiplec> getContact(){
		return contact;
	}
	public ConditionsCommercialesSiplec getConditionsCommerciales() {
		return conditionsCommerciales;
	}
}
