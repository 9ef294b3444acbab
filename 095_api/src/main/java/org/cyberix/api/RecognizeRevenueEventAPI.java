/*
 * Records a batch of revenue-recognition events and reports one outcome for each event.
 * processEvents runs each request through the validator and then the service's create call, and
 * turns the result into a response DTO. A saved entity is mapped to a SUCCESS response. A null
 * result or a business exception is reported as FAIL, built from the request's own fields so the
 * caller gets back what it sent. The two static mapping methods are shared helpers: one is fed by
 * a persisted entity and the other by a raw request. findById is a lookup that rejects a null id.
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

@Stateless
public class RecognizeRevenueEventAPI extends BaseApi {

	@Inject
	private RecognizeRevenueEventService recognizeRevenueEventService;

	/**
	 * Runs in its own new transaction, suspending any caller transaction. A null batch yields an
	 * empty list. Each event that finishes without an uncaught exception adds exactly one entry,
	 * in request order. Only IngenicoBusinessApiException is caught per event, so the remaining
	 * events still run after one fails; any other exception ends the whole call.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public List<RecognizeRevenueEventResponseDTO> processEvents(
			RecognizeRevenueEventsRequestDTO recognizeRevenueEventsRequestDTO) throws IngenicoBusinessApiException {
		List<RecognizeRevenueEventResponseDTO> responseList = new ArrayList<RecognizeRevenueEventResponseDTO>();
		if (recognizeRevenueEventsRequestDTO != null) {
			for (RecognizeRevenueEventRequestDTO recognizeRevenueEventRequestDTO : recognizeRevenueEventsRequestDTO.getEvents()) {
				try {

					// Validation comes before create, so a request it rejects never reaches the
					// service; a business exception thrown here becomes a FAIL entry in the catch
					// below.
					RecognizeRevenueEventValidator.validateRequestDTO(recognizeRevenueEventRequestDTO);

					RecognizeRevenueEvent recognizeRevenueEvent = recognizeRevenueEventService.create(recognizeRevenueEventRequestDTO);
					if (recognizeRevenueEvent != null) {
						responseList.add(getRecognizeRevenueEventResponseDTO(recognizeRevenueEvent,
						                                                              ActionStatusEnum.SUCCESS));
					} else {
						// A null from create gives no entity to map, so the response is rebuilt
						// from the request and marked FAIL with no message.
						RecognizeRevenueEventResponseDTO recognizeRevenueEventResponseDTO = getRecognizeRevenueEventResponseDTO(
								recognizeRevenueEventRequestDTO);
						recognizeRevenueEventResponseDTO.setStatus(ActionStatusEnum.FAIL);
						responseList.add(recognizeRevenueEventResponseDTO);
					}
				} catch (IngenicoBusinessApiException e) {
					// The exception message becomes the single entry of the message list, so the
					// caller sees why this event failed.
					RecognizeRevenueEventResponseDTO recognizeRevenueEventResponseDTO = getRecognizeRevenueEventResponseDTO(
							recognizeRevenueEventRequestDTO);
					recognizeRevenueEventResponseDTO.setStatus(ActionStatusEnum.FAIL);
					recognizeRevenueEventResponseDTO.setMessageList(List.of(e.getMessage()));
					responseList.add(recognizeRevenueEventResponseDTO);
				}
			}
		}
		return responseList;
	}

	public RecognizeRevenueEvent findById(Long id) throws IngenicoBusinessApiException {
		if (id == null) {
			throw new IngenicoBusinessApiException(CyberixApiErrorCodeEnum.INVALID_PARAMETER, " id parameter is mandatory");
		}
		// The service result is cast to RecognizeRevenueEvent before it is returned.
		return (RecognizeRevenueEvent) recognizeRevenueEventService.findById(id);
	}

	/**
	 * Copies a stored entity into a response with the given status. The sales org is reduced to
	 * its code, or null when unset. The event date is formatted with DateUtils.DATE_TIME_PATTERN.
	 * Amounts is left null and only the single stored amount is set.
	 */
	public static RecognizeRevenueEventResponseDTO getRecognizeRevenueEventResponseDTO(
			RecognizeRevenueEvent recognizeRevenueEvent, ActionStatusEnum actionStatusEnum)
			throws IngenicoBusinessApiException {
		if (recognizeRevenueEvent == null) {
			throw new IngenicoBusinessApiException(CyberixApiErrorCodeEnum.INVALID_PARAMETER,
			                                       " recognizeRevenueEvent parameter is mandatory");
		}
		RecognizeRevenueEventResponseDTO recognizeRevenueEventResponseDTO = new RecognizeRevenueEventResponseDTO();
		recognizeRevenueEventResponseDTO.setId(recognizeRevenueEvent.getId());
		recognizeRevenueEventResponseDTO.setEvent(recognizeRevenueEvent.getEvent());
		recognizeRevenueEventResponseDTO.setEventKey(recognizeRevenueEvent.getEventKey());
		recognizeRevenueEventResponseDTO.setSalesOrg(recognizeRevenueEvent.getSalesOrg() != null
		                                                     ? recognizeRevenueEvent.getSalesOrg().getCode()
		                                                     : null);
		recognizeRevenueEventResponseDTO.setPayer(recognizeRevenueEvent.getPayer());
		recognizeRevenueEventResponseDTO.setBillTo(recognizeRevenueEvent.getBillTo());
		recognizeRevenueEventResponseDTO.setSoldTo(recognizeRevenueEvent.getSoldTo());
		recognizeRevenueEventResponseDTO.setEventDate(DateUtils.formatDateWithPattern(recognizeRevenueEvent.getEventDate(), DateUtils.DATE_TIME_PATTERN));
		recognizeRevenueEventResponseDTO.setAmounts(null);
		recognizeRevenueEventResponseDTO.setAmount(recognizeRevenueEvent.getAmount());
		recognizeRevenueEventResponseDTO.setDuration(String.valueOf(recognizeRevenueEvent.getDuration()));
		recognizeRevenueEventResponseDTO.setOfferType(String.valueOf(recognizeRevenueEvent.getOfferType()));
		recognizeRevenueEventResponseDTO.setStatus(actionStatusEnum);
		return recognizeRevenueEventResponseDTO;
	}

	/**
	 * Builds a response straight from the request, for events that were not stored, so id is null.
	 * The request's amounts list is echoed back, and amount is derived from it by
	 * RecognizeRevenueEventService.calculateAmountFromAmounts. Status and message list are left
	 * null for the caller to set, as processEvents does with FAIL.
	 */
	public static RecognizeRevenueEventResponseDTO getRecognizeRevenueEventResponseDTO(
			RecognizeRevenueEventRequestDTO recognizeRevenueEventRequestDTO) throws IngenicoBusinessApiException {
		if (recognizeRevenueEventRequestDTO == null) {
			throw new IngenicoBusinessApiException(CyberixApiErrorCodeEnum.INVALID_PARAMETER,
			                                       " recognizeRevenueEventRequestDTO parameter is mandatory");
		}
		RecognizeRevenueEventResponseDTO recognizeRevenueEventResponseDTO = new RecognizeRevenueEventResponseDTO();
		recognizeRevenueEventResponseDTO.setId(null);
		recognizeRevenueEventResponseDTO.setEvent(recognizeRevenueEventRequestDTO.getEvent());
		recognizeRevenueEventResponseDTO.setEventKey(recognizeRevenueEventRequestDTO.getEventKey());
		recognizeRevenueEventResponseDTO.setSalesOrg(recognizeRevenueEventRequestDTO.getSalesOrg());
		recognizeRevenueEventResponseDTO.setPayer(recognizeRevenueEventRequestDTO.getPayer());
		recognizeRevenueEventResponseDTO.setBillTo(recognizeRevenueEventRequestDTO.getBillTo());
		recognizeRevenueEventResponseDTO.setSoldTo(recognizeRevenueEventRequestDTO.getSoldTo());
		recognizeRevenueEventResponseDTO.setEventDate(recognizeRevenueEventRequestDTO.getEventDate());
		recognizeRevenueEventResponseDTO.setAmounts(recognizeRevenueEventRequestDTO.getAmounts());
		recognizeRevenueEventResponseDTO.setAmount(RecognizeRevenueEventService.calculateAmountFromAmounts(
						recognizeRevenueEventRequestDTO.getAmounts()));
		recognizeRevenueEventResponseDTO.setDuration(recognizeRevenueEventRequestDTO.getDuration());
		recognizeRevenueEventResponseDTO.setOfferType(String.valueOf(recognizeRevenueEventRequestDTO.getOfferType()));
		recognizeRevenueEventResponseDTO.setStatus(null);
		recognizeRevenueEventResponseDTO.setMessageList(null);
		return recognizeRevenueEventResponseDTO;
	}

}
