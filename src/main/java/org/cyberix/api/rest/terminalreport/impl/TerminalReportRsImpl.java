/*
 * Implements the report endpoints by delegating to TerminalReportApi and wrapping each outcome in
 * an ActionStatus or ResponseDTO. Every method calls the API inside a try block. On success the
 * report methods set a confirmation message; any exception is passed to processException, which
 * fills in the status instead of letting the exception propagate. The three V1 report endpoints
 * differ only in the self-declaration flag or the tracker enrichment, and addTerminals strips
 * spaces from serial numbers first.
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

/**
 * Request-scoped resource; every call goes through WsRestApiInterceptor.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class TerminalReportRsImpl extends BaseRs implements TerminalReportRs {

    @Inject
    private TerminalReportApi terminalReportApi;

    // SLM reports are stored with selfDeclaration set to false.
    @Override
    public ActionStatus integrateSLMReport(ReportRequestDTO postData) {

        ActionStatus actionStatus = new ActionStatus();
        try {
            this.terminalReportApi.integrateSLMReport(postData,false);
            actionStatus.setMessage("File received by Android Billing plateform");
        } catch (Exception e) {
            processException(e, actionStatus);
        }
        return actionStatus;
    }

    @Override
    public ActionStatus integrateSLMReportWithTracker(String trackerName, ReportRequestDTO postData) {

        ActionStatus actionStatus = new ActionStatus();

        try {
            this.terminalReportApi.integrateSLMReportWithTrackerName(trackerName, postData);
            actionStatus.setMessage("File received by Android Billing plateform");
        } catch (Exception e) {
            processException(e, actionStatus);
        }
        return actionStatus;
    }

    @Override
    public ResponseDTO addTerminals(TerminalActionRequestDTO terminalCreationRequestDTO) {
        // Cleaning runs outside the try block and before the API checks the request.
        terminalCreationRequestDTO = clearTerminals(terminalCreationRequestDTO);
        ActionStatus status = new ActionStatus();
        ResponseDTO result = new ResponseDTO();
        try {
            // Content is set only when the call succeeds; the status is attached in both cases.
            result.setContent(this.terminalReportApi.addTerminals(terminalCreationRequestDTO));
        } catch (Exception e) {
            processException(e, status);
        }
        result.setActionStatus(status);
        return result;
    }

    // Same flow as integrateSLMReport, but the report is stored as a self-declaration.
    @Override
    public ActionStatus integrateSelfReport(ReportRequestDTO postData) {
        ActionStatus actionStatus = new ActionStatus();
        try {
            this.terminalReportApi.integrateSLMReport(postData,true);
            actionStatus.setMessage("File received by Android Billing plateform");
        } catch (Exception e) {
            processException(e, actionStatus);
        }
        return actionStatus;
    }

    @Override
    public ActionStatus integrateSelfReportV2(String product, ReportRequestDTO_V2 postData) {
        ActionStatus actionStatus = new ActionStatus();
        try {
            // ProductEnum.getValue turns the product query string into the self-declaration flag
            // passed to the API.
            this.terminalReportApi.integrateSLMReportV2(postData, ProductEnum.getValue(product));
            actionStatus.setMessage("File received by Android Billing plateform");
        } catch (Exception e) {
            processException(e, actionStatus);
        }
        return actionStatus;
    }

    // Strips every space character from each serial number, so " AB 12 " becomes AB12; tabs and
    // other whitespace stay. The list is replaced by a new one, and a null list is left null so
    // the API still rejects it.
    private TerminalActionRequestDTO clearTerminals(TerminalActionRequestDTO terminalActionRequestDTO) {
        List<String> result = new ArrayList<>();

        if (terminalActionRequestDTO.getTerminalSerialNumberList() != null) {
            for (int i = 0; i < terminalActionRequestDTO.getTerminalSerialNumberList().size(); i++) {
                result.add(terminalActionRequestDTO.getTerminalSerialNumberList().get(i).replace(" ", ""));
            }

            terminalActionRequestDTO.setTerminalSerialNumberList(result);
        }

        return terminalActionRequestDTO;
    }

    // Returns the text of one stored report, read through readDataFromFile for a fixed customer
    // and file name, or null when it can't be read.
    @Override
    public String getSLMReport() {
        String customerId = "8101_payer_1705583069296_billTo_1705583069297_soldTo_1705583069297";
        String filename = "8101_payer_1705583069296_billTo_1705583069297_soldTo_1705583069297_2024-01-19T16:05:13";
        return this.terminalReportApi.readDataFromFile(customerId, filename);
    }
}
