package com.obroto.contrat.workflow;

import com.obroto.maco.ScriptUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.obroto.admin.cache.TokenManagerBean;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.order.OrderItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for the pod maco endpoints of the Maco REST API. The base URL comes from the
 * "maco.url" property, with a built-in default.
 */
public abstract class CallWsPodMacoHelper {

    /**
     * Both fields below resolve when the class loads, so the ParamBeanFactory lookup must be
     * available by then or class initialisation fails.
     */
    private static Logger log = LoggerFactory.getLogger(ScriptUtils.class.getSimpleName());
    private static ParamBeanFactory paramBeanFactory = (ParamBeanFactory) EjbUtils.getServiceInterface(ParamBeanFactory.class.getSimpleName());
    private static ParamBean param = paramBeanFactory.getInstance();

    private static final String GET = "get";
    private static final String POST = "post";
    private static final String ELEC_POD_MACO_LIST = "/macoPodMaco/list";
    private static final String ELEC_POD_MACO = "/macoPodMaco";
    private static final String DEFAULT_MACO_API_URL =
            "https://api.example/rest/api/v2";
    private static final String CREATE = "create";
    private static final String UPDATE = "update";
    private static final String PUT = "put";
    private static final String MACO_URL = "maco.url";
    private static final String _500 = "500";
    private static final String SPACE = " ";
    private static final String DATA2 = "data";
    private static final String TOTAL2 = "total";
    private static final String VERIF_IS_EXIST = "verifIsExist";
    private static final String CONTENT_TYPE = "content-type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String ACCEPT = "accept";
    private static final String AUTHORIZATION = "Authorization";
    private static final CloseableHttpClient HTTP_CLIENT = HttpClients.createDefault();

    /**
     * Creates and executes an HTTP request to the Maco API
     *
     * @param methode  HTTP method
     * @param endPoint URL of the API
     * @param paramBoby Body of the request
     * @return CloseableHttpResponse object
     * @throws IOException if there is an error during connection
     */
    private static CloseableHttpResponse getConnectApiPodMaco(String methode, String endPoint, String paramBoby) throws IOException {

        // A shared default client is used, and the response is not closed here; resolveResponse
        // closes it.
        CloseableHttpResponse response = null;
        CloseableHttpClient httpClient = null;

        // Shared HTTP client
        httpClient = HTTP_CLIENT;

        // Creation of the request based on the HTTP method
        if (POST.equals(methode)) {

            HttpPost post = new HttpPost(endPoint);

            post.addHeader(AUTHORIZATION, getBearerAuthorization());
            post.addHeader(ACCEPT, APPLICATION_JSON);
            post.addHeader(CONTENT_TYPE, APPLICATION_JSON);
            // The body is encoded as UTF-8, with no charset given in the
            // content-type header.
            post.setEntity(new StringEntity(paramBoby, "UTF-8"));

            response = httpClient.execute(post);

        } else if (PUT.equals(methode)) {

            HttpPut put = new HttpPut(endPoint);
            put.addHeader(AUTHORIZATION, getBearerAuthorization());
            put.addHeader(ACCEPT, APPLICATION_JSON);
            put.addHeader(CONTENT_TYPE, APPLICATION_JSON);
            put.setEntity(new StringEntity(paramBoby, "UTF-8"));

            response = httpClient.execute(put);

        } else {

            HttpGet get = new HttpGet(endPoint);
            get.addHeader(AUTHORIZATION, getBearerAuthorization());
            get.addHeader(ACCEPT, APPLICATION_JSON);
            get.addHeader(CONTENT_TYPE, APPLICATION_JSON);

            response = httpClient.execute(get);

        }

        return response;
    }

    /**
     * Retrieves the Bearer token for authorization
     *
     * @return Bearer token as a String
     */
    private static String getBearerAuthorization() {

        // Looked up on every call, so each request carries the token the manager currently holds.
        TokenManagerBean tokenManagerBean = (TokenManagerBean) EjbUtils.getServiceInterface(TokenManagerBean.class.getSimpleName());

        return tokenManagerBean.getBearerAuthorization();
    }

    /**
     * Checks if the given PRM (Point De Comptage et de Mesure French code) exists
     *
     * @return true if at least one pod maco matches the filters, false otherwise
     */
    public static boolean verifPrmIsExist(OrderItem orderItem, String json) {

        boolean isExiste = false;

        // Every failure, including a non-2xx status or a parse error, is rethrown as
        // BusinessException; false is returned only when the API reports a total of 0.
        try {
            String endPoint = param.getProperty(MACO_URL, DEFAULT_MACO_API_URL) + ELEC_POD_MACO_LIST;

            CloseableHttpResponse response = getConnectApiPodMaco(POST, endPoint, json);
            log.info("before resolveMacoResponse json : {} ", json);
            // Unboxing throws if the response had no body, since resolveResponse then returns
            // null; the catch turns that into a BusinessException.
            isExiste = (Boolean) resolveResponse(VERIF_IS_EXIST, orderItem, response);


        } catch (Exception e) {
            throw new BusinessException(e.getLocalizedMessage(), e);
        }
        return isExiste;
    }

    /**
     * Create pod maco
     */
    public static String createPodMAco(OrderItem orderItem, String json) {
        CloseableHttpResponse response = null;

        try {
            String endPoint = param.getProperty(MACO_URL, DEFAULT_MACO_API_URL) + ELEC_POD_MACO;

            response = getConnectApiPodMaco(POST, endPoint, json);
            log.info("before createPodMAco resolveMacoResponse json : {} ", json);

            // Returns the raw response body; null if the 2xx response has no entity.
            return (String) resolveResponse(CREATE, orderItem, response);
        } catch (Exception e) {

            throw new BusinessException(e.getMessage(), e);
        }
    }

    /**
     * get Response from maco and get code status
     * only 200 and 201 are accepted, any other status raises a BusinessException
     */
    private static Object resolveResponse(String action, OrderItem orderItem, CloseableHttpResponse response) {
        // Only 200 and 201 are read. Any other status throws, and the catch wraps it again, so the
        // original exception ends up as the cause.
        long status = 0;
        status = Long.valueOf(response.getStatusLine().getStatusCode());
        log.info("resolveMacoResponse : {} {} {}", response, response.getStatusLine().getReasonPhrase());

        Object resultReturn = null;
        boolean isExiste = false;

        try {

            if (status == 200 || status == 201) {
                HttpEntity entity = response.getEntity();

                if (entity != null) {

                    String result = EntityUtils.toString(entity);
                    JsonObject jsonResultat = new JsonParser().parse(result).getAsJsonObject();

                    if (VERIF_IS_EXIST.equals(action)) {

                        // Expects a numeric "total" member; if it is missing, get returns null and
                        // the call throws.
                        int total = jsonResultat.get(TOTAL2).getAsInt();
                        isExiste = total > 0;
                        resultReturn = isExiste;

                    } else if (CREATE.equals(action)) {

                        resultReturn = result;

                    } else if (GET.equals(action)) {

                        // Expects a "data" array; an empty array leaves the result null, which
                        // callers read as no match.
                        JsonArray data = jsonResultat.getAsJsonArray(DATA2);
                        if (!data.isJsonNull() && data.size() > 0) {
                            resultReturn = data.toString();
                        }

                    } else if (UPDATE.equals(action)) {

                        resultReturn = result;
                    }

                }

            } else {
                throw new BusinessException("CANNOT PERFOM " + action + " MACO API CALL STATUS : " + status);

            }

        } catch (Exception e) {

            throw new BusinessException(e.getLocalizedMessage(), e);
        } finally {
            HttpClientUtils.closeQuietly(response);
        }
        return resultReturn;
    }

    /**
     * Updates an existing pod maco by ID
     * accessing the pod maco endpoint and performing a PUT request
     *
     * @param idPodMaco ID of the pod maco to update
     * @return the response body of the update
     */
    public static String updatePodMAco(OrderItem orderItem, long idPodMaco, String json) {

        String result = null;

        try {

            // The ID is appended as a path segment, for example 42 gives ".../macoPodMaco/42".
            String endPoint = param.getProperty(MACO_URL, DEFAULT_MACO_API_URL) + ELEC_POD_MACO + "/" + idPodMaco;

            CloseableHttpResponse response = getConnectApiPodMaco(PUT, endPoint, json);
            log.info("before updatePodMAco resolveMacoResponse json : {} ", json);
            result = (String) resolveResponse(UPDATE, orderItem, response);

        } catch (Exception e) {

            throw new BusinessException(e.getLocalizedMessage(), e);
        }

        return result;
    }

    /**
     * Searches pod maco records matching the filters given in the request body
     *
     * @return the data array of the matching pod maco as JSON, or null if none was found
     */
    public static String getPodMAco(OrderItem orderItem, String json) {

        String result = null;

        try {

            // Uses the same list endpoint as verifPrmIsExist but returns the matched records
            // instead of a count.
            String endPoint = param.getProperty(MACO_URL, DEFAULT_MACO_API_URL) + ELEC_POD_MACO_LIST;

            CloseableHttpResponse response = getConnectApiPodMaco(POST, endPoint, json);

            log.info("before getPodMAco resolveMacoResponse json : {} ", json);
            result = (String) resolveResponse(GET, orderItem, response);

        } catch (Exception e) {

            throw new BusinessException(e.getLocalizedMessage(), e);
        }

        return result;

    }

    /**
     * Constructs a JSON string to verify the existence of a pod maco.
     * <p>
     * The method returns a formatted JSON string with filters based on the ID
     * and grid of operator.
     *
     * @param idPrm        Filter on the extId value.
     * @param gridOperator Filter on the grid value.
     */
    public static String getParamJsonVerifIsExist(String idPrm, String gridOperator) {

        StringBuilder json = new StringBuilder();
        json.append("{\"filters\" : [");
        json.append("{\"key\" : \"extId\",");
        json.append("\"operation\" : \"=\",");
        json.append("\"value\" : " + "\"" + escapeJson(idPrm) + "\"");
        json.append(" },");
        json.append("{\"key\" : \"grid\",");
        json.append("\"operation\" : \"=\",");
        json.append("\"value\" : " + "\"" + escapeJson(gridOperator) + "\"");
        json.append(" }");
        json.append("    ]}");

        return json.toString();
    }

    // Escapes backslashes and quotes so the value stays inside its JSON string
    private static String escapeJson(String value) {
        // Backslashes must be escaped before quotes; the other order would double the backslash
        // added for each quote.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}
