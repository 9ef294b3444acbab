/*
 * Serves billed-consumption queries by passing the request DTO to the invoice lookup by
 * subscription and period.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.api.IbisBilledConsumptionApi;
import org.cyberix.api.dto.invoicing.BilledConsumptionActionStatus;
import org.cyberix.api.dto.invoicing.BilledConsumptionDto;
import org.cyberix.api.rest.BilledConsumptionRs;

/**
 * Thin delegate; any validation and error shaping happen inside IbisBilledConsumptionApi.
 */
public class BilledConsumptionRsImpl extends BaseRs implements BilledConsumptionRs {

    @Inject
    private IbisBilledConsumptionApi billedConsumptionApi;

    /**
     * The returned status object comes back as is. There is no try/catch here, so any exception
     * thrown by the lookup propagates out of this method.
     */
    public BilledConsumptionActionStatus getBilledConsumption(BilledConsumptionDto billedConsumptionDto) {
        return billedConsumptionApi.findInvoicesBySubscriptionAndPeriod(billedConsumptionDto);
    }
}
