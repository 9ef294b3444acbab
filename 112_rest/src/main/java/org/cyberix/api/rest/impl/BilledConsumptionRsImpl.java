package org.cyberix.api.rest.impl;

import jakarta.inject.Inject;

import org.cyberix.api.BilledConsumptionApi;
import org.cyberix.api.dto.invoicing.BilledConsumptionActionStatus;
import org.cyberix.api.dto.invoicing.BilledConsumptionDto;
import org.cyberix.api.rest.BilledConsumptionRs;

/**
 * Thin delegate; any validation and error shaping happen inside BilledConsumptionApi.
 */
public class BilledConsumptionRsImpl extends BaseRs implements BilledConsumptionRs {

    @Inject
    private BilledConsumptionApi billedConsumptionApi;

    public BilledConsumptionActionStatus getBilledConsumption(BilledConsumptionDto billedConsumptionDto) {
        // The returned status is passed through unchanged, with no exception handling here.
        return billedConsumptionApi.findInvoicesBySubscriptionAndPeriod(billedConsumptionDto);
    }
}
