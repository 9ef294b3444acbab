/*
 * Static helper that posts a JSON filter body to a list endpoint of the Maco API and returns the
 * data array of the answer. getElecConsoFacturableById serialises a map with Jackson and delegates
 * to postList, which MeterReadingMaco in the same package also calls. postList builds the URL from
 * the configured base, adds a bearer token from TokenManagerBean, and turns bad statuses and I/O
 * failures into BusinessException. No state is kept between calls.
 */
package com.cytemex.maco.endpoint;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.obroto.admin.cache.TokenManagerBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Client of the Maco API's billable consumptions (elec conso facturable). The base URL comes from
 * the "maco.url" property.
 */
public class ConsoFactuMaco {

    private static Logger log = LoggerFactory.getLogger(ConsoFactuMaco.class.getSimpleName());

    static final String MACO_URL = "maco.url";
    static final String DEFAULT_MACO_API_URL = "https://api.example/rest/api/v2";
    private static final String ELEC_CONSO_FACTURABLE_LIST = "/macoElecConsoFacturable/list";
    private static final String DATA = "data";

    private ConsoFactuMaco() {
    }

    /**
     * The billable consumptions matching the body's filters, or null when there are none.
     */
    public static Object getElecConsoFacturableById(ParamBean paramBean, Map<String, Object> body) throws JsonProcessingException {
        // A Jackson error on the map throws JsonProcessingException before any request goes out.
        // The result is Gson's JsonElement, returned as Object.
        return postList(paramBean, ELEC_CONSO_FACTURABLE_LIST, new ObjectMapper().writeValueAsString(body));
    }

    /**
     * Posts the list request and returns the "data" array of the answer, or null when it is empty.
     */
    static JsonElement postList(ParamBean paramBean, String path, String body) {
        // Plain concatenation: the paths start with a slash, so the base is expected without a
        // trailing one.
        String endPoint = paramBean.getProperty(MACO_URL, DEFAULT_MACO_API_URL) + path;
        TokenManagerBean tokenManagerBean = (TokenManagerBean) EjbUtils.getServiceInterface(TokenManagerBean.class.getSimpleName());
        // A new client is created for each call and closed by try-with-resources, whether the
        // method returns or throws.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(endPoint);
            post.addHeader("Authorization", tokenManagerBean.getBearerAuthorization());
            post.addHeader("accept", "application/json");
            post.addHeader("content-type", "application/json");
            post.setEntity(new StringEntity(body, "UTF-8"));
            try (CloseableHttpResponse response = httpClient.execute(post)) {
                int status = response.getStatusLine().getStatusCode();
                // Read before the status check so that the body can go into the error message.
                String result = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : null;
                // Only 200 and 201 count as success; a 204 or a 404, for example, throws with the
                // path, the status and the body.
                if (status != 200 && status != 201) {
                    throw new BusinessException("Maco " + path + " : " + status + " " + result);
                }
                if (result == null || result.isEmpty()) {
                    return null;
                }
                JsonObject json = JsonParser.parseString(result).getAsJsonObject();
                JsonElement data = json.get(DATA);
                // A missing, null, non-array or empty data all give null, e.g. {"data":[]} returns
                // null, so null is the single no-result value.
                if (data == null || data.isJsonNull() || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
                    return null;
                }
                return data;
            }
        } catch (IOException e) {
            // Only I/O failures reach here; they are logged with the path and rethrown wrapped,
            // with the cause kept.
            log.error("Maco {} : {}", path, e.getMessage());
            throw new BusinessException(e.getMessage(), e);
        }
    }
}
