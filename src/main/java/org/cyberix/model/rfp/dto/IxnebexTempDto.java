/*
 * Reads a JSON payload whose "results" array holds timed temperature records into a list of
 * Temperature objects through Jackson, and skips unknown keys at both levels instead of failing
 * the read.
 */
package org.cyberix.model.rfp.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IxnebexTempDto {
    /**
     * The JSON key "results" fills this list, and when that key is absent the list stays null, so
     * callers must check before iterating.
     */
    @JsonProperty("results")
    private List<Temperature> temperatures;

    public List<Temperature> getTemperatures() {
        return temperatures;
    }

    public void setTemperatures(List<Temperature> temperatures) {
        this.temperatures = temperatures;

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Temperature {

        @JsonProperty("horodate")
        private String horodate;

        /**
         * Both temperature readings stay as the raw strings from the payload, so any numeric
         * parsing happens in the caller.
         */
        @JsonProperty("temperature_realisee_lissee_degc")
        private String temperature;

        @JsonProperty("temperature_normale_lissee_degc")
        private String temperatureNormale;

        public String getHorodate() {
            return horodate;
        }

        public void setHorodate(String horodate) {
            this.horodate = horodate;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public String getTemperatureNormale() {
            return temperatureNormale;
        }

        public void setTemperatureNormale(String temperatureNormale) {
            this.temperatureNormale = temperatureNormale;
        }
    }
}
