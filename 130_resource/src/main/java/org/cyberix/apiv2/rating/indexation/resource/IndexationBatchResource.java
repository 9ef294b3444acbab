/*
 * Exposes indexation batches as a JSON REST API at /v2/indexation/batches: each endpoint hands its
 * path id or body to the injected IndexationBatchApiService and turns the result or the thrown
 * exception into a Response. EntityDoesNotExistsException, where caught, becomes 404.
 * CyberixApiException, plus BusinessException on create, update and delete, becomes 400. In both
 * cases the exception message is the body, and anything else propagates out of the method. The
 * class keeps no state of its own beyond the service reference, so the endpoints need no call
 * order, and batch status changes such as validate and cancel are left to the service.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.interceptor.Interceptors;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.response.GenericSearchResponse;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.apiv2.rating.indexation.CancelRequestDto;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationBatchDto;
import org.cyberix.apiv2.rating.indexation.IndexationBatchDto;
import org.cyberix.apiv2.rating.indexation.service.IndexationBatchApiService;

/**
 * Request scoped, so the container builds a fresh instance for each HTTP request, and every
 * resource method runs inside WsRestApiInterceptor.
 */
@Path("/v2/indexation/batches")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "IndexationBatch", description = "Indexation Batch Management")
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class IndexationBatchResource {

    // The only collaborator: every endpoint delegates its business logic, persistence and status
    // handling to this service.
    @Inject
    private IndexationBatchApiService indexationBatchApiService;

    // Returns 201 with the DTO the service hands back rather than the submitted one, so fields
    // filled during creation come from the service; no Location header is set. Any caught service
    // failure is answered with 400.
    @POST
    @Operation(
            summary = "Create a new indexation batch",
            tags = "IndexationBatch",
            description = "Creates a new indexation batch for preparing price updates",
            responses = {
                    @ApiResponse(responseCode = "201", description = "Indexation batch successfully created"),
                    @ApiResponse(responseCode = "400", description = "Missing required parameters or invalid data"),
                    @ApiResponse(responseCode = "409", description = "Indexation batch with the same code already exists")
            }
    )
    public Response create(@Parameter(description = "Indexation batch data", required = true) IndexationBatchDto batchDto) {
        try {
            // The body is passed through unchanged; this method performs no validation of batchDto
            // itself.
            IndexationBatchDto result = indexationBatchApiService.create(batchDto);
            return Response.status(Response.Status.CREATED)
                    .entity(result)
                    .build();
        } catch (CyberixApiException | BusinessException e) {
            // The bare exception message, not a structured error object, becomes the response
            // body.
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }

    // When offset or limit is missing from the query string, JAX-RS substitutes 0 and 50, while
    // sort, orderBy and filter arrive as null; for example GET ?limit=10 calls list(0, 10, null,
    // null, null).
    @GET
    @Operation(
            summary = "List indexation batches",
            tags = "IndexationBatch",
            description = "Retrieves a paginated list of indexation batches with optional filtering and sorting",
            responses = {
                    @ApiResponse(responseCode = "200", description = "List of indexation batches successfully retrieved"),
                    @ApiResponse(responseCode = "400", description = "Invalid parameters")
            }
    )
    public Response list(
            @Parameter(description = "Pagination offset") @QueryParam("offset") @DefaultValue("0") Integer offset,
            @Parameter(description = "Maximum number of results") @QueryParam("limit") @DefaultValue("50") Integer limit,
            @Parameter(description = "Field to sort by") @QueryParam("sort") String sort,
            @Parameter(description = "Sort order (asc or desc)") @QueryParam("orderBy") String orderBy,
            @Parameter(description = "Filter string") @QueryParam("filter") String filter) {
        try {
            // The paged GenericSearchResponse is returned as-is in a 200 response; only
            // CyberixApiException is mapped to 400 here.
            GenericSearchResponse<IndexationBatchDto> result = indexationBatchApiService.list(offset, limit, sort, orderBy, filter);
            return Response.ok(result).build();
        } catch (CyberixApiException e) {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }

    // The path id is authoritative: it overwrites whatever id the body carries before the service
    // sees the DTO.
    @PUT
    @Path("/{id}")
    @Operation(
            summary = "Update an indexation batch",
            tags = "IndexationBatch",
            description = "Updates an existing indexation batch. Status cannot be changed via this endpoint.",
            responses = {
                    @ApiResponse(responseCode = "200", description = "Indexation batch successfully updated"),
                    @ApiResponse(responseCode = "400", description = "Invalid parameters or validation error"),
                    @ApiResponse(responseCode = "404", description = "Indexation batch not found")
            }
    )
    public Response update(
            @Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id,
            @Parameter(description = "Indexation batch data", required = true) IndexationBatchDto batchDto) {
        try {
            // copyOf builds an immutable copy and withId returns another copy with the id
            // replaced, leaving batchDto untouched; PUT /v2/indexation/batches/5 with a body id of
            // 9 sends id 5 to the service.
            IndexationBatchDto dtoWithId = ImmutableIndexationBatchDto.copyOf(batchDto).withId(id);
            IndexationBatchDto result = indexationBatchApiService.update(dtoWithId);
            return Response.ok(result).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND)
                    .entity(e.getMessage())
                    .build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }

    // Reads one batch by its numeric path id and returns it with 200.
    @GET
    @Path("/{id}")
    @Operation(
            summary = "Get an indexation batch by ID",
            tags = "IndexationBatch",
            description = "Retrieves an indexation batch by its ID",
            responses = {
                    @ApiResponse(responseCode = "200", description = "Indexation batch found"),
                    @ApiResponse(responseCode = "404", description = "Indexation batch not found")
            }
    )
    public Response findById(@Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id) {
        try {
            // Unlike update and delete, only CyberixApiException is mapped to 400 on this read
            // path.
            IndexationBatchDto result = indexationBatchApiService.find(id);
            return Response.ok(result).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND)
                    .entity(e.getMessage())
                    .build();
        } catch (CyberixApiException e) {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }

    // A successful removal answers 204 with no body, so callers get no copy of the deleted batch.
    @DELETE
    @Path("/{id}")
    @Operation(
            summary = "Delete an indexation batch",
            tags = "IndexationBatch",
            description = "Deletes an indexation batch. Cannot delete batches with status RUNNING.",
            responses = {
                    @ApiResponse(responseCode = "204", description = "Indexation batch successfully deleted"),
                    @ApiResponse(responseCode = "400", description = "Cannot delete batch in RUNNING status"),
                    @ApiResponse(responseCode = "404", description = "Indexation batch not found")
            }
    )
    public Response delete(@Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id) {
        try {
            indexationBatchApiService.remove(id);
            return Response.noContent().build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND)
                    .entity(e.getMessage())
                    .build();
        } catch (CyberixApiException | BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }

    // Takes no request body: the id alone drives the status transition performed by the service,
    // and the batch returned afterwards is sent back with 200.
    @PUT
    @Path("/{id}/validate")
    @Operation(
            summary = "Validate and schedule a batch",
            tags = "IndexationBatch",
            description = "Validates the batch and moves it to SCHEDULED status. All lines are moved to PENDING status.",
            responses = {
                    @ApiResponse(responseCode = "200", description = "Batch successfully validated and scheduled"),
                    @ApiResponse(responseCode = "400", description = "Validation failed or invalid status transition"),
                    @ApiResponse(responseCode = "404", description = "Indexation batch not found")
            }
    )
    public Response validate(@Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id) {
        try {
            // Returning the service's result spares callers a follow-up GET to see the batch after
            // validation; BusinessException is not caught here.
            IndexationBatchDto result = indexationBatchApiService.validate(id);
            return Response.ok(result).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND)
                    .entity(e.getMessage())
                    .build();
        } catch (CyberixApiException e) {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }

    // The body is optional, so a PUT without one still reaches the service and can cancel the
    // batch.
    @PUT
    @Path("/{id}/cancel")
    @Operation(
            summary = "Cancel an indexation batch",
            tags = "IndexationBatch",
            description = "Cancels the batch and all its lines",
            responses = {
                    @ApiResponse(responseCode = "200", description = "Batch successfully cancelled"),
                    @ApiResponse(responseCode = "400", description = "Invalid status transition"),
                    @ApiResponse(responseCode = "404", description = "Indexation batch not found")
            }
    )
    public Response cancel(
            @Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id,
            @RequestBody(description = "Optional cancel request with status message") CancelRequestDto cancelRequest) {
        try {
            // A missing body yields a null status message rather than an exception; otherwise only
            // the message field of CancelRequestDto is used.
            String statusMessage = cancelRequest != null ? cancelRequest.getStatusMessage() : null;
            // The id and the optional message go to the service together, and the batch it returns
            // is sent back with 200.
            IndexationBatchDto result = indexationBatchApiService.cancel(id, statusMessage);
            return Response.ok(result).build();
        } catch (EntityDoesNotExistsException e) {
            return Response.status(Response.Status.NOT_FOUND)
                    .entity(e.getMessage())
                    .build();
        } catch (CyberixApiException e) {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(e.getMessage())
                    .build();
        }
    }
}
