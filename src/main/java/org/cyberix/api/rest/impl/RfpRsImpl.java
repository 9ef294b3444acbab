/*
 * Exposes RFP create, update, archive and unarchive operations as the RfpRs resource by passing
 * each call to the injected RfpApi and returning its Response unchanged.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.cyberix.api.RfpApi;
import org.cyberix.api.dto.rfp.RfpDto;
import org.cyberix.api.rest.RfpRs;

public class RfpRsImpl extends BaseRs implements RfpRs {

    @Inject
    private RfpApi rfpApi;

    @Override
    public Response updateRfp(String reqNo, RfpDto rfpDto) {
        return rfpApi.updateRfp(reqNo, rfpDto);
    }

    @Override
    public Response archiveRfp(String reqNo) {
        // Archive and unarchive share one RfpApi call, and the boolean picks the direction.
        return rfpApi.archiveRfp(reqNo, true);
    }

    @Override
    public Response unarchiveRfp(String reqNo) {
        return rfpApi.archiveRfp(reqNo, false);
    }

    @Override
    public Response createRfp(RfpDto rfpDto) {
        return rfpApi.createRfp(rfpDto);
    }
}
