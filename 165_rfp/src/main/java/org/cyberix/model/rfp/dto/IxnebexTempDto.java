/*
 * Jackson binds a JSON payload's "results" array to a list of Temperature entries, each holding
 * the "horodate" string and the "temperature_realisee_lissee_degc" value. Both levels ignore
 * unknown properties, so extra fields in the payload do not make deserialization fail.
 */
package org.cyberix.model.rfp.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IxnebexTempDto {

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
         * The value stays a String exactly as received, so callers must parse it themselves; an
         * absent key leaves it null.
         */
        @JsonProperty("temperature_realisee_lissee_degc")
        private String temperature;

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
    }
}
