/*
 * Declares the read-only JAX-RS endpoints for e-reporting periods under
 * v2/electronicInvoicing/ereportingPeriods, with JSON as both request and response media type. The
 * four GET operations are a filtered, paged listing, a lookup of one period by id, the status
 * history of a period, and a provenance reconciliation for a period. The three per-period
 * operations share the /{id} path segment and document a 404 for an unknown id. The OpenAPI
 * annotations describe the status codes and response schemas that clients see in the generated
 * documentation.
 */
package org.cyberix.apiv2.ereporting.resource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import java.util.Date;

import org.cyberix.api.base.rest.serialize.RestDateParam;
import org.cyberix.apiv2.ereporting.EreportingPeriodDto;
import org.cyberix.apiv2.ereporting.EreportingPeriodHistoryDto;
import org.cyberix.apiv2.ereporting.EreportingPeriodProvenanceDto;

/**
 * REST API for e-reporting period monitoring (read-only).
 * Provides pagination, filtering, and audit-trail endpoints.
 * All operations are consultation-only (no create/update/delete).
 */
@Path("v2/electronicInvoicing/ereportingPeriods")
@Tag(name = "Invoice - E-Invoice - E-reporting period monitoring",
        description = "Read-only monitoring and audit of e-reporting periods")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface EreportingPeriodResource {

    @GET
    @Operation(
            summary = "List e-reporting periods",
            description = "Retrieve e-reporting periods filtered by optional criteria with pagination support. " +
                    "All filters are optional and combined with AND logic. Date range filtering uses overlap semantics.",
            responses = {
                    @ApiResponse(responseCode = "200",
                            description = "List of e-reporting periods with pagination metadata",
                            content = @Content(schema = @Schema(implementation = EreportingPeriodDto.class))),
                    @ApiResponse(responseCode = "400",
                            description = "Invalid filter value (status or date format)")
            }
    )
    Response list(
            @Parameter(description = "Seller code filter", example = "SELLER_FR")
            @QueryParam("sellerCode") String sellerCode,

            @Parameter(description = "Flux code filter", example = "F10_3")
            @QueryParam("fluxCode") String fluxCode,

            @Parameter(description = "Status filter (EreportingPeriodStatusEnum name)", example = "AVAILABLE")
            @QueryParam("status") String status,

            @Parameter(description = "Period range start filter (ISO-8601 date, yyyy-MM-dd)", example = "2026-08-01")
            @RestDateParam
            @QueryParam("from") Date from,

            @Parameter(description = "Period range end filter (ISO-8601 date, yyyy-MM-dd)", example = "2026-08-31")
            @RestDateParam
            @QueryParam("to") Date to,

            @Parameter(description = "Result offset for pagination", example = "0")
            @DefaultValue("0")
            @QueryParam("offset") Integer offset,

            @Parameter(description = "Maximum number of results", example = "100")
            @DefaultValue("100")
            @QueryParam("limit") Integer limit
    );

    /**
     * The id is the numeric database key bound from the path, not a business code. An id with no
     * matching period is documented as a 404.
     */
    @GET
    @Path("/{id}")
    @Operation(
            summary = "Get e-reporting period by ID",
            description = "Retrieve a specific e-reporting period by its unique database ID",
            responses = {
                    @ApiResponse(responseCode = "200",
                            description = "E-reporting period found",
                            content = @Content(schema = @Schema(implementation = EreportingPeriodDto.class))),
                    @ApiResponse(responseCode = "404",
                            description = "E-reporting period not found")
            }
    )
    Response find(
            @Parameter(description = "E-reporting period ID", required = true, example = "42")
            @PathParam("id") Long id
    );

    /**
     * The history is returned as status transitions in chronological order. It uses the same 404
     * rule as find when the period id does not exist.
     */
    @GET
    @Path("/{id}/history")
    @Operation(
            summary = "Get e-reporting period history",
            description = "Retrieve the status transition history for a specific e-reporting period, ordered chronologically",
            responses = {
                    @ApiResponse(responseCode = "200",
                            description = "E-reporting period history found",
                            content = @Content(schema = @Schema(implementation = EreportingPeriodHistoryDto.class))),
                    @ApiResponse(responseCode = "404",
                            description = "E-reporting period not found")
            }
    )
    Response findHistory(
            @Parameter(description = "E-reporting period ID", required = true, example = "42")
            @PathParam("id") Long id
    );

    /**
     * Recorded rate totals are compared with totals recomputed from source invoice lines, and
     * nothing is written. Beyond the 404 for an unknown id, a 409 is documented when the period's
     * status is neither AVAILABLE nor GENERATED.
     */
    @GET
    @Path("/{id}/provenance")
    @Operation(
            summary = "Get e-reporting period provenance reconciliation",
            description = "Reconcile the provenance of an e-reporting period by comparing recorded rate totals " +
                    "against freshly recomputed aggregation from source invoice lines. " +
                    "This is a strictly read-only operation. Only available for periods in status AVAILABLE or GENERATED.",
            responses = {
                    @ApiResponse(responseCode = "200",
                            description = "Provenance reconciliation result",
                            content = @Content(schema = @Schema(implementation = EreportingPeriodProvenanceDto.class))),
                    @ApiResponse(responseCode = "404",
                            description = "E-reporting period not found"),
                    @ApiResponse(responseCode = "409",
                            description = "Provenance reconciliation not available for period status (BR-5)")
            }
    )
    Response findProvenance(
            @Parameter(description = "E-reporting period ID", required = true, example = "42")
            @PathParam("id") Long id
    );
}
