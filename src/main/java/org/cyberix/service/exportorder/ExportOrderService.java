/*
 * Prepares a job's work list. It fetches the ids of unsent invoices that already carry a payload
 * from BillingRunServiceIngenico, converts them from BigInteger to Long and wraps them in a
 * SynchronizedIterator.
 */
package org.cyberix.service.exportorder;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.model.billing.Invoice;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.billing.BillingRunServiceIngenico;

@Stateless
public class ExportOrderService extends PersistenceService<Invoice> {

    @Inject
    BillingRunServiceIngenico billingRunServiceIngenico;

    public Optional<Iterator<Long>> initJobAndGetDataToProcess() {
        List<BigInteger> invoiceIdBigIntegerList = billingRunServiceIngenico.findByUnsentInvoicesWithBiztalkPayload();
        // BigInteger.longValue keeps only the low 64 bits, so an id beyond the long range would
        // change value.
        List<Long> invoiceIdList = invoiceIdBigIntegerList.stream().map(BigInteger::longValue).collect(Collectors.toList());
        // The Optional is always present, even when no invoice matches and the iterator is empty.
        return Optional.of(new SynchronizedIterator(invoiceIdList));
    }
}
