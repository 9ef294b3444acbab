/*
 * Exposes the job file upload operation by handing the multipart request unchanged to
 * UploadJobFilesApi and returning its response.
 */
package org.cyberix.api.rest.impl;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.cyberix.api.UploadJobFilesApi;
import org.cyberix.api.rest.UploadJobFilesRs;

public class UploadJobFilesRsImpl extends BaseRs implements UploadJobFilesRs {

    @Inject
    private UploadJobFilesApi uploadJobFilesApi;

    @Override
    public Response uploadJobFiles(MultipartFormDataInput input) {
        return uploadJobFilesApi.uploadJobFiles(input);
    }

}
