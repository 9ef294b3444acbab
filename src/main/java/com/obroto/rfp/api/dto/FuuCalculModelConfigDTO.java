package com.obroto.rfp.api.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.model.rfp.nominations.FuuCalculModelConfig;

/**
 * Groups the model configs of one subprofile, with the subprofile written once and each config
 * written without it.
 */
public class FuuCalculModelConfigDTO {

    private String subprofile;
    private List<FuuSubProfileConfig> configuration;

    public FuuCalculModelConfigDTO() {
    }

    /**
     * Assumes a non-empty list that shares one subprofile: only the first element's subprofile is
     * kept, and an empty list throws IndexOutOfBoundsException.
     */
    public FuuCalculModelConfigDTO(List<FuuCalculModelConfig> modelConfigs) {
        this.subprofile = modelConfigs.get(0).getSubprofile();
        this.configuration = new ArrayList<>();

        // Keeps the input order and adds one entry per element, duplicates included; a null
        // element fails inside the nested constructor.
        modelConfigs.forEach(modelConfig -> this.configuration.add(new FuuSubProfileConfig(modelConfig)));
    }

    /**
     * Getter de subprofile
     *
     * @return la variable subprofile
     */
    public String getSubprofile() {
        return subprofile;
    }

    /**
     * Setter de subprofile
     *
     * @param subprofile valeur de subprofile à setter
     */
    public void setSubprofile(String subprofile) {
        this.subprofile = subprofile;
    }

    /**
     * Getter de configuration
     *
     * @return la variable configuration
     */
    public List<FuuSubProfileConfig> getConfiguration() {
        return configuration;
    }

    /**
     * Setter de configuration
     *
     * @param configuration valeur de configuration à setter
     */
    public void setConfiguration(List<FuuSubProfileConfig> configuration) {
        this.configuration = configuration;
    }

    /**
     * One model/submodel/client row of a subprofile; the default constructor lets JSON
     * deserialization create it.
     */
    public static class FuuSubProfileConfig {
        private String fuuModel;
        private String fuuSubModel;
        private String client;

        /**
         * Null weekday and weekend values are left out of the JSON instead of being written as
         * null, so a client cannot tell an unset value from a missing field.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private Double fuuWeekDayValue;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private Double fuuWeekEndValue;

        public FuuSubProfileConfig() {
        }

        public FuuSubProfileConfig(FuuCalculModelConfig config) {
            this.fuuModel = config.getModel();
            this.fuuSubModel = config.getSubmodel();
            this.client = config.getClient();
            this.fuuWeekDayValue = config.getFuuWeekDayValue();
            // The source getter is spelled Weekend while this field uses WeekEnd; the JSON name
            // follows this field's getter.
            this.fuuWeekEndValue = config.getFuuWeekendValue();
        }

        /**
         * Getter de fuuModel
         *
         * @return la variable fuuModel
         */
        public String getFuuModel() {
            return fuuModel;
        }

        /**
         * Setter de fuuModel
         *
         * @param fuuModel valeur de fuuModel à setter
         */
        public void setFuuModel(String fuuModel) {
            this.fuuModel = fuuModel;
        }

        /**
         * Getter de fuuSubModel
         *
         * @return la variable fuuSubModel
         */
        public String getFuuSubModel() {
            return fuuSubModel;
        }

        /**
         * Setter de fuuSubModel
         *
         * @param fuuSubModel valeur de fuuSubModel à setter
         */
        public void setFuuSubModel(String fuuSubModel) {
            this.fuuSubModel = fuuSubModel;
        }

        /**
         * Getter de client
         *
         * @return la variable client
         */
        public String getClient() {
            return client;
        }

        /**
         * Setter de client
         *
         * @param client valeur de client à setter
         */
        public void setClient(String client) {
            this.client = client;
        }

        /**
         * Getter de fuuWeekDayValue
         *
         * @return la variable fuuWeekDayValue
         */
        public Double getFuuWeekDayValue() {
            return fuuWeekDayValue;
        }

        /**
         * Setter de fuuWeekDayValue
         *
         * @param fuuWeekDayValue valeur de fuuWeekDayValue à setter
         */
        public void setFuuWeekDayValue(Double fuuWeekDayValue) {
            this.fuuWeekDayValue = fuuWeekDayValue;
        }

        /**
         * Getter de fuuWeekEndValue
         *
         * @return la variable fuuWeekEndValue
         */
        public Double getFuuWeekEndValue() {
            return fuuWeekEndValue;
        }

        /**
         * Setter de fuuWeekEndValue
         *
         * @param fuuWeekEndValue valeur de fuuWeekEndValue à setter
         */
        public void setFuuWeekEndValue(Double fuuWeekEndValue) {
            this.fuuWeekEndValue = fuuWeekEndValue;
        }
    }
}
