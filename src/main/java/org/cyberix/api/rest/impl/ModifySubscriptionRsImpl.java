/*
 * Implements order modification by running the request through ModifySubscriptionApi and turning
 * the resulting status into an HTTP response.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.cyberix.VeModifyOrderDto;
import org.cyberix.api.ModifySubscriptionApi;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.rest.ModifySubscriptionRs;

public class ModifySubscriptionRsImpl extends BaseRs implements  ModifySubscriptionRs {
    @Inject
    private ModifySubscriptionApi modifySubscriptionApi;

    @Override
    public Response modifyOrder(VeModifyOrderDto veModifyOrderDto) {
        ActionStatus actionStatus = modifySubscriptionApi.modifyOrder(veModifyOrderDto);
        // Only SUCCESS yields 200, and any other status such as FAIL yields 400. In both cases the
        // full ActionStatus is sent as the response body.
        if (actionStatus.getStatus() == ActionStatusEnum.SUCCESS) {
            return Response.ok(actionStatus).build();
        }
        return Response.status(Response.Status.BAD_REQUEST).entity(actionStatus).build();
    }
}
