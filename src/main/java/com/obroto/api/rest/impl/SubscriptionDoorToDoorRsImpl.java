/*
 * Thin JAX-RS resource: the door-to-door subscription upload goes to the injected
 * SubscriptionDoorToDoorApi, and its Response, status and body included, is returned unchanged.
 */
package com.obroto.api.rest.impl;

import com.obroto.api.SubscriptionDoorToDoorApi;
import com.obroto.api.rest.SubscriptionDoorToDoorRs;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.subscription.doorToDoor.SubscriptionDoorToDoorDto;
import org.cyberix.api.rest.impl.BaseRs;

public class SubscriptionDoorToDoorRsImpl extends BaseRs implements SubscriptionDoorToDoorRs {
    /**
     * Filled by the container; null if the class is created without injection.
     */
    @Inject
    private SubscriptionDoorToDoorApi subscriptionDoorToDoorApi;
    @Override
    public Response uploadFileSubscription(SubscriptionDoorToDoorDto subscriptionDoorToDoorDto) {
    	return subscriptionDoorToDoorApi.uploadFileSubscription(subscriptionDoorToDoorDto);
    }
}
