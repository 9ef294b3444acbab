/*
 * Exposes indexation values through the generic CRUD base class, plus publish and close lifecycle
 * actions. create needs an indexation code and a value, finds the Indexation by code, copies
 * fields with fromDto, persists and returns the DTO together with custom fields read with
 * INHERIT_NO_MERGE. update blocks changes to CLOSED values and stops PUBLISHED values from
 * changing value, validity.from or publicationDate. When the validity end of a PUBLISHED value
 * moves, it asks the service to re-check overlaps. Status is never taken from a DTO: create and
 * update reject it and fromDto does not set it, so status changes happen only in the service's
 * publish and close.
 */
package org.cyberix.apiv2.rating.indexation.service;

import javax.ejb.Stateless;
import javax.inject.Inject;

import java.util.Date;
import java.util.function.BiFunction;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.CustomFieldsDto;
import org.cyberix.api.exception.EntityDoesNotExistsException;
import org.cyberix.api.exception.InvalidParameterException;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationDto;
import org.cyberix.apiv2.rating.indexation.ImmutableIndexationValueDto;
import org.cyberix.apiv2.rating.indexation.IndexationDto;
import org.cyberix.apiv2.rating.indexation.IndexationValueDto;
import org.cyberix.apiv3.base.BaseCrudApi;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.crm.custom.CustomFieldInheritanceEnum;
import org.cyberix.model.rating.indexation.Indexation;
import org.cyberix.model.rating.indexation.IndexationValue;
import org.cyberix.model.rating.indexation.IndexationValueStatusEnum;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.rating.indexation.IndexationService;
import org.cyberix.service.rating.indexation.IndexationValueService;

/**
 * API service implementation for managing indexation values
 */
@Stateless
public class IndexationValueApiService extends BaseCrudApi<IndexationValue, IndexationValueDto> {

    @Inject
    private IndexationValueService indexationValueService;

    @Inject
    private IndexationService indexationService;

    @Override
    protected PersistenceService<IndexationValue> getPersistenceService() {
        return indexationValueService;
    }

    @Override
    protected BiFunction<IndexationValue, CustomFieldsDto, IndexationValueDto> getEntityToDtoFunction() {
        // The base class uses toDto for its generic reads, and for those calls the custom fields
        // are whatever DTO the base class supplies.
        return this::toDto;
    }

    @Override
    public IndexationValueDto create(IndexationValueDto dtoData) throws CyberixApiException, BusinessException {
        // The parent indexation is identified by code, not id, and the error names the parameter
        // indexationCode.
        if (dtoData.getIndexation() == null || dtoData.getIndexation().getCode() == null) {
            throw new MissingParameterException("indexationCode");
        }
        
        if (dtoData.getValue() == null) {
            throw new MissingParameterException("value");
        }
        
        // Status cannot be set during create
        if (dtoData.getStatus() != null) {
            // A non-null status is rejected outright, so the initial status of a new value is
            // whatever the entity or the service create assigns.
            throw new InvalidParameterException("Status field cannot be set during creation. Status is managed through lifecycle actions.");
        }
        
        Indexation indexation = indexationService.findByCode(dtoData.getIndexation().getCode());
        if (indexation == null) {
            throw new EntityDoesNotExistsException(Indexation.class, dtoData.getIndexation().getCode());
        }
        
        IndexationValue indexationValue = new IndexationValue();
        indexationValue.setIndexation(indexation);
        
        // Set fields from DTO
        fromDto(dtoData, indexationValue);
        
        // Use service to create
        indexationValueService.create(indexationValue);
        
        // Custom fields are read back after create, so the response shows what was stored.
        return toDto(indexationValue, entityToDtoConverter.getCustomFieldsDTO(indexationValue, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    @Override
    public IndexationValueDto update(IndexationValueDto dtoData) throws CyberixApiException, BusinessException {
        if (dtoData.getId() == null) {
            throw new MissingParameterException("id");
        }
        
        // Status cannot be updated directly - it must be managed through lifecycle actions (publish, close, etc.)
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException("Status field cannot be updated directly. Use lifecycle action APIs (publish, close, etc.).");
        }
        
        // The status check comes before the lookup, so a request carrying a status fails even when
        // the id does not exist.
        IndexationValue indexationValue = indexationValueService.findById(dtoData.getId());
        if (indexationValue == null) {
            throw new EntityDoesNotExistsException(IndexationValue.class, dtoData.getId());
        }
        
        // Check if update is allowed based on current status
        if (indexationValue.getStatus() == IndexationValueStatusEnum.CLOSED) {
            throw new InvalidParameterException("Cannot update indexation value with status CLOSED");
        }
        
        // Check if validity.from, value or publicationDate are being updated for PUBLISHED status
        if (indexationValue.getStatus() == IndexationValueStatusEnum.PUBLISHED) {
            // Any non-null value is rejected on a PUBLISHED entry, even one equal to the current
            // value.
            if (dtoData.getValue() != null) {
                throw new InvalidParameterException("Value field cannot be updated when status is PUBLISHED");
            }
            if (dtoData.getValidity() != null && dtoData.getValidity().getFrom() != null) {
                throw new InvalidParameterException("validity.from cannot be updated when status is PUBLISHED");
            }
            if (dtoData.getPublicationDate() != null) {
                throw new InvalidParameterException("publicationDate cannot be updated when status is PUBLISHED");
            }
        }
        
        // Check if validity.to changed
        boolean validityChanged = false;
        // Only validity.to is compared, at start of day, so a stored end at 14:00 and a requested
        // end at 09:00 on the same day count as unchanged. validity.from needs no tracking because
        // PUBLISHED entries reject it above.
        if (dtoData.getValidity() != null) {
            Date dtoTo = dtoData.getValidity().getTo() != null 
                ? DateUtils.setDateToStartOfDay(dtoData.getValidity().getTo()) 
                : null;
            Date entityTo = indexationValue.getValidity() != null && indexationValue.getValidity().getTo() != null
                ? DateUtils.setDateToStartOfDay(indexationValue.getValidity().getTo())
                : null;
            
            // The first two clauses catch an end being added or removed, and the third catches two
            // different ends. Sending a validity with no end while one is stored counts as a
            // change, and fromDto then clears the end.
            if ((dtoTo == null && entityTo != null) || 
                (dtoTo != null && entityTo == null) ||
                (dtoTo != null && !dtoTo.equals(entityTo))) {
                validityChanged = true;
            }
        }
        
        // Set fields from DTO
        fromDto(dtoData, indexationValue);
        
        // If validity has changed, check for overlaps directly
        if (indexationValue.getStatus() == IndexationValueStatusEnum.PUBLISHED && validityChanged) {
            // The overlap check sees the dates already applied by fromDto, and it runs only for
            // PUBLISHED entries; other statuses are not checked for overlaps by this method.
            indexationValueService.validateNoOverlap(indexationValue);
        }
        
        // Use service to update
        indexationValue = indexationValueService.update(indexationValue);
        
        return toDto(indexationValue, entityToDtoConverter.getCustomFieldsDTO(indexationValue, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }
    
    /**
     * Publish an indexation value - Lifecycle action
     * 
     * @param id Indexation value ID
     * @param publicationDate Optional publication date
     * @return Published indexation value DTO
     * @throws CyberixApiException in case of error
     * @throws BusinessException in case of error
     */
    public IndexationValueDto publish(Long id, java.util.Date publicationDate) throws CyberixApiException, BusinessException {
        // publicationDate may be null, and how the service then picks a date is decided inside
        // IndexationValueService.publish.
        if (id == null) {
            throw new MissingParameterException("id");
        }
        
        IndexationValue indexationValue = indexationValueService.findById(id);
        if (indexationValue == null) {
            throw new EntityDoesNotExistsException(IndexationValue.class, id);
        }
        
        indexationValue = indexationValueService.publish(indexationValue, publicationDate);
        
        return toDto(indexationValue, entityToDtoConverter.getCustomFieldsDTO(indexationValue, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }
    
    /**
     * Close an indexation value - Lifecycle action
     * 
     * @param id Indexation value ID
     * @param force Force flag passed to the close action
     * @return Closed indexation value DTO
     * @throws CyberixApiException in case of error
     * @throws BusinessException in case of error
     */
    public IndexationValueDto close(Long id, boolean force) throws CyberixApiException, BusinessException {
        if (id == null) {
            throw new MissingParameterException("id");
        }
        
        IndexationValue indexationValue = indexationValueService.findById(id);
        if (indexationValue == null) {
            throw new EntityDoesNotExistsException(IndexationValue.class, id);
        }
        
        // Both the force flag and every state rule for closing are left to
        // IndexationValueService.close.
        indexationValue = indexationValueService.close(indexationValue, force);
        
        return toDto(indexationValue, entityToDtoConverter.getCustomFieldsDTO(indexationValue, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    protected void fromDto(IndexationValueDto dtoData, IndexationValue entity) throws BusinessException {
        // Whenever a validity object is sent, its end replaces the stored one. A payload with only
        // validity.from therefore also clears an existing validity.to.
        if (dtoData.getValidity() != null) {
            if (entity.getValidity() == null) {
                entity.setValidity(new DatePeriod());
            }
            if (dtoData.getValidity().getFrom() != null) {
                // Both bounds are stored with the time truncated, so validity works at day
                // granularity.
                entity.getValidity().setFrom(org.cyberix.model.shared.DateUtils.truncateTime(dtoData.getValidity().getFrom()));
            }
            if (dtoData.getValidity().getTo() != null) {
                entity.getValidity().setTo(org.cyberix.model.shared.DateUtils.truncateTime(dtoData.getValidity().getTo()));
            } else {
                // Allow setting validity.to to null to remove it
                entity.getValidity().setTo(null);
            }
            
            // Validate that validity.from is before validity.to after setting both values
            if (entity.getValidity().getFrom() != null && entity.getValidity().getTo() != null) {
                // The order check uses the merged values, so a new from is compared against the
                // stored to when only from was sent.
                java.util.Date validFrom = org.cyberix.model.shared.DateUtils.truncateTime(entity.getValidity().getFrom());
                java.util.Date validTo = org.cyberix.model.shared.DateUtils.truncateTime(entity.getValidity().getTo());
                // The from date must be strictly before the to date, so a from and to on the same
                // day are rejected.
                if (!validFrom.before(validTo)) {
                    throw new org.cyberix.api.exception.InvalidParameterException("validity.from must be before validity.to");
                }
            }
        }
        // A null value or publication date leaves the stored one unchanged.
        if (dtoData.getValue() != null) {
            entity.setValue(dtoData.getValue());
        }
        if (dtoData.getPublicationDate() != null) {
            entity.setPublicationDate(dtoData.getPublicationDate());
        }
        if (dtoData.getPublisher() != null) {
            // A null publisher leaves it unchanged, while a blank string clears it to null.
            entity.setPublisher(org.cyberix.commons.utils.StringUtils.isBlank(dtoData.getPublisher()) ? null : dtoData.getPublisher());
        }
        // Status is NOT set here - it's managed exclusively through lifecycle actions
        
        // Set custom fields if provided
        if (dtoData.getCustomFields() != null) {
            // The last argument is true only while the entity has no id yet, which is the create
            // path.
            populateCustomFields(dtoData.getCustomFields(), entity, entity.getId() == null);
        }
    }

    protected IndexationValueDto toDto(IndexationValue entity, CustomFieldsDto customFieldsDto) {
        // A null entity maps to null instead of throwing an error, and every optional field below
        // is set on the builder only when the entity has it.
        if (entity == null) {
            return null;
        }
        
        ImmutableIndexationValueDto.Builder builder = ImmutableIndexationValueDto.builder()
                .id(entity.getId())
                .value(entity.getValue())
                .status(entity.getStatus());
                
        if (entity.getValidity() != null) {
            builder.validity(entity.getValidity());
        }
        
        if (entity.getIndexation() != null) {
            // The parent indexation is reduced to its id and code; no other Indexation data is
            // exposed.
            org.cyberix.apiv2.rating.indexation.IndexationDto indexationDto = 
                org.cyberix.apiv2.rating.indexation.ImmutableIndexationDto.builder()
                    .id(entity.getIndexation().getId())
                    .code(entity.getIndexation().getCode())
                    .build();
            builder.indexation(indexationDto);
        }
        
        if (entity.getPublicationDate() != null) {
            builder.publicationDate(entity.getPublicationDate());
        }
        
        if (entity.getPublisher() != null) {
            builder.publisher(entity.getPublisher());
        }
        
        if (customFieldsDto != null) {
            builder.customFields(customFieldsDto);
        }
            
        return builder.build();
    }
}
