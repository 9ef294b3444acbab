/*
 * Exposes create, update, publish and close for indexation values on top of BaseCrudApi. Create
 * and update check the DTO, load or build the entity, copy fields through fromDto, persist through
 * IndexationValueService and answer with toDto plus custom fields read with INHERIT_NO_MERGE. Any
 * status in the DTO is rejected, and publish and close hand lifecycle changes to the service by
 * id. Update also applies status rules: a CLOSED value takes no edits, a PUBLISHED value refuses
 * value, validity.from and publicationDate, and a PUBLISHED value whose dates moved is checked for
 * overlap after the new dates are copied in.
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

@Stateless
public class IndexationValueApi extends BaseCrudApi<IndexationValue, IndexationValueDto> {

    /**
     * Used for lookup, persistence, the publish and close actions, and the overlap check.
     */
    @Inject
    private IndexationValueService indexationValueService;

    /**
     * Used only by create, to resolve the parent indexation by its code.
     */
    @Inject
    private IndexationService indexationService;

    @Override
    protected PersistenceService<IndexationValue> getPersistenceService() {
        return indexationValueService;
    }

    @Override
    protected BiFunction<IndexationValue, CustomFieldsDto, IndexationValueDto> getEntityToDtoFunction() {
        // Mapping the base class uses to turn entities into DTOs.
        return this::toDto;
    }

    @Override
    public IndexationValueDto create(IndexationValueDto dtoData) throws CyberixApiException, BusinessException {
        // Validate required fields
        if (dtoData.getIndexation() == null || dtoData.getIndexation().getCode() == null) {
            // The parent is looked up by code, so a DTO indexation carrying only an id is refused
            // here.
            throw new MissingParameterException("indexationCode");
        }
        // Creation needs both ends of the validity, although fromDto itself would accept a period
        // with only one end.
        if (dtoData.getValidity() == null || dtoData.getValidity().getFrom() == null) {
            throw new MissingParameterException("validFrom");
        }
        if (dtoData.getValidity() == null || dtoData.getValidity().getTo() == null) {
            throw new MissingParameterException("validTo");
        }
        if (dtoData.getValue() == null) {
            throw new MissingParameterException("value");
        }

        // Status cannot be set during creation
        if (dtoData.getStatus() != null) {
            // A non-null status is refused outright rather than ignored.
            throw new InvalidParameterException("Status field cannot be set during creation. Status is managed through lifecycle actions.");
        }

        // Find indexation
        Indexation indexation = indexationService.findByCode(dtoData.getIndexation().getCode());
        // An unknown code fails before any entity is built.
        if (indexation == null) {
            throw new EntityDoesNotExistsException(Indexation.class, dtoData.getIndexation().getCode());
        }

        // Create indexation value
        IndexationValue indexationValue = new IndexationValue();
        // Set before fromDto because fromDto never assigns the indexation.
        indexationValue.setIndexation(indexation);
        // Truncates the dates and checks that from is before to, so a bad period throws before
        // anything is persisted.
        fromDto(dtoData, indexationValue);

        // Status is not settable via API
        indexationValueService.create(indexationValue);

        // Answers from the instance passed to create, not from a reloaded copy.
        return toDto(indexationValue, entityToDtoConverter.getCustomFieldsDTO(indexationValue, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    @Override
    public IndexationValueDto update(IndexationValueDto dtoData) throws CyberixApiException, BusinessException {
        if (dtoData.getId() == null) {
            throw new MissingParameterException("id");
        }

        // Status field cannot be updated directly
        if (dtoData.getStatus() != null) {
            throw new InvalidParameterException("Status field cannot be updated directly. Use lifecycle action APIs (publish, close, etc.).");
        }

        IndexationValue indexationValue = indexationValueService.findById(dtoData.getId());
        if (indexationValue == null) {
            throw new EntityDoesNotExistsException(IndexationValue.class, dtoData.getId());
        }

        // CLOSED values cannot be updated
        if (indexationValue.getStatus() == IndexationValueStatusEnum.CLOSED) {
            // A CLOSED value is refused before any field is compared or copied.
            throw new InvalidParameterException("Cannot update indexation value with status CLOSED");
        }

        // If PUBLISHED, only certain fields can be updated (e.g., validity.to)
        // value, validity.from, and publicationDate cannot be updated when PUBLISHED
        if (indexationValue.getStatus() == IndexationValueStatusEnum.PUBLISHED) {
            // Under PUBLISHED, fields such as validity.to, publisher and custom fields may still
            // change, but sending any of these three fields, even with an unchanged value, is
            // refused.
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

        // Track if validity has changed (for overlap validation)
        boolean validityChanged = false;
        // Dates are compared at day precision. A stored from at midnight and a sent from at 15:30
        // on the same day count as unchanged. No change is flagged when the entity has no
        // validity.
        if (dtoData.getValidity() != null && dtoData.getValidity().getFrom() != null && indexationValue.getValidity() != null) {
            Date dtoFrom = DateUtils.setDateToStartOfDay(dtoData.getValidity().getFrom());
            Date entityFrom = DateUtils.setDateToStartOfDay(indexationValue.getValidity().getFrom());
            if (!dtoFrom.equals(entityFrom)) {
                validityChanged = true;
            }
        }
        // Same day-level comparison for the end date, which is the part a PUBLISHED value may
        // still move.
        if (dtoData.getValidity() != null && dtoData.getValidity().getTo() != null && indexationValue.getValidity() != null) {
            Date dtoTo = DateUtils.setDateToStartOfDay(dtoData.getValidity().getTo());
            Date entityTo = DateUtils.setDateToStartOfDay(indexationValue.getValidity().getTo());
            if (!dtoTo.equals(entityTo)) {
                validityChanged = true;
            }
        }

        // Runs only after every status rule has passed.
        fromDto(dtoData, indexationValue);

        // If validity changed and entity is PUBLISHED, validate no overlap
        if (indexationValue.getStatus() == IndexationValueStatusEnum.PUBLISHED && validityChanged) {
            // Must run after fromDto so the check sees the merged new period. Values that are not
            // PUBLISHED skip it even when their dates move.
            indexationValueService.validateNoOverlap(indexationValue);
        }

        // Takes the instance returned by the service, since it may differ from the one passed in.
        indexationValue = indexationValueService.update(indexationValue);
        return toDto(indexationValue, entityToDtoConverter.getCustomFieldsDTO(indexationValue, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Publish an indexation value.
     *
     * @param id              Indexation value ID
     * @param publicationDate Publication date
     * @return Published indexation value
     * @throws CyberixApiException        if id is missing or entity not found
     * @throws BusinessException        if publication fails
     */
    public IndexationValueDto publish(Long id, Date publicationDate) throws CyberixApiException, BusinessException {
        if (id == null) {
            throw new MissingParameterException("id");
        }

        IndexationValue indexationValue = indexationValueService.findById(id);
        if (indexationValue == null) {
            throw new EntityDoesNotExistsException(IndexationValue.class, id);
        }

        // publicationDate is not checked here and is passed on as given, null included.
        indexationValue = indexationValueService.publish(indexationValue, publicationDate);
        return toDto(indexationValue, entityToDtoConverter.getCustomFieldsDTO(indexationValue, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Close an indexation value.
     *
     * @param id    Indexation value ID
     * @param force Force flag passed to the close operation
     * @return Closed indexation value
     * @throws CyberixApiException if id is missing or entity not found
     * @throws BusinessException if closing fails
     */
    public IndexationValueDto close(Long id, boolean force) throws CyberixApiException, BusinessException {
        if (id == null) {
            throw new MissingParameterException("id");
        }

        IndexationValue indexationValue = indexationValueService.findById(id);
        if (indexationValue == null) {
            throw new EntityDoesNotExistsException(IndexationValue.class, id);
        }

        // The force flag is passed through unchanged. Its effect is decided by the service.
        indexationValue = indexationValueService.close(indexationValue, force);
        return toDto(indexationValue, entityToDtoConverter.getCustomFieldsDTO(indexationValue, CustomFieldInheritanceEnum.INHERIT_NO_MERGE));
    }

    /**
     * Convert DTO to entity.
     *
     * @param dtoData DTO data
     * @param entity  Entity to populate
     * @throws BusinessException if conversion fails
     */
    protected void fromDto(IndexationValueDto dtoData, IndexationValue entity) throws BusinessException {
        // A null validity in the DTO leaves the stored dates untouched, which lets update change
        // other fields only.
        if (dtoData.getValidity() != null) {
            if (entity.getValidity() == null) {
                // Built lazily so that one end of the period can be set on its own.
                entity.setValidity(new DatePeriod());
            }
            if (dtoData.getValidity().getFrom() != null) {
                // Stored dates keep only the day part.
                entity.getValidity().setFrom(DateUtils.truncateTime(dtoData.getValidity().getFrom()));
            }
            if (dtoData.getValidity().getTo() != null) {
                entity.getValidity().setTo(DateUtils.truncateTime(dtoData.getValidity().getTo()));
            }

            // Validate validFrom < validTo
            if (entity.getValidity().getFrom() != null && entity.getValidity().getTo() != null) {
                // Truncated again because dates already on the entity may still carry a time part.
                Date validFrom = DateUtils.truncateTime(entity.getValidity().getFrom());
                Date validTo = DateUtils.truncateTime(entity.getValidity().getTo());
                if (!validFrom.before(validTo)) {
                    throw new InvalidParameterException("validity.from must be before validity.to");
                }
            }
        }
        // A null value means keep the current one, so a value can never be cleared through this
        // path.
        if (dtoData.getValue() != null) {
            entity.setValue(dtoData.getValue());
        }
        if (dtoData.getPublicationDate() != null) {
            entity.setPublicationDate(dtoData.getPublicationDate());
        }
        if (dtoData.getPublisher() != null) {
            // A null publisher leaves the field alone. A blank one such as "   " clears it to
            // null.
            entity.setPublisher(StringUtils.isBlank(dtoData.getPublisher()) ? null : dtoData.getPublisher());
        }

        if (dtoData.getCustomFields() != null) {
            // Custom fields are treated as new when the entity has no id yet, which is the case
            // during create.
            populateCustomFields(dtoData.getCustomFields(), entity, entity.getId() == null);
        }
    }

    /**
     * Convert entity to DTO.
     *
     * @param entity         Entity
     * @param customFieldsDto Custom fields DTO
     * @return DTO
     */
    protected IndexationValueDto toDto(IndexationValue entity, CustomFieldsDto customFieldsDto) {
        if (entity == null) {
            // Null in gives null out, so the base-class mapping can pass missing entities through.
            return null;
        }

        ImmutableIndexationValueDto.Builder builder = ImmutableIndexationValueDto.builder()
                .id(entity.getId())
                .value(entity.getValue())
                .status(entity.getStatus());

        if (entity.getValidity() != null) {
            // Optional parts are set only when present, so an absent validity, date or publisher
            // stays unset on the builder.
            builder.validity(entity.getValidity());
        }
        if (entity.getIndexation() != null) {
            // The parent indexation is reduced to its id and code.
            IndexationDto indexationDto = ImmutableIndexationDto.builder()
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
