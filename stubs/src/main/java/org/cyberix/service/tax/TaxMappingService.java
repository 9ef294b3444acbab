// Stand-in for the billing platform's TaxMappingService: only the members this project uses.
package org.cyberix.service.tax;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.model.billing.Tax;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.tax.TaxCategory;
import org.cyberix.model.tax.TaxClass;
import org.cyberix.model.tax.TaxMapping;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class TaxMappingService extends PersistenceService<TaxMapping> {

    /** Tax class and tax determined for a charge. */
    public static class TaxInfo {
        public TaxClass taxClass;
        public TaxCategory taxCategory;
        public Tax tax;
    }

    /**
     * The tax of the wallet operation, from the tax category of its billing account and the tax class of its charge
     * instance; null when no mapping matches.
     */
    public TaxInfo determineTax(WalletOperation walletOperation) {
        TaxCategory taxCategory = walletOperation.getBillingAccount() == null ? null : walletOperation.getBillingAccount().getTaxCategory();
        TaxClass taxClass = walletOperation.getChargeInstance() == null ? null : walletOperation.getChargeInstance().getTaxClass();
        return determineTax(taxCategory, taxClass);
    }

    public TaxInfo determineTax(TaxCategory taxCategory, TaxClass taxClass) {
        if (taxCategory == null || taxClass == null) {
            return null;
        }
        List<TaxMapping> mappings = getEntityManager()
            .createQuery("select m from TaxMapping m where m.accountTaxCategory = :category and m.chargeTaxClass = :taxClass", TaxMapping.class)
            .setParameter("category", taxCategory).setParameter("taxClass", taxClass).setMaxResults(1).getResultList();
        if (mappings.isEmpty()) {
            return null;
        }
        TaxInfo taxInfo = new TaxInfo();
        taxInfo.taxCategory = taxCategory;
        taxInfo.taxClass = taxClass;
        taxInfo.tax = mappings.get(0).getTax();
        return taxInfo;
    }
}
