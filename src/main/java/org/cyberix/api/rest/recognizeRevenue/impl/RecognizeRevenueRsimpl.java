/*
 * Exposes recognize-revenue events over REST by delegating to RecognizeRevenueEventAPI and
 * wrapping the result in a ResponseDTO whose ActionStatus reports the outcome. Each method catches
 * any exception and hands it, with the status, to processException from BaseRs. The status is
 * attached to the response in every case.
 */
package org.cyberix.api.rest.recognizeRevenue.impl;

import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.api.RecognizeRevenueEventAPI;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.api.rest.recognizeRevenue.RecognizeRevenueRs;
import org.cyberix.dto.ResponseDTO;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventResponseDTO;
import org.cyberix.dto.recognizerevenue.RecognizeRevenueEventsRequestDTO;
import org.cyberix.model.RecognizeRevenueEvent;

/**
 * RecognizeRevenueRs implementation class
 *
 */
@Interceptors({ WsRestApiInterceptor.class })
@RequestScoped
public class RecognizeRevenueRsimpl extends BaseRs implements RecognizeRevenueRs {

	@Inject	private RecognizeRevenueEventAPI recognizeRevenueEventAPI;
	
	@Override
	public ResponseDTO processEvents(RecognizeRevenueEventsRequestDTO recognizeRevenueEventsRequestDTO) {
		ActionStatus status = new ActionStatus();
		ResponseDTO result = new ResponseDTO();

		try {
			List<RecognizeRevenueEventResponseDTO> responseList = recognizeRevenueEventAPI.processEvents(recognizeRevenueEventsRequestDTO);
			// A single item with FAIL status marks the whole batch as failed, yet the full list is
			// still returned as content.
			if(responseList != null && responseList.stream().anyMatch(objet -> ActionStatusEnum.FAIL.equals(objet.getStatus()))) {
				status.setStatus(ActionStatusEnum.FAIL);
			}
			result.setContent(responseList);
		} catch (Exception e) {
			processException(e, status);
		}
		// Set after the try block so that a status changed by processException is returned as
		// well.
		result.setActionStatus(status);

		return result;
	}

	@Override
	public ResponseDTO findById(Long id) {
		ActionStatus status = new ActionStatus();
		ResponseDTO result = new ResponseDTO();

		try {
			RecognizeRevenueEvent recognizeRevenueEvent = recognizeRevenueEventAPI.findById(id);
			// An unknown id is reported as FAIL with no content rather than as an exception.
			if(recognizeRevenueEvent != null) {
				RecognizeRevenueEventResponseDTO recognizeRevenueEventResponseDTO = RecognizeRevenueEventAPI.getRecognizeRevenueEventResponseDTO(recognizeRevenueEvent, null);
				result.setContent(recognizeRevenueEventResponseDTO);
			}
			else {
				status.setStatus(ActionStatusEnum.FAIL);
			}
		} catch (Exception e) {
			processException(e, status);
		}
		result.setActionStatus(status);

		return result;
	}

}
