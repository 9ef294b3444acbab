package org.cyberix.apiv2.rating.indexation.service;

import javax.ejb.Stateless;
import javax.inject.Inject;

import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.exception.EntityAlreadyExistsException;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationDto;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationValueDto;
import org.cyberix.apiv2.rating.indexation.IndexationDto;
import org.cyberix.apiv2.rating.indexation.IndexationValueDto;
import org.cyberix.apiv3.base.BaseCrudApi;
import org.cyberix.model.crm.custom.CustomFieldInheritanceEnum;
import org.cyberix.model.rating.indexation.Indexation;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.rating.indexation.IndexationService;

/**
 * API service for Indexation entity.
 * Implements create, update and close operations with field immutability control.
 */
@Stateless
public class IndexationApi extends BaseCrudApi<Indexation, IndexationDto> {

    /**
     * All lookups in this class go by code, so code acts as the external key of an Indexation.
     */
    @Inject
    private IndexationService indexationService;

    public IndexationApi() {
        super();
    }

    @Override
    protected PersistenceService<Indexation> getPersistenceService() {
        return indexationService;
    }

    @Override
    protected BiFunction<Indexation, CustomFieldsDto, IndexationDto> getEntityToDtoFunction() {
        return this::toDto;
    }

    /**
     * Code is mandatory and status is rejected. Disabled is accepted here, unlike in update.
     */
    @Override
    public IndexationDto create(IndexationDto dtoData) throws CyberixApiException, BusinessException {
        // Validate mandatory fields
        if (StringUtils.isBlank(dtoData.getCode())) {
            throw new MissingParameterException("code");
        }

        // Status is managed through lifecycle actions, reject if provided
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException(
                "Status field cannot be set during creation. " +
                "Status is managed through lifecycle actions."
            );
        }

        // Check for duplicate code
        Indexation existingEntity = indexationService.findByCode(dtoData.getCode());
        // The duplicate-code check runs before any field is copied, so a rejected request leaves
        // no partly built entity.
        if (existingEntity != null) {
            throw new EntityAlreadyExistsException(Indexation.class, dtoData.getCode());
        }

        // Create new entity
        Indexation indexation = new Indexation();
        // The entity has no id yet, so fromDto tells populateCustomFields it is handling a new
        // entity.
        fromDto(dtoData, indexation);

        // Persist entity
        indexationService.create(indexation);

        return toDto(indexation, entityToDtoConverter.getCustomFieldsDTO(indexation, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * The entity is found by the DTO's code, and fromDto writes that same code back. Update
     * therefore cannot rename an Indexation.
     */
    @Override
    public IndexationDto update(IndexationDto dtoData) throws CyberixApiException, BusinessException {
        // Validate mandatory parameters
        if (StringUtils.isBlank(dtoData.getCode())) {
            throw new MissingParameterException("code");
        }

        // Status cannot be updated directly - must use lifecycle actions
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException(
                "Status field cannot be updated directly. Use lifecycle action APIs (close, publish, etc.)."
            );
        }

        // Disabled field cannot be updated directly - must use enable/disable actions
        if (dtoData.getDisabled() != null) {
            // Both rejections come before the lookup, so a forbidden field fails even when the
            // code does not exist.
            throw new InvalidParameterException(
                "Disabled field cannot be updated directly. Use enable/disable action APIs."
            );
        }

        // Find existing entity
        Indexation indexation = indexationService.findByCode(dtoData.getCode());
        if (indexation == null) {
            throw new EntityDoesNotExistsException(Indexation.class, dtoData.getCode());
        }

        // Update entity from DTO
        fromDto(dtoData, indexation);
        // The returned instance is used from here on because the service may hand back a different
        // object than the one passed in.
        indexation = indexationService.update(indexation);

        return toDto(indexation, entityToDtoConverter.getCustomFieldsDTO(indexation, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Close indexation endpoint.
     *
     * @param code Indexation code to close
     * @param force Whether the closure is forced
     * @return Closed indexation
     * @throws CyberixApiException if validation fails or entity not found
     * @throws BusinessException if closure fails
     */
    public IndexationDto close(String code, boolean force) throws CyberixApiException, BusinessException {
        // A blank code fails here and never reaches the service's close logic.
        if (StringUtils.isBlank(code)) {
            throw new MissingParameterException("code");
        }

        // Find indexation by code
        Indexation indexation = indexationService.findByCode(code);
        if (indexation == null) {
            throw new EntityDoesNotExistsException(Indexation.class, code);
        }

        // Close indexation using service method
        indexation = indexationService.close(indexation, force);

        return toDto(indexation, entityToDtoConverter.getCustomFieldsDTO(indexation, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * A null field leaves the entity value unchanged, and an empty string clears it. A
     * whitespace-only description is stored as given, because isEmpty does not treat it as empty.
     */
    protected void fromDto(IndexationDto dtoData, Indexation entity) throws BusinessException {
        // Code: an empty value clears it
        if (dtoData.getCode() != null) {
            // From create and update an empty code never gets here, because isBlank has already
            // rejected it.
            entity.setCode(StringUtils.isEmpty(dtoData.getCode()) ? null : dtoData.getCode());
        }

        // Description: an empty value clears it
        if (dtoData.getDescription() != null) {
            entity.setDescription(StringUtils.isEmpty(dtoData.getDescription()) ? null : dtoData.getDescription());
        }

        // Multilingual descriptions
        if (dtoData.getDescriptionI18n() != null) {
            entity.setDescriptionI18n(dtoData.getDescriptionI18n());
        }

        if (dtoData.getLongDescriptionI18n() != null) {
            entity.setLongDescriptionI18n(dtoData.getLongDescriptionI18n());
        }

        // Disabled: only reaches here on creation, update rejects it
        if (dtoData.getDisabled() != null) {
            entity.setDisabled(dtoData.getDisabled());
        }

        // Custom fields: can be set during creation and updated during update
        if (dtoData.getCustomFields() != null) {
            // The last argument is true only while the entity is unsaved, which marks the custom
            // fields as new.
            populateCustomFields(dtoData.getCustomFields(), entity, entity.getId() == null);
        }
    }

    /**
     * A null entity gives a null DTO rather than an exception.
     */
    protected IndexationDto toDto(Indexation entity, CustomFieldsDto customFieldsDto) {
        if (entity == null) {
            return null;
        }

        ImmutableIndexationDto.Builder builder = ImmutableIndexationDto.builder()
                .id(entity.getId())
                .code(entity.getCode())
                .description(entity.getDescription())
                .status(entity.getStatus())
                .disabled(entity.isDisabled());

        // Add multilingual descriptions if present
        if (entity.getDescriptionI18n() != null) {
            builder.descriptionI18n(entity.getDescriptionI18n());
        }

        if (entity.getLongDescriptionI18n() != null) {
            builder.longDescriptionI18n(entity.getLongDescriptionI18n());
        }

        // Add custom fields if present
        if (customFieldsDto != null) {
            builder.customFields(customFieldsDto);
        }

        // Map indexation values
        if (entity.getIndexationValues() != null && !entity.getIndexationValues().isEmpty()) {
            Set<IndexationValueDto> indexationValues = entity.getIndexationValues().stream()
                .map(value -> ImmutableIndexationValueDto.builder()
                    .id(value.getId())
                    .value(value.getValue())
                    .status(value.getStatus())
                    .build())
                .collect(Collectors.toSet());
            builder.indexationValues(indexationValues);
        }

        return builder.build();
    }
}
