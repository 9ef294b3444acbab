/*
 * Gets short-lived access tokens from the Paytweak HTTP API and uses them to create payment links.
 * Creating the object runs a two-step handshake: a hello/ call with the public key returns a
 * security token, and a verify/ call with that token joined to the private key returns a work
 * token. The work token is held for nine minutes. getToken redoes the handshake once that time is
 * up, and createLinkPayment sends the current token to links/. Each request opens its own HTTP
 * client with the same timeouts. Every failure is added to the shared report buffer before it is
 * rethrown.
 */
package com.obroto.relance;

import com.obroto.contrat.webservice.neworder.NewOrderUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.payments.AccountOperation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaytweakUtils {
	public  Logger log = LoggerFactory.getLogger(PaytweakUtils.class);
	/**
	 * In milliseconds, because buildRequestConfig passes it unchanged to the connect,
	 * connection-request and socket timeouts.
	 */
	private static final int DEFAUT_TIMEOUT_CONFIG = 30000;// 30s
	private final int timeout;
	private String endPoint;
	private String privateKey;
	private String publicKey;
	/**
	 * Work token from the verify/ step, which is sent as the Paytweak-Token header.
	 */
	private String token;
	/**
	 * Time at which getToken treats token as stale, set to the handshake time plus 9 minutes.
	 */
	private Date validityDate;

	/**
	 * Collects error text from every step; it is appended to and never cleared.
	 */
	private StringBuilder report;
	
	/**
	 * Runs network calls. A failed handshake makes the constructor throw BusinessException, so an
	 * instance always starts with a token and a validity date.
	 */
	public PaytweakUtils(String endPoint, String publicKey, String privateKey,int timeout) {
		this.endPoint = endPoint;

		this.publicKey = publicKey;

		this.privateKey = privateKey;

		// Must be set before initToken, because its catch blocks append to report.
		report = new StringBuilder();
		// Must be set before initToken, because buildRequestConfig reads it for the handshake
		// requests.
		this.timeout = timeout;
		initToken();

	}

	
	public PaytweakUtils(String endPoint, String publicKey, String privateKey) {
		this(endPoint, publicKey, privateKey, DEFAUT_TIMEOUT_CONFIG);
		
	}
    private RequestConfig buildRequestConfig() {
        return RequestConfig.custom().setConnectTimeout(this.timeout)
                                     .setConnectionRequestTimeout(this.timeout)
                                     .setSocketTimeout(this.timeout)
                                     .build();
    }
	
	/**
	 * Calls hello/ first because verify/ needs the security token it returns. The expiry date is
	 * set only after both calls succeed, so a failed refresh leaves the old token and date in
	 * place.
	 */
	private void initToken() {
		try {
			String paytweakSecurityToken = getPaytweakSecurityToken();
			this.token = getPaytweakWorkToken(paytweakSecurityToken);
			Date currentDate = new Date();
			this.validityDate = addMinuteToDate(currentDate, 9);
		} catch (Exception exception) {
			this.report.append("initToken: error:" + exception.getMessage());
			
			throw new BusinessException("initToken: error:" + exception.getMessage());
		}
	}
	
	
	private String getPaytweakWorkToken(String paytweakSecurityToken) throws Exception {
		String res = null;
		try (CloseableHttpClient httpClient = HttpClients.custom()
				                                         .setDefaultRequestConfig(this.buildRequestConfig())
				                                         .build()) {
			HttpPost request = new HttpPost(this.endPoint+"verify/"); 
			// The header is the Base64 of the security token with the private key appended
			// directly, using the platform default charset for the bytes.
			String bytes = Base64.getEncoder().encodeToString((paytweakSecurityToken + this.privateKey).getBytes());
			request.addHeader("Paytweak-USER-TOKEN", bytes);
			request.addHeader("Content-Type","application/x-www-form-urlencoded");
			HttpResponse response = httpClient.execute(request);
			// The body is parsed for Paytweak-Work-Token; an error status alone does not throw
			// here.
			res = traitedReponseVerify(response);
		}catch (Exception exception) {
			this.report.append("getPaytweakWorkToken: error:" + exception.getMessage());
				
			throw new BusinessException("getPaytweakWorkToken: error:" + exception.getMessage());
		}
		return res;
	
	}
	
	/**
	 * Any failure, including a failed token refresh inside getToken, is rethrown with this
	 * method's prefix. A handshake error therefore reads like "createLinkPayment: error:initToken:
	 * error:getPaytweakSecurityToken: error:...".
	 */
	public Map<String,String> createLinkPayment(StringEntity params) throws Exception{
		Map<String,String> res = null;
		try (CloseableHttpClient httpClient = HttpClients.custom()
                                                         .setDefaultRequestConfig(this.buildRequestConfig())
                                                         .build()) {
			HttpPost request = new HttpPost(this.endPoint+"links/");
			request.addHeader("Content-Type","application/x-www-form-urlencoded");
			// getToken may run the whole two-call handshake before this request is sent.
			request.addHeader("Paytweak-Token",getToken());
			request.setEntity(params);
			HttpResponse response = httpClient.execute(request);
			res = traitedReponseWS(response);
		}catch (Exception exception) {
			this.report.append("createLinkPayment: error:" + exception.getMessage());
			throw new BusinessException("createLinkPayment: error:" + exception.getMessage());
		}
		return res;
		
	}

	/**
	 * Copies only code, message, order_id and url, and leaves out each one that
	 * NewOrderUtils.isNotBlankJson rejects, so callers must expect missing keys. A body that is
	 * not a JSON object throws BusinessException.
	 */
	private Map<String,String> traitedReponseWS(HttpResponse response) throws Exception {
		Map<String,String> res=new HashMap<>();
		JsonObject jsonResultat = null;
		JsonElement element = null;
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				log.info("pt entity : {}", entity);
				String result = EntityUtils.toString(entity);
				log.info("pt result : {}", result);
				jsonResultat = new JsonParser().parse(result).getAsJsonObject();
				log.info("pt jsonResultat : {}", jsonResultat);
				element = jsonResultat.get("code");
				if (NewOrderUtils.isNotBlankJson(element)) {
					res.put("code", element.getAsString());
				}
				element = jsonResultat.get("message");
				if (NewOrderUtils.isNotBlankJson(element)) {
					res.put("message", element.getAsString());
				}
				element = jsonResultat.get("order_id");
				if (NewOrderUtils.isNotBlankJson(element)) {
					res.put("order_id", element.getAsString());
				}
				element = jsonResultat.get("url");
				if (NewOrderUtils.isNotBlankJson(element)) {
					res.put("url", element.getAsString());
				}
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(),e);
				throw new BusinessException(e.getLocalizedMessage(),e);
			}
		} else {
			// With no body there is nothing to parse, so a KO result map is built here instead of
			// throwing.
			this.report.append(" probleme lors de l'appel du Ws paytweak ereponse null");
			res.put("code", "KO");
			res.put("message", "probleme lors de l'appel du Ws paytweak reponse null");

		}
		return res;
	}

	
	/**
	 * Returns "" when there is no body. If the body has no usable Paytweak-Work-Token, the raw
	 * body text is returned and stored as the token.
	 */
	private String traitedReponseVerify(HttpResponse response) throws Exception {
		String result = "";
		JsonElement element = null;
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			result = EntityUtils.toString(entity);
			JsonObject jsonResultat = new JsonParser().parse(result).getAsJsonObject();
			element = jsonResultat.get("Paytweak-Work-Token");
			if (NewOrderUtils.isNotBlankJson(element)) {
				result = element.getAsString();
			}
		}
		return result;
	}
	
	
	/**
	 * Sends only the public key header, with no request body.
	 */
	private String getPaytweakSecurityToken() throws Exception {
		String res = null;
		try (CloseableHttpClient httpClient = HttpClients.custom()
				                                         .setDefaultRequestConfig(this.buildRequestConfig())
				                                         .build()) {
			HttpPost request = new HttpPost(this.endPoint+"hello/");
			request.addHeader("Paytweak-API-KEY", this.publicKey);
			request.addHeader("Content-Type","application/x-www-form-urlencoded");
	        HttpResponse response = httpClient.execute(request);
			res = traitedReponseHello(response);
		}catch (Exception exception) {
			this.report.append("getPaytweakSecurityToken: error:" + exception.getMessage());
			throw new BusinessException("getPaytweakSecurityToken: error:" + exception.getMessage());

		}
		return res;
	}
	
	
	
	/**
	 * Same fallback as traitedReponseVerify: "" for no body, and the raw body when
	 * Paytweak-Security-Token is blank or absent.
	 */
	private String traitedReponseHello(HttpResponse response) throws Exception {
		String result = "";
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			result = EntityUtils.toString(entity);
			JsonObject jsonResultat = new JsonParser().parse(result).getAsJsonObject();
			JsonElement element = jsonResultat.get("Paytweak-Security-Token");
			if (NewOrderUtils.isNotBlankJson(element)) {
				result = element.getAsString();
			}
		}
		return result;

	}


	/**
	 * For example, 10:00 plus 9 gives 10:09, and a negative minute moves the date back. A null
	 * date gives null rather than throwing.
	 */
	public Date addMinuteToDate(Date date, Integer minute) {
		Date result = null;
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.MINUTE, minute);
			result = calendar.getTime();
		}
		return result;
	}

	public String getToken() {
		Date currentDate = new Date();
		// A token counts as expired at exactly validityDate as well as after it; the refresh runs
		// on the calling thread without locking.
		if(currentDate.compareTo(this.validityDate) >=0 ) {
			initToken();
		}
		return token;
	}
	
	/**
	 * Sends a bare POST to quit/ with the given token and does not read the response.
	 */
	private void quitPayweak( String paytweakToken,AccountOperation ao) throws IOException {
		try (CloseableHttpClient httpClient = HttpClients.custom()
                                                         .setDefaultRequestConfig(this.buildRequestConfig())
                                                         .build()) {
			HttpPost request = new HttpPost(this.endPoint + "quit/"); 
			request.addHeader("Content-Type", "application/x-www-form-urlencoded");
			request.addHeader("Paytweak-Token", paytweakToken);
			httpClient.execute(request);
		} catch (Exception ex) {
			// Errors are recorded with the AccountOperation id and swallowed, so this call never
			// fails the caller.
			this.report.append("ID AO " + ao.getId() + " probleme lors de fermeture connexion paytweak creattion " + ex.getMessage());
		}
	}
}
