/*
 * Exposes a REST endpoint that strips spaces from terminal serial numbers and passes the request
 * to the injected RecommissioningAPI. The API result is wrapped in a ResponseDTO, and any
 * exception is given to the inherited processException with the attached status.
 */
package org.cyberix.api.rest.recommissioning.impl;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.api.RecommissioningAPI;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.api.rest.recommissioning.RecommissioningRs;
import org.cyberix.dto.ResponseDTO;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;

@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class RecommissioningRsimpl extends BaseRs implements RecommissioningRs{
	
	@Inject
	private RecommissioningAPI recommissioningAPI;
	
	@Override
	public ResponseDTO recommissionTerminals(TerminalActionRequestDTO terminalRecommissioningRequestDTO) {
		// Normalization runs before the try block and modifies the caller's DTO in place.
		terminalRecommissioningRequestDTO = this.clearTerminals(terminalRecommissioningRequestDTO);
		ActionStatus status = new ActionStatus();
		ResponseDTO result = new ResponseDTO();
        try {
        	result.setContent(recommissioningAPI.recommissionTerminals(terminalRecommissioningRequestDTO));
        } catch (Exception e) {
            processException(e, status);
        }
        // The status is set on both paths, so a failed call returns a response with the status but
        // no content.
        result.setActionStatus(status);
        return result;
	}
	
	// Each serial number has all space characters removed, so "X 1 2" becomes "X12". A null list
	// is left untouched, and an empty list is replaced by a new empty one.
	private TerminalActionRequestDTO clearTerminals(TerminalActionRequestDTO terminalActionRequestDTO) {
		List<String> result = new ArrayList<String>();
		if(terminalActionRequestDTO.getTerminalSerialNumberList() != null) {
			for (int i = 0; i < terminalActionRequestDTO.getTerminalSerialNumberList().size(); i++) {
				result.add(terminalActionRequestDTO.getTerminalSerialNumberList().get(i).replace(" ", ""));
			}
			terminalActionRequestDTO.setTerminalSerialNumberList(result);
		}
		
		return terminalActionRequestDTO;
	}
	
}
