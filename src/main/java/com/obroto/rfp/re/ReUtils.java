package com.obroto.rfp.re;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.cyberix.admin.exception.BusinessException;

public class ReUtils {

    private ReUtils() {
    }

    /**
     * Check if the data is updatable
     *
     * @param age                     Limit age of the data
     * @param newAge                  New limit age of the data
     * @param version                 Version of the data
     * @param newVersionAge           New age of this data
     * @param newVersionPublication   New publication of this data
     * @return True if the data is updatable
     */
    public static boolean updatableData(String age, String newAge, String version, String newVersionAge, String newVersionPublication) {
        // When the age is unchanged, the versions decide: "03.02" is beaten by new age 4, or by
        // age 3 with publication 3 or more, but not by age 3 with publication 2.
        if (age != null && age.equals(newAge)) {
            // Split the current version into age and publication
            long versionAge = Long.parseLong(version.split("\\.")[0]);
            long versionPublication = Long.parseLong(version.split("\\.")[1]);
            long newVersionAgeValue = Long.parseLong(newVersionAge);
            long newVersionPublicationValue = Long.parseLong(newVersionPublication);

            // Check if the new version is more recent
            if (newVersionAgeValue > versionAge) {
                return true;
            } else {
                // Return true if the new version is more recent by publication
                return versionAge == newVersionAgeValue && versionPublication < newVersionPublicationValue;
            }

        } else if (age != null && !age.isBlank()) {
            // Check if the new age is more recent
            return AgeEnum.valueOf(newAge).getValue() > AgeEnum.valueOf(age).getValue();
        }

        // With no current age, or a blank one, any incoming data counts as updatable.
        return true;
    }

    /**
     * Format the version
     *
     * @param version Version of the data
     * @return Version formatted
     */
    public static String formatVersion(String version) {
        // V01-05 -> 01.05
        if (version != null && version.startsWith("V")) {
            // Only the leading "V" is dropped and every hyphen becomes a dot, so "V01-05" gives
            // "01.05"; no check is made on the digits.
            return version.substring(1).replace("-", ".");
        }
        throw new IllegalArgumentException("Invalid version format");
    }

    /**
     * Get the number of data of the connect API
     *
     * @param endPoint     Endpoint of the API
     * @param ixnebexToken  Token to access the API
     * @return Body of the API response
     */
    public static String getConnectApiNbrData(String endPoint, String ixnebexToken) {
        String responseString = null;
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpGet get = new HttpGet(endPoint);
            // This check sits inside the try, so its message is replaced by the generic connection
            // error below.
            if (ixnebexToken == null) {
                throw new BusinessException("Ixnebex token not found");
            }
            get.addHeader("Authorization", "Bearer " + ixnebexToken);
            get.addHeader("accept", "application/json");

            // A response with a non-success HTTP status is treated as a failure, not returned as data.
            CloseableHttpResponse response = httpClient.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new BusinessException("Unexpected HTTP status " + statusCode);
            }
            responseString = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Every failure, including the missing token and a bad endpoint URI, surfaces as this
            // one exception with the cause dropped.
            throw new BusinessException("Error connecting to Ixnebex API : " + endPoint);
        }
        return responseString;
    }

    /**
     * Convert a string to Underscore
     *
     * @param input String to format
     * @return String formatted
     */
    public static String convertToUnderscore(String input) {
        if (input == null || input.isEmpty()) {
            throw new IllegalArgumentException("Input string cannot be null or empty");
        }
        // Only hyphens are replaced; spaces and other separators stay as they are.
        return input.replace("-", "_");
    }
}
