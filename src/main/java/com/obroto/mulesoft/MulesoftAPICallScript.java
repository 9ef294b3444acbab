/*
 * Dispatches on the requested action to one of two flows. Both share post, which returns the
 * status and body as a two-element array, and error, which stamps every failure with the same
 * code. Token and invoice failures are caught and carried inside the response DTO, so the caller
 * reads the outcome from the context; only an unknown action is thrown. URLs and credentials are
 * read from ParamBean as each request is made.
 */
package com.obroto.mulesoft;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.service.script.Script;

/**
 * Calls the Mulesoft e-invoice API for AbsractEinvoiceTemplateJobScript, by the action under
 * MULESOFT_API_ACTION, and puts an EInvoiceResponseDto under MULESOFT_CALL_RESPONSE:
 * <ul>
 * <li>GET_MULESOFT_TOKEN: client-credentials token from mulesoft.token.url (client
 * mulesoft.client.id / mulesoft.client.secret); the response carries the token, or an error.</li>
 * <li>POST_MULESOFT_INVOICE: posts INVOICE_XML_DATA to mulesoft.invoice.url with the TOKEN of the
 * context, the seller POST_MULESOFT_SELLER_CODE and the invoice number INVOICE_CODE; a refused
 * token (401) is renewed once and returned in the response. Success data holds SUBMISSION_ID and
 * INVOICE_SEND_STATUS from the answer's submissionId and status.</li>
 * </ul>
 */
public class MulesoftAPICallScript extends Script {

    /**
     * Parameter keys, not values; each lookup defaults to an empty string when unset.
     */
    private static final String TOKEN_URL = "mulesoft.token.url";
    private static final String INVOICE_URL = "mulesoft.invoice.url";
    private static final String CLIENT_ID = "mulesoft.client.id";
    private static final String CLIENT_SECRET = "mulesoft.client.secret";
    /**
     * Error code put on every failure built by error().
     */
    private static final String ERR_EINV_004 = "ERR_EINV_004";

    /**
     * One shared mapper serves both writing the token request and reading the answers.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ParamBean param = ((ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName())).getInstance();

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        // A null action matches neither constant and falls into the unknown-action branch.
        String action = (String) context.get(AbsractEinvoiceTemplateJobScript.MULESOFT_API_ACTION);
        EInvoiceResponseDto response = new EInvoiceResponseDto();
        if (AbsractEinvoiceTemplateJobScript.GET_MULESOFT_TOKEN.equals(action)) {
            // The exception message serves as both the report message and the stored message.
            try {
                response.setToken(getToken());
            } catch (Exception e) {
                log.error("Mulesoft token : {}", e.getMessage());
                response.setError(error(e.getMessage(), e.getMessage()));
            }
        } else if (AbsractEinvoiceTemplateJobScript.POST_MULESOFT_INVOICE.equals(action)) {
            // postInvoice catches its own failures and records them on the response.
            postInvoice(context, response);
        } else {
            throw new BusinessException("Unknown Mulesoft action : " + action);
        }
        // The response is put in the context in both branches, whether it carries a token, data or
        // an error.
        context.put(AbsractEinvoiceTemplateJobScript.MULESOFT_CALL_RESPONSE, response);
    }

    private TokenDto getToken() throws IOException {
        Map<String, String> request = new HashMap<>();
        // The client credentials are sent as a JSON body, not form-encoded.
        request.put("grant_type", "client_credentials");
        request.put("client_id", param.getProperty(CLIENT_ID, ""));
        request.put("client_secret", param.getProperty(CLIENT_SECRET, ""));
        // The token request carries no Authorization, seller or invoiceNumber header.
        String[] answer = post(param.getProperty(TOKEN_URL, ""), MAPPER.writeValueAsString(request), ContentType.APPLICATION_JSON, null, null, null);
        // Any status other than exactly 200 is refused, with the answer body included in the
        // message.
        if (!"200".equals(answer[0])) {
            throw new IOException("Token refused (" + answer[0] + ") : " + answer[1]);
        }
        Map<String, Object> token = MAPPER.readValue(answer[1], Map.class);
        Object expiresIn = token.get("expires_in");
        // expires_in is in seconds and becomes an absolute date, e.g. 3600 gives now plus
        // 3,600,000 ms; when it is absent the expiration stays null, and a non-numeric value
        // throws and is caught by the caller.
        Date expirationDate = expiresIn != null ? new Date(System.currentTimeMillis() + Long.parseLong(expiresIn.toString()) * 1000L) : null;
        return new TokenDto((String) token.get("access_token"), expirationDate);
    }

    private void postInvoice(Map<String, Object> context, EInvoiceResponseDto response) {
        String invoiceNumber = (String) context.get(AbsractEinvoiceTemplateJobScript.INVOICE_CODE);
        String sellerCode = (String) context.get(AbsractEinvoiceTemplateJobScript.POST_MULESOFT_SELLER_CODE);
        String xml = (String) context.get(AbsractEinvoiceTemplateJobScript.INVOICE_XML_DATA);
        TokenDto token = (TokenDto) context.get(AbsractEinvoiceTemplateJobScript.TOKEN);
        try {
            // The first attempt uses the token from the context; when that is null, post sends no
            // Authorization header.
            String[] answer = post(param.getProperty(INVOICE_URL, ""), xml, ContentType.APPLICATION_XML, token, sellerCode, invoiceNumber);
            // Only 401 triggers a renewal, and only once; a second 401 falls through to the error
            // branch.
            if ("401".equals(answer[0])) {
                // The token expired on the server side: renewed once, and handed back to the caller.
                token = getToken();
                // The renewed token is put on the response so the caller can reuse it for later
                // invoices.
                response.setToken(token);
                answer = post(param.getProperty(INVOICE_URL, ""), xml, ContentType.APPLICATION_XML, token, sellerCode, invoiceNumber);
            }
            // Any 2xx status counts as success, and keys missing from the answer are stored as
            // null.
            if (answer[0].startsWith("2")) {
                Map<String, Object> body = MAPPER.readValue(answer[1], Map.class);
                Map<String, Object> data = new HashMap<>();
                data.put(AbsractEinvoiceTemplateJobScript.SUBMISSION_ID, body.get("submissionId"));
                data.put(AbsractEinvoiceTemplateJobScript.INVOICE_SEND_STATUS, body.get("status"));
                response.setSuccessResponseData(data);
            } else {
                // A non-2xx status is reported with its code, and the raw body becomes the stored
                // message.
                response.setError(error("Erreur API Mulesoft " + answer[0], answer[1]));
            }
        } catch (Exception e) {
            // Covers network errors, unparsable answers and a failed token renewal alike.
            log.error("Mulesoft invoice {} : {}", invoiceNumber, e.getMessage());
            response.setError(error("Erreur technique API Mulesoft : " + e.getMessage(), e.getMessage()));
        }
    }

    /** Status code and body of the answer. */
    private String[] post(String url, String body, ContentType contentType, TokenDto token, String sellerCode, String invoiceNumber) throws IOException {
        // A new client is created for each request and closed by try-with-resources once the body
        // has been read.
        HttpPost post = new HttpPost(url);
        // A null body is sent as an empty entity.
        post.setEntity(new StringEntity(body != null ? body : "", contentType));
        if (token != null) {
            post.addHeader("Authorization", "Bearer " + token.getAccessToken());
        }
        if (sellerCode != null) {
            post.addHeader("seller", sellerCode);
        }
        if (invoiceNumber != null) {
            post.addHeader("invoiceNumber", invoiceNumber);
        }
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpResponse httpResponse = httpClient.execute(post);
            // An answer without an entity gives an empty body instead of null.
            String responseBody = httpResponse.getEntity() != null ? EntityUtils.toString(httpResponse.getEntity()) : "";
            // The status is returned as text, which is why callers compare it with "200" and
            // "401".
            return new String[] { String.valueOf(httpResponse.getStatusLine().getStatusCode()), responseBody };
        }
    }

    /**
     * Builds the error DTO with the fixed code, the report message and the stored message.
     */
    private EInvoiceErrorResponseDto error(String reportMessage, String bddMessage) {
        EInvoiceErrorResponseDto error = new EInvoiceErrorResponseDto();
        error.setCode(ERR_EINV_004);
        error.setReportMessage(reportMessage);
        error.setBddMessage(bddMessage);
        return error;
    }
}
