/*
 * Sends a Slack message by resolving a webhook URL from configuration and passing it, with the
 * message text, to a named script run through ScriptInstanceService. Both collaborators are
 * obtained when the bean is constructed.
 */
package org.cyberix.service.rfp;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;

import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.service.script.ScriptInstanceService;

@Stateless
public class SlackNotificationService {

  private static final String SLACK_NOTIFICATION_SCRIPT = "com.obroto.rfp.SlackNotificationScript";
  private static final String DEFAULT_WEBHOOK_PARAM = "acdc.slack.webhook";

  /**
   * Both collaborators are looked up through EjbUtils by simple class name when the instance is
   * created, rather than injected.
   */
  private final transient ParamBean param = ((ParamBeanFactory) EjbUtils.getServiceInterface(ParamBeanFactory.class.getSimpleName())).getInstance();
  private final transient ScriptInstanceService scriptInstanceService = (ScriptInstanceService) EjbUtils.getServiceInterface(ScriptInstanceService.class.getSimpleName());

  public SlackNotificationService() { }

  /**
   * Uses the acdc.slack.webhook property, with an empty string as the fallback value.
   */
  public void callSlackScript(final String message) { callSlackScript(message, DEFAULT_WEBHOOK_PARAM, ""); }

  public void callSlackScript(final String message, final String webhookParam, final String defaultWebhook) {
    // defaultWebhook is passed as the fallback value for the lookup of webhookParam.
    final String webhookUrl = param.getProperty(webhookParam, defaultWebhook);
    final Map<String, Object> context = new HashMap<>();
    // The script receives its inputs under the keys webhook and message.
    context.put("webhook", webhookUrl);
    context.put("message", message);

    scriptInstanceService.execute(SLACK_NOTIFICATION_SCRIPT, context);
    // Printed only after execute returns, so an exception thrown by the script skips this line.
    System.out.println("Sending message in slack :" + message);
  }
}
