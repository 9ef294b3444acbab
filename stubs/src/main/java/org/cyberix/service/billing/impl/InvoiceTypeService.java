// Stand-in for the billing platform's InvoiceTypeService: only the members this project uses.
package org.cyberix.service.billing.impl;

import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.service.base.BusinessService;

@Stateless
public class InvoiceTypeService extends BusinessService<InvoiceType> {

    /** Codes of the adjustment (credit note) invoice types: those whose account operation template is of category CREDIT. */
    public List<String> getListAdjustementCode() {
        return getEntityManager().createQuery("SELECT t.code FROM InvoiceType t WHERE t.occTemplate.occCategory = :category", String.class)
            .setParameter("category", OperationCategoryEnum.CREDIT).getResultList();
    }
}
