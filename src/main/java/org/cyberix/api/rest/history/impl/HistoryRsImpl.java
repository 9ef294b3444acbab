/*
 * Exposes HistoryApi over REST, with one method for each endpoint of HistoryRs. The list and
 * create methods report failures through an ActionStatus filled by processException. The csv
 * method discards the error instead.
 */
package org.cyberix.api.rest.history.impl;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.api.HistoryApi;
import org.cyberix.api.dto.ActionStatus;
import org.cyberix.api.dto.ActionStatusEnum;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.history.HistoryRs;
import org.cyberix.api.rest.impl.BaseRs;
import org.cyberix.dto.ResponseDTO;
import org.cyberix.dto.history.HistoryCSVDTO;
import org.cyberix.dto.history.HistoryItemResponseDTO;
import org.cyberix.dto.history.HistoryItemSearchDTO;

@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class HistoryRsImpl extends BaseRs implements HistoryRs {
    @Inject
    private HistoryApi historyApi;

    @Override
    public ResponseDTO list(HistoryItemSearchDTO historyItemSearchDTO) {
        ActionStatus status = new ActionStatus();
        ResponseDTO result = new ResponseDTO();
        try {
            // The search result goes into the content unchanged; the status keeps its defaults
            // unless an exception occurs.
            result.setContent(historyApi.list(historyItemSearchDTO));
        } catch (Exception e) {
            processException(e, status);
        }
        result.setActionStatus(status);
        return result;
    }

	@Override
	public ActionStatus create(HistoryItemResponseDTO historyItemResponseDTO) {
		ActionStatus actionStatus = new ActionStatus();
		try {
			this.historyApi.create(historyItemResponseDTO);
			// Success is set only after create returns, so a thrown exception leaves
			// processException to fill the status instead.
			actionStatus.setStatus(ActionStatusEnum.SUCCESS);
			actionStatus.setMessage("History created successfully");
		} catch (Exception e) {
			processException(e, actionStatus);
		}

		return actionStatus;
	}

	@Override
	public HistoryCSVDTO csv(Long id) {
		try {
			return this.historyApi.csv(id);
		} catch (Exception e) {
			// Any exception is discarded and an empty HistoryCSVDTO is returned, so the caller
			// gets no status or message.
			return new HistoryCSVDTO();
		}
	}
}
