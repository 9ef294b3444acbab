/*
 * Carries a payment operation id, an invoice operation id, a rejection date and a code, with
 * identity resting on the payment id alone.
 */
package leclerc.siplec.ccpro.utils.compta;

import java.util.Date;
import java.util.Objects;

public class AccountOperationInvoiceMappingDto {
	
	private Long paymentAoId;
	
	private Long invoiceAoId;
	
	private Date rejectionDate;

	private String code;

	public Long getPaymentAoId() {
		return paymentAoId;
	}

	public void setPaymentAoId(Long paymentAoId) {
		this.paymentAoId = paymentAoId;
	}

	public Long getInvoiceAoId() {
		return invoiceAoId;
	}

	public void setInvoiceAoId(Long invoiceAoId) {
		this.invoiceAoId = invoiceAoId;
	}

	public Date getRejectionDate() {
		return rejectionDate;
	}

	public void setRejectionDate(Date rejectionDate) {
		this.rejectionDate = rejectionDate;
	}
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccountOperationInvoiceMappingDto accountOperationMapping = (AccountOperationInvoiceMappingDto) obj;
		// Only paymentAoId is compared, so two mappings of the same payment to different invoices
		// are equal, and so are two with null payment ids.
		return Objects.equals(paymentAoId, accountOperationMapping.getPaymentAoId());
	}

	@Override
	public int hashCode() {
		 // Hashes the same single field that equals compares, so equal objects land in the same
		 // bucket of a hash set or map.
		 return Objects.hash(paymentAoId);
	}



}
