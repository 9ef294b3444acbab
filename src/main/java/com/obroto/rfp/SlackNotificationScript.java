/*
 * Sends one text message to a webhook URL taken from the context and stores the response body as
 * the script result. The message is wrapped in a JSON object under "text" and posted with a new
 * HTTP client, which is closed after the call. Any status other than 200, and any I/O failure,
 * ends in a BusinessException.
 */
package com.obroto.rfp;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.Script;

/**
 * Posts the "message" of the context to the Slack incoming webhook given under "webhook", as
 * SlackNotificationService calls it. A blank webhook sends nothing.
 */
public class SlackNotificationScript extends Script {

  private static final long serialVersionUID = 1L;

  private static final String WEBHOOK = "webhook";
  private static final String MESSAGE = "message";

  @Override
  public void execute(Map<String, Object> context) throws BusinessException {
    String webhook = (String) context.get(WEBHOOK);
    String message = (String) context.get(MESSAGE);
    // Blank covers null, empty and whitespace-only values; in that case RESULT_VALUE is left
    // unset.
    if (StringUtils.isBlank(webhook)) {
      log.warn("Slack webhook not configured, message not sent : {}", message);
      return;
    }
    // Slack incoming webhooks take a JSON body with the text to post.
    JSONObject body = new JSONObject();
    body.put("text", message);
    HttpPost post = new HttpPost(webhook);
    post.setEntity(new StringEntity(body.toJSONString(), ContentType.APPLICATION_JSON));
    // try-with-resources closes the client whether the post succeeds or throws.
    try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
      HttpResponse response = httpClient.execute(post);
      int status = response.getStatusLine().getStatusCode();
      // The body is read before the status check so that it can go into the error message.
      String responseBody = response.getEntity() != null ? EntityUtils.toString(response.getEntity()) : "";
      // Only exactly 200 counts as success, so a 204 answer also throws.
      if (status != 200) {
        throw new BusinessException("Slack webhook answered " + status + " : " + responseBody);
      }
      context.put(RESULT_VALUE, responseBody);
    } catch (IOException e) {
      throw new BusinessException("Error calling Slack webhook : " + e.getMessage(), e);
    }
  }
}
