/*
 * Declares the JAX-RS contract for price indexation lines, which are always addressed inside a
 * batch. The batch id is part of the class-level path template, so every method receives it, along
 * with the line id where one applies. Lines can be created, read, updated, deleted and cancelled,
 * and each call returns a raw Response whose status comes from the implementation. Bodies are JSON
 * PriceIndexationDto instances except for cancel, which reads a plain-text message. The @NotNull
 * marks on the path ids are Bean Validation constraints and take effect only where a validation
 * provider checks resource methods.
 */
package org.cyberix.apiv2.rating.indexation.resource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.apiv2.rating.indexation.PriceIndexationDto;

@Path("/v2/indexation/batches/{batchId}/priceIndexations")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@Tag(name = "PriceIndexation", description = "Price Indexation Line Management")
public interface PriceIndexationResource {

    // --- Create Line ---
    @POST
    @Operation(
        summary = "Create a price indexation line in a batch",
        tags = "PriceIndexation",
        description = "Creates a new price indexation line in an existing batch",
        responses = {
            @ApiResponse(responseCode = "201", description = "Price indexation line successfully created"),
            @ApiResponse(responseCode = "400", description = "Missing required parameters or invalid data"),
            @ApiResponse(responseCode = "404", description = "Batch or contract item not found")
        }
    )
    Response create(
        @Parameter(description = "Batch ID", required = true)
        @PathParam("batchId") @NotNull Long batchId,
        @Parameter(description = "Price indexation line data", required = true)
        PriceIndexationDto priceIndexation
    );

    // --- Update Line (Adjustment Factor Override) ---
    @PUT
    @Path("/{id}")
    @Operation(
        summary = "Update a price indexation line",
        tags = "PriceIndexation",
        description = "Updates an existing price indexation line. Commonly used to override the applied adjustment factor.",
        responses = {
            @ApiResponse(responseCode = "200", description = "Price indexation line successfully updated"),
            @ApiResponse(responseCode = "400", description = "Invalid parameters or validation error"),
            @ApiResponse(responseCode = "404", description = "Price indexation line not found")
        }
    )
    Response updateLine(
        @Parameter(description = "Batch ID", required = true)
        @PathParam("batchId") @NotNull Long batchId,
        @Parameter(description = "Line ID", required = true)
        @PathParam("id") @NotNull Long id,
        @Parameter(description = "Price indexation line data", required = true)
        PriceIndexationDto priceIndexation
    );

    // --- Get Single Line ---
    @GET
    @Path("/{id}")
    @Operation(
        summary = "Get a price indexation line by ID",
        tags = "PriceIndexation",
        description = "Retrieves a price indexation line by its ID",
        responses = {
            @ApiResponse(responseCode = "200", description = "Price indexation line found"),
            @ApiResponse(responseCode = "404", description = "Price indexation line not found")
        }
    )
    Response findById(
        @Parameter(description = "Batch ID", required = true)
        @PathParam("batchId") @NotNull Long batchId,
        @Parameter(description = "Line ID", required = true)
        @PathParam("id") @NotNull Long id
    );

    // --- Delete Line ---
    @DELETE
    @Path("/{id}")
    @Operation(
        summary = "Delete a price indexation line",
        tags = "PriceIndexation",
        description = "Deletes a price indexation line. Only lines in DRAFT, INVALID, or CANCELLED status can be deleted.",
        responses = {
            @ApiResponse(responseCode = "204", description = "Price indexation line successfully deleted"),
            @ApiResponse(responseCode = "400", description = "Cannot delete line in current status"),
            @ApiResponse(responseCode = "404", description = "Price indexation line not found")
        }
    )
    Response delete(
        @Parameter(description = "Batch ID", required = true)
        @PathParam("batchId") @NotNull Long batchId,
        @Parameter(description = "Line ID", required = true)
        @PathParam("id") @NotNull Long id
    );

    // --- Cancel Line (Individual) ---
    @PUT
    @Path("/{id}/cancel")
    @Consumes(MediaType.TEXT_PLAIN)
    @Operation(
        summary = "Cancel a price indexation line",
        tags = "PriceIndexation",
        description = "Cancels an individual price indexation line",
        responses = {
            @ApiResponse(responseCode = "200", description = "Price indexation line successfully cancelled"),
            @ApiResponse(responseCode = "400", description = "Invalid status transition"),
            @ApiResponse(responseCode = "404", description = "Price indexation line not found")
        }
    )
    Response cancel(
        @Parameter(description = "Batch ID", required = true)
        @PathParam("batchId") @NotNull Long batchId,
        @Parameter(description = "Line ID", required = true)
        @PathParam("id") @NotNull Long id,
        @Parameter(description = "Optional status message in request body")
        String message
    );
}
