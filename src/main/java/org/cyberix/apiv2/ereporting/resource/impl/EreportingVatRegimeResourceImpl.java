package org.cyberix.apiv2.ereporting.resource.impl;

import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import java.util.List;
import java.util.stream.Collectors;

import org.cyberix.api.base.logging.WsRestApiInterceptor;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.apiv2.ereporting.EreportingVatRegimeDto;
import org.cyberix.apiv2.ereporting.ImmutableEreportingVatRegimeDto;
import org.cyberix.apiv2.ereporting.resource.EreportingVatRegimeResource;
import org.cyberix.model.ereporting.EreportingVatRegime;
import org.cyberix.service.ereporting.EreportingVatRegimeService;

/**
 * Implementation of the {@link EreportingVatRegimeResource} API.
 * Provides read-only access to e-reporting VAT regime reference data.
 */
@Interceptors({ WsRestApiInterceptor.class })
public class EreportingVatRegimeResourceImpl implements EreportingVatRegimeResource {

    @Inject
    private EreportingVatRegimeService ereportingVatRegimeService;

    /**
     * @see EreportingVatRegimeResource#list()
     */
    @Override
    public Response list() {
        // List all VAT regime configurations
        List<EreportingVatRegime> entities = ereportingVatRegimeService.list();
        // Every regime returned by the service is mapped, with no paging or filtering.
        List<EreportingVatRegimeDto> dtos = entities.stream()
                .map(this::toDto)
                .collect(Collectors.toList());
        return Response.ok(dtos).build();
    }

    /**
     * @see EreportingVatRegimeResource#findByCode(String)
     */
    @Override
    public Response findByCode(String code) {
        // Retrieve VAT regime by unique business code
        EreportingVatRegime entity = ereportingVatRegimeService.getByCode(code);
        // A null from the lookup is reported as not-found rather than as an empty 200.
        if (entity == null) {
            throw new EntityDoesNotExistsException(EreportingVatRegime.class, code);
        }
        return Response.ok(toDto(entity)).build();
    }

    /**
     * Maps an {@link EreportingVatRegime} entity to an {@link EreportingVatRegimeDto}.
     *
     * @param entity the entity to map
     * @return the resulting DTO
     */
    private EreportingVatRegimeDto toDto(EreportingVatRegime entity) {
        // Extract cadence calendar code, if any
        String cadenceCalendarCode = entity.getCadenceCalendar() != null
                ? entity.getCadenceCalendar().getCode() : null;
        // The cadence calendar is exposed only by its code, and that code is null when no calendar
        // is linked.
        return ImmutableEreportingVatRegimeDto.builder()
                .id(entity.getId())
                .code(entity.getCode())
                .descriptionI18n(entity.getDescriptionI18n())
                .cadenceCalendarCode(cadenceCalendarCode)
                .build();
    }
}
