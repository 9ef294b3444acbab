/*
 * Exposes simulated billing through the REST layer. It hands each request's DTO straight to the
 * injected SimulatedBillingApi and returns that status object unchanged, with no checks or
 * exception handling of its own.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;

import org.cyberix.api.SimulatedBillingApi;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.api.rest.SimulatedBillingRs;

public class SimulatedBillingRsImpl extends BaseRs implements SimulatedBillingRs {

    @Inject
    private SimulatedBillingApi simulatedBillingApi;

    public SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto) {
        return simulatedBillingApi.getSimulatedBilling(simulatedBillingDto);
    }
}
