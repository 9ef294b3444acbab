// Stand-in for the billing platform's TaxMapping entity (the tax of a tax category and tax class): only the members this project uses.
package org.cyberix.model.tax;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.cyberix.model.BaseEntity;
import org.cyberix.model.billing.Tax;

@Entity
@Table(name = "billing_tax_mapping")
public class TaxMapping extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tax_category_id")
    private TaxCategory accountTaxCategory;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tax_class_id")
    private TaxClass chargeTaxClass;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tax_id")
    private Tax tax;

    public TaxCategory getAccountTaxCategory() {
        return accountTaxCategory;
    }

    public void setAccountTaxCategory(TaxCategory accountTaxCategory) {
        this.accountTaxCategory = accountTaxCategory;
    }

    public TaxClass getChargeTaxClass() {
        return chargeTaxClass;
    }

    public void setChargeTaxClass(TaxClass chargeTaxClass) {
        this.chargeTaxClass = chargeTaxClass;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }
}
