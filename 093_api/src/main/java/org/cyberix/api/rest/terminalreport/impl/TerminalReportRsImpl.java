/*
 * Implements the terminal-report endpoints by handing each request body to the injected
 * TerminalReportApi and wrapping the outcome in an ActionStatus. On success the status gets a
 * fixed receipt message. Any exception is passed, with that same status object, to the inherited
 * processException instead of being rethrown by these methods. addTerminals first strips spaces
 * from the serial numbers, then returns the API result inside a ResponseDTO together with the
 * status.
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
import org.cyberix.dto.terminal.ProductEnum;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO;
import org.cyberix.dto.terminalreport.ReportRequestDTO_V2;

@RequestScoped
@Interceptors(WsRestApiInterceptor.class)
public class TerminalReportRsImpl extends BaseRs implements TerminalReportRs {

    @Inject
    private TerminalReportApi terminalReportApi;

    @Override
    public ActionStatus integrateSLMReport(ReportRequestDTO postData) {
        ActionStatus actionStatus = new ActionStatus();
        try {
            // false marks this as an SLM report; integrateSelfReport sends the same DTO with true.
            terminalReportApi.integrateSLMReport(postData, false);
            actionStatus.setMessage("File received by Android Billing plateform");
        }
        catch (Exception e) {
            processException(e, actionStatus);
        }
        return actionStatus;
    }

    @Override
    public ActionStatus integrateSLMReportWithTracker(String trackerName, ReportRequestDTO postData) {
        ActionStatus actionStatus = new ActionStatus();
        try {
            terminalReportApi.integrateSLMReportWithTrackerName(trackerName, postData);
            actionStatus.setMessage("File received by Android Billing plateform");
        }
        catch (Exception e) {
            processException(e, actionStatus);
        }
        return actionStatus;
    }

    @Override
    public ResponseDTO addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) {

        // Runs before the try block, so anything thrown while cleaning the list is not routed to
        // processException.
        terminalCreationRequestDTO = clearTerminals(terminalCreationRequestDTO);
        ActionStatus status = new ActionStatus();
        ResponseDTO result = new ResponseDTO();

        try {
            result.setContent(terminalReportApi.addTerminals(terminalCreationRequestDTO));
        }
        catch (Exception e) {
            processException(e, status);
        }
        // The status is attached whether or not the call failed; on failure the content stays
        // unset.
        result.setActionStatus(status);

        return result;
    }

    @Override
    public ActionStatus integrateSelfReport(ReportRequestDTO postData) {
        ActionStatus actionStatus = new ActionStatus();
        try {
            terminalReportApi.integrateSLMReport(postData, true);
            actionStatus.setMessage("File received by Android Billing plateform");
        }
        catch (Exception e) {
            processException(e, actionStatus);
        }
        return actionStatus;
    }

    @Override
    public ActionStatus integrateSelfReportV2(String product, ReportRequestDTO_V2 postData) {
        ActionStatus actionStatus = new ActionStatus();
        try {
            // The raw product query parameter is mapped through ProductEnum.getValue inside the
            // try, so a conversion failure is handled like any other error.
            terminalReportApi.integrateSLMReportV2(postData, ProductEnum.getValue(product));
            actionStatus.setMessage("File received by Android Billing plateform");
        }
        catch (Exception e) {
            processException(e, actionStatus);
        }
        return actionStatus;
    }
    
    // Removes all spaces from the terminal serial numbers
    private TerminalActionRequestDTO clearTerminals(TerminalActionRequestDTO terminalActionRequestDTO) {
    	// Builds a new list, e.g. "AB 12 34" becomes "AB1234"; only the plain space character is
    	// removed, not tabs, and a null list is left untouched with the same DTO returned.
    	List<String> result = new ArrayList<String>();
    	if(terminalActionRequestDTO.getTerminalSerialNumberList() != null) {
    		for(int i = 0; i< terminalActionRequestDTO.getTerminalSerialNumberList().size(); i++) {
    			result.add(terminalActionRequestDTO.getTerminalSerialNumberList().get(i).replace(" ", ""));
    		}
    		terminalActionRequestDTO.setTerminalSerialNumberList(result);
    	}
    	return terminalActionRequestDTO;
    }
}
