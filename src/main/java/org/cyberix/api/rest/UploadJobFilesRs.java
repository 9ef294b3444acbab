package org.cyberix.api.rest;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

/**
 * Upload of the input files of a job, sent as a multipart form.
 */
@Path("/uploadJobFiles")
@Consumes(MediaType.MULTIPART_FORM_DATA)
@Produces(MediaType.APPLICATION_JSON)
public interface UploadJobFilesRs extends IBaseRs {

    /**
     * The whole multipart body is passed in as one object. No part names are fixed here.
     */
    @POST
    Response uploadJobFiles(MultipartFormDataInput input);
}
