/*
 * Serves the e-reporting period endpoints by turning request parameters into typed filters,
 * delegating lookups to the period service and reconciliation to the audit service, and mapping
 * entities to immutable DTOs. The bean is request-scoped and intercepted by WsRestApiInterceptor.
 * The list operation resolves a seller code to a Seller and a status string to the enum before it
 * queries. It then runs a separate count with the same filters to build the pagination metadata.
 * Each per-period operation loads the period first and throws EntityDoesNotExistsException when it
 * is absent, and findProvenance also turns a BusinessException from reconciliation into a 409
 * response body.
 */
package org.cyberix.apiv2.ereporting.resource.impl;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.base.logging.WsRestApiInterceptor;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.apiv2.ereporting.EreportingPeriodDto;
import org.cyberix.apiv2.ereporting.EreportingPeriodHistoryDto;
import org.cyberix.apiv2.ereporting.EreportingPeriodProvenanceDto;
import org.cyberix.apiv2.ereporting.EreportingRateReconciliationDto;
import org.cyberix.apiv2.ereporting.ImmutableEreportingPeriodDto;
import org.cyberix.apiv2.ereporting.ImmutableEreportingPeriodHistoryDto;
import org.cyberix.apiv2.ereporting.ImmutableEreportingPeriodProvenanceDto;
import org.cyberix.apiv2.ereporting.ImmutableEreportingRateReconciliationDto;
import org.cyberix.apiv2.ereporting.resource.EreportingPeriodResource;
import org.cyberix.model.Auditable;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.ereporting.EreportingPeriod;
import org.cyberix.model.ereporting.EreportingPeriodHistory;
import org.cyberix.model.ereporting.EreportingPeriodStatusEnum;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.ereporting.EreportingAuditService;
import org.cyberix.service.ereporting.EreportingPeriodService;
import org.cyberix.service.ereporting.ProvenanceReconciliation;
import org.cyberix.service.ereporting.RateTotalComparison;

/**
 * Implementation of the {@link EreportingPeriodResource} API.
 * Provides read-only access to e-reporting periods with filtering, pagination,
 * history audit-trail, and provenance reconciliation.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class EreportingPeriodResourceImpl implements EreportingPeriodResource {

    // Supplies the filtered listing and count, the two single-period lookups (with and without
    // details), and the ordered history.
    @Inject
    private EreportingPeriodService ereportingPeriodService;

    // Used only by findProvenance, to recompute and compare the period's totals.
    @Inject
    private EreportingAuditService ereportingAuditService;

    // Used only by list, to turn the sellerCode query parameter into a Seller entity.
    @Inject
    private SellerService sellerService;

    /**
     * @see EreportingPeriodResource#list(String, String, String, Date, Date, Integer, Integer)
     */
    @Override
    public Response list(String sellerCode, String fluxCode, String status, Date from, Date to,
                        Integer offset, Integer limit) {
        // Resolve seller by code when provided; an unknown code is an error
        Seller seller = null;
        // A null, empty or whitespace-only code means no seller filter, so seller stays null when
        // it reaches the service.
        if (sellerCode != null && !sellerCode.trim().isEmpty()) {
            seller = sellerService.findByCode(sellerCode);
            if (seller == null) {
                // An unknown non-blank code fails the whole request instead of returning an empty
                // page.
                throw new EntityDoesNotExistsException(Seller.class, sellerCode);
            }
        }
        // Translate status string to enum
        EreportingPeriodStatusEnum statusEnum = null;
        if (status != null && !status.trim().isEmpty()) {
            try {
                // valueOf needs the exact constant name once surrounding spaces are trimmed, so "
                // AVAILABLE " matches but "available" throws.
                statusEnum = EreportingPeriodStatusEnum.valueOf(status.trim());
            } catch (IllegalArgumentException e) {
                // The parameter is reported with the value exactly as the client sent it,
                // untrimmed.
                throw new InvalidParameterException("status", status);
            }
        }
        // Query periods with filters
        List<EreportingPeriod> periods = ereportingPeriodService.listByFilters(
            seller, fluxCode, statusEnum, from, to, offset, limit
        );
        // Count total matching records
        long total = ereportingPeriodService.countByFilters(
            seller, fluxCode, statusEnum, from, to
        );
        // Map entities to DTOs
        List<EreportingPeriodDto> dtos = periods.stream()
            .map(this::toDto)
            .collect(Collectors.toList());
        // Build paginated response with pagination metadata
        Map<String, Object> result = new LinkedHashMap<>();
        // countByFilters gets the same filters but no offset or limit, so total counts every
        // match, not just this page. With 250 matches, offset 0 and limit 100, total is 250 while
        // data holds only the page from listByFilters.
        result.put("total", total);
        // Offset and limit are echoed as received, which is 0 and 100 when the client omits them.
        // The LinkedHashMap keeps insertion order, so the keys serialize as total, offset, limit,
        // data.
        result.put("offset", offset);
        result.put("limit", limit);
        result.put("data", dtos);
        return Response.ok(result).build();
    }

    /**
     * @see EreportingPeriodResource#find(Long)
     */
    @Override
    public Response find(Long id) {
        // This uses the details variant of the lookup, which is the same one findProvenance uses
        // before mapping.
        EreportingPeriod period = ereportingPeriodService.findByIdWithDetails(id);
        if (period == null) {
            throw new EntityDoesNotExistsException(EreportingPeriod.class, id);
        }
        return Response.ok(toDto(period)).build();
    }

    /**
     * @see EreportingPeriodResource#findHistory(Long)
     */
    @Override
    public Response findHistory(Long id) {
        // Verify period exists
        EreportingPeriod period = ereportingPeriodService.findById(id);
        // The existence check makes an unknown id fail with EntityDoesNotExistsException before
        // the history query runs.
        if (period == null) {
            throw new EntityDoesNotExistsException(EreportingPeriod.class, id);
        }
        // Retrieve history ordered chronologically
        List<EreportingPeriodHistory> history = ereportingPeriodService.findHistoryOrdered(id);
        // Map entities to DTOs
        List<EreportingPeriodHistoryDto> dtos = history.stream()
            .map(this::toHistoryDto)
            .collect(Collectors.toList());
        // The history comes back as a bare JSON array, without the total/offset/limit wrapper that
        // list uses.
        return Response.ok(dtos).build();
    }

    /**
     * @see EreportingPeriodResource#findProvenance(Long)
     */
    @Override
    public Response findProvenance(Long id) {
        // Verify period exists (pre-check before service call)
        EreportingPeriod period = ereportingPeriodService.findByIdWithDetails(id);
        // This loaded period serves two purposes: it is the argument passed to
        // reconcileProvenance, and it is read again in the catch block to report its status.
        if (period == null) {
            throw new EntityDoesNotExistsException(EreportingPeriod.class, id);
        }
        // Only BusinessException is turned into a 409. Any other exception from reconciliation or
        // mapping propagates unchanged.
        try {
            // Delegate to the audit service for reconciliation
            ProvenanceReconciliation reconciliation =
                    ereportingAuditService.reconcileProvenance(period);
            // Map result to DTO
            EreportingPeriodProvenanceDto dto = toProvenanceDto(id, reconciliation);
            return Response.ok(dto).build();
        } catch (BusinessException e) {
            // BusinessException from the reconciliation -> 409 Conflict
            Map<String, Object> errorBody = new LinkedHashMap<>();
            // The 409 body carries periodId, the period's status name (or null when unset) and the
            // exception message, in that order.
            errorBody.put("periodId", id);
            errorBody.put("status", period.getStatus() != null ? period.getStatus().name() : null);
            errorBody.put("message", e.getMessage());
            return Response.status(Response.Status.CONFLICT)
                    .entity(errorBody)
                    .build();
        }
    }

    // ───────────────── Mapping helpers ─────────────────

    /**
     * Maps an {@link EreportingPeriod} entity to an {@link EreportingPeriodDto}.
     *
     * @param entity the entity to map
     * @return the resulting DTO
     */
    private EreportingPeriodDto toDto(EreportingPeriod entity) {
        // Each reference or enum is converted null-safely, so an unset seller, status or error
        // stage becomes a null field instead of causing an exception.
        String sellerCode = entity.getSeller() != null ? entity.getSeller().getCode() : null;
        String statusName = entity.getStatus() != null ? entity.getStatus().name() : null;
        String errorStageName = entity.getErrorStage() != null ? entity.getErrorStage().name() : null;
        // Resolve generatedAt from auditable (last update timestamp)
        Date generatedAt = null;
        // generatedAt is taken from the audit record's last-updated time, so any later update to
        // the period moves it. When the period has no audit record, generatedAt stays null.
        Auditable auditable = entity.getAuditable();
        if (auditable != null) {
            generatedAt = auditable.getUpdated();
        }
        return ImmutableEreportingPeriodDto.builder()
                .id(entity.getId())
                .sellerCode(sellerCode)
                .fluxCode(entity.getFluxCode())
                .regime(entity.getRegime())
                .periodStart(entity.getPeriodStart())
                .periodEnd(entity.getPeriodEnd())
                .status(statusName)
                .transactionCount(entity.getTransactionCount())
                .generatedFilePath(entity.getGeneratedFilePath())
                .errorDiagnostics(entity.getErrorDiagnostics())
                .errorStage(errorStageName)
                .generatedAt(generatedAt)
                .build();
    }

    /**
     * Maps an {@link EreportingPeriodHistory} entity to an {@link EreportingPeriodHistoryDto}.
     *
     * @param entity the entity to map
     * @return the resulting DTO
     */
    private EreportingPeriodHistoryDto toHistoryDto(EreportingPeriodHistory entity) {
        // Status is passed through as the entity returns it and not converted with name(), unlike
        // the status mapping in toDto.
        return ImmutableEreportingPeriodHistoryDto.builder()
                .status(entity.getStatus())
                .eventDate(entity.getEventDate())
                .origin(entity.getOrigin())
                .build();
    }

    /**
     * Maps a {@link ProvenanceReconciliation} result to an {@link EreportingPeriodProvenanceDto}.
     *
     * @param periodId the period ID
     * @param reconciliation the reconciliation result
     * @return the resulting DTO
     */
    private EreportingPeriodProvenanceDto toProvenanceDto(Long periodId, ProvenanceReconciliation reconciliation) {
        // Map list of RateTotalComparison to EreportingRateReconciliationDto
        List<EreportingRateReconciliationDto> rateReconciliations = reconciliation.getComparisons().stream()
                .map(this::toRateReconciliationDto)
                .collect(Collectors.toList());
        // Build DTO
        return ImmutableEreportingPeriodProvenanceDto.builder()
                .periodId(periodId)
                .sellerCode(reconciliation.getSellerCode())
                .fluxCode(reconciliation.getFluxCode())
                .regime(reconciliation.getRegime())
                .periodStart(reconciliation.getPeriodStart())
                .periodEnd(reconciliation.getPeriodEnd())
                .recordedTransactionCount(reconciliation.getRecordedTransactionCount())
                .recomputedTransactionCount(reconciliation.getRecomputedTransactionCount())
                .generatedFilePath(reconciliation.getGeneratedFilePath())
                .generatedAt(reconciliation.getGeneratedAt())
                .reconciled(reconciliation.isReconciled())
                .rateReconciliations(rateReconciliations)
                .build();
    }

    /**
     * Maps a {@link RateTotalComparison} to an {@link EreportingRateReconciliationDto}.
     *
     * @param comparison the comparison result
     * @return the resulting DTO
     */
    private EreportingRateReconciliationDto toRateReconciliationDto(RateTotalComparison comparison) {
        // A null category code maps to null. Otherwise the enum constant's name is used as the
        // string.
        String categoryCodeName = comparison.getCategoryCode() != null
                ? comparison.getCategoryCode().name() : null;
        return ImmutableEreportingRateReconciliationDto.builder()
                .categoryCode(categoryCodeName)
                .vatRate(comparison.getVatRate())
                .debitOption(comparison.isDebitOption())
                .recordedHtAmount(comparison.getRecordedHtAmount())
                .recordedVatAmount(comparison.getRecordedVatAmount())
                .recordedTransactionCount(comparison.getRecordedTransactionCount())
                .recomputedHtAmount(comparison.getRecomputedHtAmount())
                .recomputedVatAmount(comparison.getRecomputedVatAmount())
                .recomputedTransactionCount(comparison.getRecomputedTransactionCount())
                .matched(comparison.isMatched())
                .build();
    }
}
