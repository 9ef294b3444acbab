/*
 * Turns batches of revenue-recognition event requests into stored events and per-event results.
 * processEvents sends each request through RecognizeRevenueEventValidator and then through the
 * injected service's create. It maps each outcome with one of the two
 * getRecognizeRevenueEventResponseDTO overloads: the entity overload for stored events, and the
 * request overload to echo back input that failed. findById checks its argument and delegates to
 * the same service. The mapping helpers are static and hold no state.
 */
package org.cyberix.api;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.validator.RecognizeRevenueEventValidator;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventRequestDTO;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventResponseDTO;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventsRequestDTO;
import org.cyberix.exception.IngenicoBusinessApiException;
import org.cyberix.model.RecognizeRevenueEvent;
import org.cyberix.service.recognizerevenue.RecognizeRevenueEventService;
import org.cyberix.service.utils.DateUtils;

/**
 * The Class RecognizeRevenueEventAPI.
 *
 */
@Stateless
public class RecognizeRevenueEventAPI extends BaseApi {

	/** The recognize revenue event service. */
	@Inject
	private RecognizeRevenueEventService recognizeRevenueEventService;

	/**
	 * Process events.
	 *
	 * Each event is validated and created on its own; a failed event is reported
	 * with status FAIL instead of stopping the whole batch.
	 *
	 * @param recognizeRevenueEventsRequestDTO the recognize revenue events request
	 *                                         DTO
	 * @return the list
	 * @throws IngenicoBusinessApiException the ingenico business api exception
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public List<RecognizeRevenueEventResponseDTO> processEvents(RecognizeRevenueEventsRequestDTO recognizeRevenueEventsRequestDTO)
			throws IngenicoBusinessApiException {

		// Results are appended in the same order as the incoming events, one per event, so callers
		// can pair each result with its request by position.
		List<RecognizeRevenueEventResponseDTO> responseList = new ArrayList<>();
		// A null batch is not an error: the method returns the empty list.
		if (recognizeRevenueEventsRequestDTO != null) {
			for (RecognizeRevenueEventRequestDTO recognizeRevenueEventRequestDTO : recognizeRevenueEventsRequestDTO.getEvents()) {

				try {
					// Validation runs before create, so a request missing mandatory fields never
					// reaches the service; its exception is caught below.
					RecognizeRevenueEventValidator.validateRequestDTO(recognizeRevenueEventRequestDTO);
					RecognizeRevenueEvent recognizeRevenueEvent = recognizeRevenueEventService.create((recognizeRevenueEventRequestDTO));
					// A null from create counts as a failure without a message; the response then
					// echoes the request and has no id.
					if (recognizeRevenueEvent != null) {
						responseList.add(getRecognizeRevenueEventResponseDTO(recognizeRevenueEvent, ActionStatusEnum.SUCCESS));
					} else {
						RecognizeRevenueEventResponseDTO recognizeRevenueEventResponseDTO = getRecognizeRevenueEventResponseDTO(recognizeRevenueEventRequestDTO);
						recognizeRevenueEventResponseDTO.setStatus(ActionStatusEnum.FAIL);
						responseList.add(recognizeRevenueEventResponseDTO);
					}
				} catch (IngenicoBusinessApiException e) {
					RecognizeRevenueEventResponseDTO recognizeRevenueEventResponseDTO = getRecognizeRevenueEventResponseDTO(recognizeRevenueEventRequestDTO);
					recognizeRevenueEventResponseDTO.setStatus(ActionStatusEnum.FAIL);
					// The exception's message, such as the validator's list of missing fields,
					// becomes the only entry of the message list.
					recognizeRevenueEventResponseDTO.setMessageList(List.of(e.getMessage()));
					responseList.add(recognizeRevenueEventResponseDTO);
				}
			}

		}

		return responseList;
	}

	/**
	 * Find by id.
	 *
	 * @param id the id
	 * @return the recognize revenue event
	 * @throws IngenicoBusinessApiException the ingenico business api exception
	 */
	public RecognizeRevenueEvent findById(Long id) throws IngenicoBusinessApiException {
		// A null id is rejected with INVALID_PARAMETER before the service is called.
		if (id == null) {
			throw new IngenicoBusinessApiException(CyberixApiErrorCodeEnum.INVALID_PARAMETER, " id parameter is mandatory");
		}

		return recognizeRevenueEventService.findById(id);
	}

	/**
	 * Gets the recognize revenue event response DTO.
	 *
	 * @param recognizeRevenueEvent the recognize revenue event
	 * @param actionStatusEnum      the action status enum
	 * @return the recognize revenue event response DTO
	 * @throws IngenicoBusinessApiException the ingenico business api exception
	 */
	public static RecognizeRevenueEventResponseDTO getRecognizeRevenueEventResponseDTO(RecognizeRevenueEvent recognizeRevenueEvent, ActionStatusEnum actionStatusEnum)
			throws IngenicoBusinessApiException {

		// processEvents calls this only with a non-null result, so this check guards direct
		// callers.
		if (recognizeRevenueEvent == null) {
			throw new IngenicoBusinessApiException(CyberixApiErrorCodeEnum.INVALID_PARAMETER, " recognizeRevenueEvent parameter is mandatory");
		}

		RecognizeRevenueEventResponseDTO recognizeRevenueEventResponseDTO = new RecognizeRevenueEventResponseDTO();
		recognizeRevenueEventResponseDTO.setId(recognizeRevenueEvent.getId());
		recognizeRevenueEventResponseDTO.setEvent(recognizeRevenueEvent.getEvent());
		recognizeRevenueEventResponseDTO.setEventKey(recognizeRevenueEvent.getEventKey());
		// The entity holds a sales organisation object; the response carries only its code, or
		// null when none is set.
		recognizeRevenueEventResponseDTO.setSalesOrg(recognizeRevenueEvent.getSalesOrg() != null ? recognizeRevenueEvent.getSalesOrg().getCode() : null);
		recognizeRevenueEventResponseDTO.setPayer(recognizeRevenueEvent.getPayer());
		recognizeRevenueEventResponseDTO.setBillTo(recognizeRevenueEvent.getBillTo());
		recognizeRevenueEventResponseDTO.setSoldTo(recognizeRevenueEvent.getSoldTo());
		// The stored date is turned back into text with DATE_TIME_PATTERN, whereas the
		// request-based overload copies the request's date string unchanged.
		recognizeRevenueEventResponseDTO.setEventDate(DateUtils.formatDateWithPattern(recognizeRevenueEvent.getEventDate(), DateUtils.DATE_TIME_PATTERN));
		recognizeRevenueEventResponseDTO.setQuantity(recognizeRevenueEvent.getQuantity());
		recognizeRevenueEventResponseDTO.setUnitPrice(recognizeRevenueEvent.getUnitPrice());
		// String.valueOf turns the duration into text, so 12 becomes "12"; a null object would
		// become the text "null".
		recognizeRevenueEventResponseDTO.setDuration(String.valueOf(recognizeRevenueEvent.getDuration()));
		recognizeRevenueEventResponseDTO.setStatus(actionStatusEnum);
		return recognizeRevenueEventResponseDTO;
	}

	/**
	 * Gets the recognize revenue event response DTO.
	 *
	 * @param recognizeRevenueEventRequestDTO the recognize revenue event request DTO
	 * @return the recognize revenue event response DTO
	 * @throws IngenicoBusinessApiException the ingenico business api exception
	 */
	public static RecognizeRevenueEventResponseDTO getRecognizeRevenueEventResponseDTO(RecognizeRevenueEventRequestDTO recognizeRevenueEventRequestDTO) throws IngenicoBusinessApiException {

		if (recognizeRevenueEventRequestDTO == null) {
			throw new IngenicoBusinessApiException(CyberixApiErrorCodeEnum.INVALID_PARAMETER, " recognizeRevenueEventRequestDTO parameter is mandatory");
		}
		RecognizeRevenueEventResponseDTO recognizeRevenueEventResponseDTO = new RecognizeRevenueEventResponseDTO();
		// There is no id because nothing was stored. The other fields are copied from the request
		// as sent, including the sales organisation code and the unconverted date string.
		recognizeRevenueEventResponseDTO.setId(null);
		recognizeRevenueEventResponseDTO.setEvent(recognizeRevenueEventRequestDTO.getEvent());
		recognizeRevenueEventResponseDTO.setEventKey(recognizeRevenueEventRequestDTO.getEventKey());
		recognizeRevenueEventResponseDTO.setSalesOrg(recognizeRevenueEventRequestDTO.getSalesOrg());
		recognizeRevenueEventResponseDTO.setPayer(recognizeRevenueEventRequestDTO.getPayer());
		recognizeRevenueEventResponseDTO.setBillTo(recognizeRevenueEventRequestDTO.getBillTo());
		recognizeRevenueEventResponseDTO.setSoldTo(recognizeRevenueEventRequestDTO.getSoldTo());
		recognizeRevenueEventResponseDTO.setEventDate(recognizeRevenueEventRequestDTO.getEventDate());
		recognizeRevenueEventResponseDTO.setQuantity(recognizeRevenueEventRequestDTO.getQuantity());
		recognizeRevenueEventResponseDTO.setUnitPrice(recognizeRevenueEventRequestDTO.getUnitPrice());
		recognizeRevenueEventResponseDTO.setDuration(recognizeRevenueEventRequestDTO.getDuration());
		// Status and messages are left empty for the caller to fill; processEvents sets FAIL and,
		// when it has one, the exception message.
		recognizeRevenueEventResponseDTO.setStatus(null);
		recognizeRevenueEventResponseDTO.setMessageList(null);
		return recognizeRevenueEventResponseDTO;
	}
}
