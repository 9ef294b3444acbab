/*
 * Builds a new SimulatedWalletOperation from a WalletOperation in one pass. Scalar fields are
 * copied as they stand, and each referenced entity is reduced to its id through the id helper, so
 * the result holds ids rather than entity references. The result is linked to the given
 * SimulatedEdr through that EDR's id, and no id of its own is set here.
 */
package org.cyberix.simulated;

import org.cyberix.model.BaseEntity;
import org.cyberix.model.SimulatedEdr;
import org.cyberix.model.SimulatedWalletOperation;
import org.cyberix.model.billing.WalletOperation;

/**
 * Convertit une WalletOperation en {@link SimulatedWalletOperation} rattachée à un SimulatedEdr.
 */
public final class SimulatedWalletOperationMapper {

    private SimulatedWalletOperationMapper() {
    }

    public static SimulatedWalletOperation from(WalletOperation source, SimulatedEdr simulatedEdr) {
        if (source == null) {
            throw new IllegalArgumentException("WalletOperation source obligatoire");
        }
        // The SimulatedEdr must already have an id, because it becomes edrId on the result, and an
        // unsaved one is refused instead of producing an operation with a null edrId.
        if (simulatedEdr == null || simulatedEdr.getId() == null) {
            throw new IllegalArgumentException("SimulatedEdr obligatoire");
        }

        SimulatedWalletOperation target = new SimulatedWalletOperation();
        target.setCode(source.getCode());
        target.setDescription(source.getDescription());
        // Each id(...) call gives null when the source lacks that reference, so an operation with
        // no tax, for example, yields a null taxId rather than an exception.
        target.setWalletId(id(source.getWallet()));
        target.setOperationDate(source.getOperationDate());
        target.setInvoicingDate(source.getInvoicingDate());
        target.setType(source.getType());
        target.setChargeInstanceId(id(source.getChargeInstance()));
        target.setCurrencyId(id(source.getCurrency()));
        target.setTaxId(id(source.getTax()));
        target.setTaxPercent(source.getTaxPercent());
        target.setTaxClassId(id(source.getTaxClass()));
        target.setUnitAmountWithoutTax(source.getUnitAmountWithoutTax());
        target.setUnitAmountWithTax(source.getUnitAmountWithTax());
        target.setUnitAmountTax(source.getUnitAmountTax());
        target.setQuantity(source.getQuantity());
        target.setAmountWithoutTax(source.getAmountWithoutTax());
        target.setAmountWithTax(source.getAmountWithTax());
        target.setAmountTax(source.getAmountTax());
        target.setCounterId(id(source.getCounter()));
        target.setParameter1(source.getParameter1());
        target.setParameter2(source.getParameter2());
        target.setParameter3(source.getParameter3());
        target.setParameterExtra(source.getParameterExtra());
        target.setStartDate(source.getStartDate());
        target.setEndDate(source.getEndDate());
        target.setSubscriptionDate(source.getSubscriptionDate());
        target.setOfferCode(source.getOfferCode());
        target.setSellerId(id(source.getSeller()));
        target.setPriceplanId(id(source.getPriceplan()));
        target.setInputUnitDescription(source.getInputUnitDescription());
        target.setRatingUnitDescription(source.getRatingUnitDescription());
        target.setInputUnitOfMeasureId(id(source.getInputUnitOfMeasure()));
        target.setRatingUnitOfMeasureId(id(source.getRatingUnitOfMeasure()));
        target.setInputQuantity(source.getInputQuantity());
        target.setEdrId(simulatedEdr.getId());
        target.setOrderNumber(source.getOrderNumber());
        target.setRawAmountWithoutTax(source.getRawAmountWithoutTax());
        target.setRawAmountWithTax(source.getRawAmountWithTax());
        target.setInvoiceSubCategoryId(id(source.getInvoiceSubCategory()));
        // The subscription id comes from the source when it has a subscription, and otherwise from
        // the SimulatedEdr, so an operation without its own subscription still carries the EDR's
        // subscriptionId.
        target.setSubscriptionId(source.getSubscription() != null
                ? source.getSubscription().getId()
                : simulatedEdr.getSubscriptionId());
        target.setServiceInstanceId(id(source.getServiceInstance()));
        target.setOfferTemplateId(id(source.getOfferTemplate()));
        target.setStatus(source.getStatus());
        // The custom field values are passed on as the source getters return them, with no
        // conversion.
        target.setCfValues(source.getCfValues());
        target.setCfAccumulatedValues(source.getCfAccumulatedValues());
        target.setAccountingCodeId(id(source.getAccountingCode()));
        target.setSortIndex(source.getSortIndex());
        target.setRejectReason(source.getRejectReason());
        return target;
    }

    /**
     * Takes any BaseEntity, so this one helper serves the wallet, tax, seller, counter and every
     * other reference.
     */
    private static Long id(BaseEntity entity) {
        return entity == null ? null : entity.getId();
    }
}
