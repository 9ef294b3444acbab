/*
 * Exposes REST endpoints that pass report uploads and terminal-creation requests to the injected
 * TerminalReportApi. Each call runs in a try block, and any exception goes to the inherited
 * processException along with the status that is returned. The two report endpoints call the same
 * API method and differ only in its boolean argument.
 */
package org.cyberix.api.rest.terminalreport.impl;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.api.TerminalReportApi;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.api.rest.terminalreport.TerminalReportRs;
import org.cyberix.dto.ResponseDTO;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;

@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class TerminalReportRsImpl extends BaseRs implements TerminalReportRs {

	@Inject
	private TerminalReportApi terminalReportApi;	

	@Override
	public ActionStatus integrateSLMReport(ReportRequestDTO postData) {
		// The success message is set only after the API call returns without throwing.
		ActionStatus actionStatus = new ActionStatus();
        try {        
        	terminalReportApi.integrateSLMReport(postData, false);
        	
        	actionStatus.setMessage("File received by Android Billing plateform");
        } catch (Exception e) {
            processException(e, actionStatus);
        }        
        return actionStatus;
	}
	
	@Override
	public ResponseDTO addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) {
		// Spaces are stripped from serial numbers before the API sees them. The same DTO instance
		// is modified and reused.
		terminalCreationRequestDTO = this.clearTerminals(terminalCreationRequestDTO);
		ActionStatus status = new ActionStatus();
		ResponseDTO result = new ResponseDTO();
        try {
        	result.setContent(terminalReportApi.addTerminals(terminalCreationRequestDTO));
        } catch (Exception e) {
            processException(e, status);
        }
        // The status is attached on success and on failure. After an exception, no content has
        // been set.
        result.setActionStatus(status);
        return result;
	}

	@Override
	public ActionStatus integrateSelfReport(ReportRequestDTO postData) {
		ActionStatus actionStatus = new ActionStatus();
        try {        
        	// This calls the same API method as the SLM endpoint, passing true instead of false.
        	terminalReportApi.integrateSLMReport(postData, true);
        	
        	actionStatus.setMessage("File received by Android Billing plateform");
        } catch (Exception e) {
            processException(e, actionStatus);
        }        
        return actionStatus;
	}
	
	// Rebuilds the serial list with every space removed, so "AB 12 3" becomes "AB123". A null list
	// stays null.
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
