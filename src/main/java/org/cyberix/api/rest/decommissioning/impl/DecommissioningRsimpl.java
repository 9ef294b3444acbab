/*
 * Serves the decommissioning REST endpoint by removing spaces from the requested serial numbers
 * and passing the request to DecommissioningAPI. It wraps the result in a ResponseDTO whose
 * ActionStatus processException fills when the call throws.
 */
package org.cyberix.api.rest.decommissioning.impl;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.api.DecommissioningAPI;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.decommissioning.DecommissioningRs;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.dto.ResponseDTO;
import org.cyberix.dto.terminal.action.TerminalActionRequestDTO;

@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class DecommissioningRsimpl extends BaseRs implements DecommissioningRs {

    @Inject
    private DecommissioningAPI decommissioningAPI;

    @Override
    public ResponseDTO decommissionTerminals(TerminalActionRequestDTO terminalDecommissioningRequestDTO) {
        // Changes the caller's DTO in place, replacing its list with the cleaned copy.
        terminalDecommissioningRequestDTO = clearTerminals(terminalDecommissioningRequestDTO);
        ActionStatus status = new ActionStatus();
        ResponseDTO result = new ResponseDTO();
        try {
            result.setContent(decommissioningAPI.decommissionTerminals(terminalDecommissioningRequestDTO));
        } catch (Exception e) {
            // On failure the content stays unset and only the status carries the error.
            processException(e, status);
        }
        result.setActionStatus(status);
        return result;
    }

    // Removes all spaces from the terminal serial numbers
    private TerminalActionRequestDTO clearTerminals(TerminalActionRequestDTO terminalActionRequestDTO){
        List<String> result = new ArrayList<>();
        if (terminalActionRequestDTO.getTerminalSerialNumberList() != null) {
            for (int i = 0; i < terminalActionRequestDTO.getTerminalSerialNumberList().size(); i++) {
                // Removes only the space character; tabs and other whitespace stay. For example,
                // "AB 12 3" becomes "AB123".
                result.add(terminalActionRequestDTO.getTerminalSerialNumberList().get(i).replace(" ", ""));
            }
            // A null list is left null for the API to handle.
            terminalActionRequestDTO.setTerminalSerialNumberList(result);
        }
        return terminalActionRequestDTO;
    }
}
