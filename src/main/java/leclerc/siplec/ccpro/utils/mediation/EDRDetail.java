/*
 * Wraps a single EDR and exposes its generic slots under business names. Decimal parameters 1 to 5
 * hold the totals, the VAT rate id and the unit prices. String parameters 1 to 4 hold the record
 * type, fee, product id and client type. The origin record carries a numeric record id as text.
 * Setters write straight into the wrapped EDR. save pushes the EDR through EdrService.update, and
 * apply copies the four amounts onto a WalletOperation. Enum slots are stored by constant name.
 */
package leclerc.siplec.ccpro.utils.mediation;

import java.math.BigDecimal;
import java.util.Date;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDR;
import org.cyberix.service.billing.impl.EdrService;

public class EDRDetail {
	/**
	 * Every accessor reads or mutates this same instance. edr() returns it directly, so changes
	 * made through either path are shared.
	 */
	private final EDR edr;
	
	public EDRDetail(EDR edr) {
		this.edr = edr;
	}

	/**
	 * Setter changes reach the service only through this call.
	 */
	public void save(EdrService es) throws BusinessException {
		es.update(edr);
	}

	public EDR edr() {
		return edr;
	}
	
    public Long id() {
        return edr.getId();
    }
        
	public String userId() {
		return edr.getAccessCode();
	}

	public void userId(String userId) {
		edr.setAccessCode(userId);
	}

	/**
	 * decimalParam1 holds the line total excluding tax, and decimalParam2 holds the line total
	 * including tax.
	 */
	public BigDecimal trans_det_tot_extax() {
		return edr.getDecimalParam1();
	}

	public void trans_det_tot_extax(BigDecimal trans_det_tot_extax) {
		edr.setDecimalParam1(trans_det_tot_extax);
	}

	public BigDecimal trans_det_tot_intax() {
		return edr.getDecimalParam2();
	}

	public void trans_det_tot_intax(BigDecimal trans_det_tot_intax) {
		edr.setDecimalParam2(trans_det_tot_intax);
	}

	public BigDecimal prod_vatrate_id() {
		return edr.getDecimalParam3();
	}

	public void prod_vatrate_id(BigDecimal prod_vatrate_id) {
		edr.setDecimalParam3(prod_vatrate_id);
	}

	public BigDecimal prod_up_extax() {
		return edr.getDecimalParam4();
	}

	public void prod_up_extax(BigDecimal prod_up_extax) {
		edr.setDecimalParam4(prod_up_extax);
	}

	public BigDecimal prod_up_intax() {
		return edr.getDecimalParam5();
	}

	public void prod_up_intax(BigDecimal prod_up_intax) {
		edr.setDecimalParam5(prod_up_intax);
	}

	public Date trans_date() {
		return edr.getEventDate();
	}

	public void trans_date(Date trans_date) {
		edr.setEventDate(trans_date);
	}

	/**
	 * Parses the origin record as a long. A null or non-numeric value throws
	 * NumberFormatException. For example, "42" gives 42.
	 */
	public long record_id() {
		return Long.parseLong(edr.getOriginRecord());
	}

	/**
	 * Concatenation writes the decimal form, so 42 becomes "42" and record_id() reads it back
	 * unchanged.
	 */
	public void record_id(long record_id) {
		edr.setOriginRecord("" + record_id);
	}

	public enum EDR_TYPE {
		REFACT, AUTOFACT
	}
	/**
	 * A null parameter1 gives null. A name that is neither REFACT nor AUTOFACT throws
	 * IllegalArgumentException.
	 */
	public EDR_TYPE edr_type() {
		String value = edr.getParameter1();
		return value == null ? null : EDR_TYPE.valueOf(value);
	}

	public void edr_type(EDR_TYPE edr_type) {
		edr.setParameter1(edr_type == null ? null : edr_type.name());
	}

	public String frais_gestion() {
		return edr.getParameter2();
	}

	public void frais_gestion(String frais_gestion) {
		edr.setParameter2(frais_gestion);
	}

	public String prod_id() {
		return edr.getParameter3();
	}

	public void prod_id(String prod_id) {
		edr.setParameter3(prod_id);
	}

	public enum TYPE_CLIENT {
		EMETTEUR, CLIENT_DIRECT
	}
	
	/**
	 * Same scheme on parameter4: null maps to null, and unknown names throw.
	 */
	public TYPE_CLIENT typeClient() {
		String value = edr.getParameter4();
		return value == null ? null : TYPE_CLIENT.valueOf(value);
	}

	public void typeClient(TYPE_CLIENT typeClient) {
		edr.setParameter4(typeClient == null ? null : typeClient.name() );
	}

	public BigDecimal prod_qtty() {
		return edr.getQuantity();
	}

	public void prod_qtty(BigDecimal prod_qtty) {
		edr.setQuantity(prod_qtty);
	}

	public Subscription subscription() {
	    return edr.getSubscription();
	}
	public void subscription(Subscription subscription) {
	    edr.setSubscription(subscription);
	}

	/**
	 * Copies only the total and unit amounts, excluding and including tax. Quantity, date and
	 * other fields of the wallet operation are left as they are, and null EDR amounts are copied
	 * as null.
	 */
	public void apply(WalletOperation wo) {
		wo.setAmountWithoutTax(trans_det_tot_extax());
		wo.setAmountWithTax(trans_det_tot_intax());
		wo.setUnitAmountWithoutTax(prod_up_extax());
		wo.setUnitAmountWithTax(prod_up_intax());
	}
}
