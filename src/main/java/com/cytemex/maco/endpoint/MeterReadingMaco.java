package com.cytemex.maco.endpoint;

import java.util.Map;

import org.cyberix.commons.utils.ParamBean;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Client of the Maco API's meter readings: the reading headers and their details.
 */
public class MeterReadingMaco {

    private static final String METER_READING_HEADER_LIST = "/macoMeterReadingHeader/list";
    private static final String METER_READING_DETAIL_LIST = "/macoMeterReadingDetail/list";

    private MeterReadingMaco() {
    }

    /**
     * The reading headers matching the JSON body's filters, or null when there are none.
     */
    public static Object getHeaderByOperationTraitement(ParamBean paramBean, String body) {
        // The body is posted as it is, so it must already be a JSON text.
        return ConsoFactuMaco.postList(paramBean, METER_READING_HEADER_LIST, body);
    }

    /**
     * The reading details matching the JSON body's filters, or null when there are none.
     */
    public static Object getDetailByHeaderId(ParamBean paramBean, String body) {
        // This and getDetailByParam post to the same detail path; they differ only in taking a
        // JSON text or a map.
        return ConsoFactuMaco.postList(paramBean, METER_READING_DETAIL_LIST, body);
    }

    /**
     * The reading details matching the body's filters, or null when there are none.
     */
    public static Object getDetailByParam(ParamBean paramBean, Map<String, Object> body) throws JsonProcessingException {
        // A map value Jackson cannot serialize throws JsonProcessingException before any request
        // is sent.
        return ConsoFactuMaco.postList(paramBean, METER_READING_DETAIL_LIST, new ObjectMapper().writeValueAsString(body));
    }
}
