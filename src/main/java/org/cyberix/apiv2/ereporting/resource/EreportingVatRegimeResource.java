/*
 * Declares the read-only JAX-RS endpoints for e-reporting VAT regime reference data under
 * v2/electronicInvoicing/ereportingVatRegimes, using JSON in and out. One GET lists every regime
 * configuration. The other fetches a single regime by its business code taken from the path, and
 * for a missing code it documents a 404 whose schema is EntityDoesNotExistsException. The OpenAPI
 * annotations carry the tag, summaries and response schemas for the generated documentation.
 */
package org.cyberix.apiv2.ereporting.resource;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.apiv2.ereporting.EreportingVatRegimeDto;

/**
 * REST API for e-reporting VAT regime reference data (read-only).
 * Provides access to VAT regime configurations and their linked cadence calendars.
 * All operations are consultation-only (no create/update/delete).
 */
@Path("v2/electronicInvoicing/ereportingVatRegimes")
@Tag(
        name = "Invoice - E-Invoice - E-reporting VAT regime",
        description = "E-reporting VAT regime reference data"
)
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface EreportingVatRegimeResource {

    /**
     * Takes no filters and no pagination, so the whole set of regimes is returned in one response.
     */
    @GET
    @Operation(
            summary = "List all e-reporting VAT regimes",
            description = "Retrieve all available VAT regime configurations for e-reporting",
            responses = {
                    @ApiResponse(responseCode = "200",
                            description = "List of all e-reporting VAT regimes",
                            content = @Content(schema = @Schema(implementation = EreportingVatRegimeDto.class)))
            }
    )
    Response list();

    /**
     * The lookup key is the textual business code from the path, not the numeric id, so the path
     * segment must match a regime code exactly as stored.
     */
    @GET
    @Path("/{code}")
    @Operation(
            summary = "Get e-reporting VAT regime by code",
            description = "Retrieve a specific VAT regime configuration by its unique business code",
            responses = {
                    @ApiResponse(responseCode = "200",
                            description = "E-reporting VAT regime found",
                            content = @Content(schema = @Schema(implementation = EreportingVatRegimeDto.class))),
                    @ApiResponse(responseCode = "404",
                            description = "E-reporting VAT regime not found",
                            content = @Content(schema = @Schema(implementation = EntityDoesNotExistsException.class)))
            }
    )
    Response findByCode(
            @Parameter(description = "VAT regime code", required = true)
            @PathParam("code") String code
    );
}
