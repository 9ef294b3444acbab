/*
 * JAX-RS contract for a multipart upload: a POST on /subscriptionDoorToDoor/upload has its form
 * parts bound by RESTEasy into the fields of SubscriptionDoorToDoorDto, and the answer is JSON.
 */
package com.obroto.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.subscription.doorToDoor.SubscriptionDoorToDoorDto;
import org.cyberix.api.rest.IBaseRs;
import org.jboss.resteasy.annotations.providers.multipart.MultipartForm;

@Path("/subscriptionDoorToDoor")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.MULTIPART_FORM_DATA)
public interface SubscriptionDoorToDoorRs extends IBaseRs {

    @POST
    @Path("/upload")
    Response uploadFileSubscription(@MultipartForm SubscriptionDoorToDoorDto subscriptionDoorToDoorDto);
}
