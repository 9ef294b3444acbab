// Stand-in for the billing platform's ApplyOneShotChargeInstanceRequestDto: only the members this project uses.
package org.cyberix.api.dto.account;

import java.math.BigDecimal;
import java.util.Date;

import org.cyberix.api.dto.CustomFieldsDto;

public class ApplyOneShotChargeInstanceRequestDto {

    private String oneShotCharge;
    private String subscription;
    private String productCode;
    private Date operationDate;
    private BigDecimal quantity;
    private BigDecimal amountWithoutTax;
    private BigDecimal amountWithTax;
    private Boolean createWallet;
    private CustomFieldsDto customFields;

    public String getOneShotCharge() {
        return oneShotCharge;
    }

    public void setOneShotCharge(String oneShotCharge) {
        this.oneShotCharge = oneShotCharge;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Date getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(Date operationDate) {
        this.operationDate = operationDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
    }

    public Boolean getCreateWallet() {
        return createWallet;
    }

    public void setCreateWallet(Boolean createWallet) {
        this.createWallet = createWallet;
    }

    public CustomFieldsDto getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFieldsDto customFields) {
        this.customFields = customFields;
    }
}
