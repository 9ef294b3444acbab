/*
 * Value key that decides whether two invoice lines count as the same. It is built from an invoice
 * line, a contract code and a service instance, and compares the COMMAND_POST and HWCODE product
 * attributes, the unit price, the billing cycle and the contract code. equals and hashCode use the
 * same five fields, so the object can serve as a hash-collection key as long as its fields are not
 * changed after it is inserted.
 */
package org.cyberix.service.invoice;

import java.math.BigDecimal;
import java.util.Objects;

import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.InvoiceLine;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.service.base.CyberixFunctionMapper;

public class InvoiceLineComparatorNonRec {
	
	/**
	 * The "" defaults are replaced in the constructor by whatever the attribute lookup returns.
	 */
	private String commandPost = "";
	private String hwCode = "";	
	private BigDecimal unitPrice;
	private BillingCycle billingCycle;
	private String contractCode;
	
	public InvoiceLineComparatorNonRec(InvoiceLine invoiceLine, String contractCode, ServiceInstance serviceInstance) {
		// A null contract code is stored as "", so contractCode.equals in equals does not start
		// from null for instances built here.
		this.contractCode = Objects.toString(contractCode, "");
		// These casts fail if the attribute is not a String. A null attribute value is kept as null,
		// and equals compares these fields in a null-safe way.
		this.commandPost = (String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "COMMAND_POST");
		this.hwCode = (String) CyberixFunctionMapper.getProductAttributeValue(serviceInstance, "HWCODE");
		// Unit price is compared with BigDecimal.equals, which also checks scale: 10.0 and 10.00
		// make the keys unequal.
		this.unitPrice = invoiceLine.getUnitPrice();
		// The invoice line must have a subscription, or this line throws.
		this.billingCycle = invoiceLine.getSubscription().getBillingCycle();
	}
	
    @Override
    public boolean equals(Object obj){
    	if(obj == this) return true;
    	if(!(obj instanceof InvoiceLineComparatorNonRec)) {
    		return false;
    	} 	
        InvoiceLineComparatorNonRec comp = (InvoiceLineComparatorNonRec) obj;
        // Only the two attributes are compared null-safely; unitPrice, billingCycle and
        // contractCode must be non-null on this object, or equals throws NullPointerException.
        return Objects.equals(this.commandPost, comp.getCommandPost())
        		&& Objects.equals(this.hwCode, comp.getHwCode())
        		&& this.unitPrice.equals(comp.getUnitPrice())
        		&& this.billingCycle.equals(comp.getBillingCycle())
        		&& this.contractCode.equals(comp.getContractCode());
    }
    
    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal keys always produce equal hashes.
        return Objects.hash(commandPost, hwCode,unitPrice, billingCycle, contractCode);
    }
	public String getCommandPost() {
		return commandPost;
	}

	public String getHwCode() {
		return hwCode;
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	public BillingCycle getBillingCycle() {
		return billingCycle;
	}

	public String getContractCode() {
		return contractCode;
	}

	/**
	 * Every setter changes a field that feeds hashCode, so calling one on a key already stored in
	 * a hash collection leaves the key in the wrong bucket.
	 */
	public void setCommandPost(String commandPost) {
		this.commandPost = commandPost;
	}

	public void setHwCode(String hwCode) {
		this.hwCode = hwCode;
	}


	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setBillingCycle(BillingCycle billingCycle) {
		this.billingCycle = billingCycle;
	}

	public void setContractCode(String contractCode) {
		this.contractCode = contractCode;
	}

	@Override
	public String toString() {
		return "InvoiceLineComparatorNonRec(commandPost=" + this.getCommandPost() + ", hwCode=" + this.getHwCode()
				+ ", unitPrice=" + this.getUnitPrice() + ", billingCycle=" + this.getBillingCycle()
				+ ", contractCode=" + this.getContractCode() + ")";
	}
	
}
