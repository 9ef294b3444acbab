/*
 * Updates and archives Rfp records and returns JAX-RS responses whose body is an RfpResponseDto
 * holding the status and a message. Both public methods follow the same path: the id string is
 * checked to be all digits, then the Rfp is loaded through RfpService, changed and saved. A
 * BusinessException raised in that step is logged and becomes a 500 response, with its text taken
 * from getMessageError. Archiving also passes the flag on to PrmService for the records tied to
 * the Rfp.
 */
package org.cyberix.api;

import javax.inject.Inject;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.rfp.RfpDto;
import org.cyberix.api.dto.rfp.RfpResponseDto;
import org.cyberix.commons.utils.ExceptionUtils;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.service.rfp.PrmService;
import org.cyberix.service.rfp.RfpService;

/**
 * API for Rfp handling.
 */
public class RfpApi extends BaseApi {

    public static final String PARAM_JSON_PARAM = "params";
    public static final Integer HTTP_SUCCESS_CODE = 200;
    public static final Integer TECHNICAL_HTTP_ERROR_CODE = 400;
    public static final Integer FUNCTIONAL_HTTP_ERROR_CODE = 500;


    @Inject
    private RfpService rfpService;

    @Inject
    private PrmService prmService;

    public Response updateRfp(String strId, RfpDto rfpDto) {
        // Only strings made wholly of one or more digits pass, so "42" goes on while "-1", "4 2",
        // "12a" or "" get a 400 before any lookup.
        if (!(strId.matches("^\\d+$"))) {
            return Response.status(Status.BAD_REQUEST).entity(new RfpResponseDto(Status.BAD_REQUEST, "The id should be a Long")).build();
        }
        Long id = Long.valueOf(strId);
        // A null result from findById is the not-found case and gives a 404.
        Rfp rfp = rfpService.findById(id);
        if (rfp == null) {
            return Response.status(Status.NOT_FOUND).entity(new RfpResponseDto(Status.NOT_FOUND, "Rfp not found")).build();
        } else {
            try {
                // Only the prospect name and supply year are copied from the DTO, and every other
                // field keeps its stored value.
                rfp.setProspectName(rfpDto.getProspectName());
                rfp.setSupplyYear(rfpDto.getSupplyYear());
                rfpService.update(rfp);
                return Response.status(Status.OK).entity(new RfpResponseDto(Status.OK, "Rfp updated successfully")).build();
            } catch (BusinessException e) {
                log.error(e.getLocalizedMessage(), e);
                return Response.status(Status.INTERNAL_SERVER_ERROR).entity(new RfpResponseDto(Status.INTERNAL_SERVER_ERROR, getMessageError(e)))
                    .build();
            }
        }
    }
    
    public Response archiveRfp(String strId, boolean archive) {

        if (!(strId.matches("^\\d+$"))) {
            return Response.status(Status.BAD_REQUEST)
                    .entity(new RfpResponseDto(Status.BAD_REQUEST,"The id should be a Long"))
                    .build();
        }
        Long id = Long.valueOf(strId);
        Rfp rfp = rfpService.findById(id);
        if (rfp == null) {
            return Response.status(Status.NOT_FOUND)
                    .entity(new RfpResponseDto(Status.NOT_FOUND, "Rfp not found"))
                    .build();
        } else {
            try {
                // The Rfp's archived flag is saved first, then the related prm records are
                // archived with the same value; a BusinessException from either call leads to the
                // 500 below.
                rfp.setArchived(archive);
                rfpService.update(rfp);
                prmService.archiveByRfp(rfp, archive);
                return Response.status(Status.OK)
                        .entity(new RfpResponseDto(Status.OK, "Rfp updated successfully"))
                        .build();

            } catch (BusinessException e) {
                log.error(e.getLocalizedMessage(), e);
                return Response.status(Status.INTERNAL_SERVER_ERROR)
                        .entity(new RfpResponseDto(Status.INTERNAL_SERVER_ERROR, getMessageError(e)))
                        .build();
            }
        }
    }

    private String getMessageError(Exception e) {
        // When the exception wraps a cause, the message of the innermost cause is returned instead
        // of the outer one.
        if (e.getCause() != null) {
            return ExceptionUtils.getRootCause(e).getLocalizedMessage();
        } else {
            return e.getLocalizedMessage();
        }
    }
}
