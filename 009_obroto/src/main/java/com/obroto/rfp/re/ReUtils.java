package com.obroto.rfp.re;

import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.admin.exception.BusinessException;

public class ReUtils {
	
	private ReUtils() {
	}

	/**
	 * Indique si on doit mettre à jour les données RPM et AMI dans la conuso_data
	 *
	 * @param age               l'age de la courbe a mettre a jour
	 * @param newAge            l'age de la courbe recu depuis ixnebex
	 * @return un boolean
	 */
	public static boolean updatableData(String age, String newAge, String version, String newVersionAge, String newVersionPublication) {
		// With the same age, versions decide. The stored version must be "age.publication" with a
		// dot, e.g. "2.3". A new age version of 2 with publication 4 returns true, and 3 with any
		// publication also returns true.
		if (age != null && age.equals(newAge)) {
			long versionAge = Long.parseLong(version.split("\\.")[0]);
			long versionPublication = Long.parseLong(version.split("\\.")[1]);
			long newVersionAgeValue = Long.parseLong(newVersionAge);
			long newVersionPublicationValue = Long.parseLong(newVersionPublication);
			if (newVersionAgeValue > versionAge) return true;
			else return versionAge == newVersionAgeValue && newVersionPublicationValue > versionPublication;
		} else if (age != null && !age.isBlank()) {
			// With different ages, both must be exact AgeEnum constant names, or valueOf throws
			// IllegalArgumentException. M1 (3) to M3 (4) returns true, and M3 to M1 returns false.
			Integer actualAge = AgeEnum.valueOf(age).getValue();
			int ageIntegerFromAmi = AgeEnum.valueOf(newAge).getValue();
			return ageIntegerFromAmi > actualAge;
		} else {
			// A null or blank stored age always accepts the incoming data.
			return true;
		}
	}
	
	/**
	 * convet version to a format that can be used
	 * @param version like V1-0
	 * @return 1.0
	 */
	public static String formatVersion(String version) {
		// "V1-0" becomes "1.0", the dotted form that updatableData splits. A null value, or one
		// without a leading "V", is rejected.
		if (version != null && version.startsWith("V")) {
			    return version.substring(1).replace("-", ".");
			}
			throw new IllegalArgumentException("Invalid version format");
	}
	
	/**
	 * Return the result string from a api call with a bearerAuth of the token in parameter
	 */
	public static String getConnectApiNbrData(String endPoint, String ixnebexToken) {
		String body;
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			HttpGet get = new HttpGet(endPoint);
			if(ixnebexToken != null) {
				get.addHeader("Authorization", "Bearer " + ixnebexToken);
			}else {
				// This exception is caught below, so a missing token also surfaces as the
				// connection error that names the endpoint.
				throw new BusinessException("Ixnebex token not found");
			}
			get.addHeader("accept", "application/json");
			// A response with a non-success HTTP status is treated as a failure, not returned as data.
			HttpResponse response = httpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode < 200 || statusCode >= 300) {
				throw new BusinessException("Unexpected HTTP status " + statusCode);
			}
			HttpEntity entity = response.getEntity();
			body = EntityUtils.toString(entity, StandardCharsets.UTF_8);
			return body;
		} catch (Exception e) {
			throw new BusinessException("Error connecting to Ixnebex API : " + endPoint);
		}
	}

	/**
	 * change the string caracter - by _ in the string parameter
	 * 
	 * @param input
	 * @return String
	 */
	public static String convertToUnderscore(String input) {
       // Null and empty input are rejected rather than returned unchanged. For example, "M-1"
       // becomes "M_1".
       if (input == null || input.isEmpty()) {
           throw new IllegalArgumentException("Input string cannot be null or empty");
       }
       return input.replace("-", "_");
   }
}
