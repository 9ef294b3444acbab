/*
 * Declares the HTTP contract for indexation batches as a JAX-RS interface: the runtime routes each
 * request to the matching method of the implementing class after converting path and query values
 * and reading any JSON body into an IndexationBatchDto. Each method returns a raw Response, so the
 * implementation sets the status and body, and the Swagger annotations only feed the generated
 * OpenAPI document. The documented flow is create, optional update, validate to SCHEDULED, then
 * cancel or delete.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.apiv2.rating.indexation.IndexationBatchDto;

@Path("/v2/indexation/batches")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "IndexationBatch", description = "Indexation Batch Management")
public interface IndexationBatchResource {

    /**
     * The unannotated parameter is the request entity read from the JSON body, and JAX-RS permits
     * one such parameter per method. The 201 and 409 are documented here, but the implementation
     * has to produce them.
     */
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
    Response create(@Parameter(description = "Indexation batch data", required = true) IndexationBatchDto indexationBatchDto);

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
    Response list(@Parameter(description = "Pagination offset") @QueryParam("offset") @DefaultValue("0") Integer offset,
                  @Parameter(description = "Maximum number of results") @QueryParam("limit") @DefaultValue("50") Integer limit,
                  @Parameter(description = "Field to sort by") @QueryParam("sort") String sort,
                  @Parameter(description = "Sort order (asc or desc)") @QueryParam("orderBy") String orderBy,
                  @Parameter(description = "Filter string") @QueryParam("filter") String filter);

    /**
     * Shares the "/{id}" template with findById and delete, and the HTTP verb alone picks among
     * the three. The path id selects the batch and the body carries its new data.
     */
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
    Response update(@Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id,
                    @Parameter(description = "Indexation batch data", required = true) IndexationBatchDto indexationBatchDto);

    /**
     * A non-numeric id such as /abc cannot become a Long, and JAX-RS answers a path-parameter
     * conversion failure with 404 before this method is reached.
     */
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
    Response findById(@Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id);

    /**
     * Success is documented as 204 with no body. Nothing in this signature carries the batch
     * status, so the RUNNING check lies with the implementation.
     */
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
    Response delete(@Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id);

    /**
     * A PUT without a body: the path id alone selects the batch, and an invalid transition is
     * documented as 400.
     */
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
    Response validate(@Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id);


    /**
     * The reason comes from the query string, as ?reason=..., and is null when omitted; like
     * validate, this PUT carries no entity.
     */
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
    Response cancel(
            @Parameter(description = "Batch ID", required = true) @PathParam("id") @NotNull Long id,
            @Parameter(description = "Optional status message in request body") @QueryParam("reason") String reason);

}
