/*
 * A plain holder, not a persistence entity, that pairs a sub-profile, model, sub-model and client
 * name with two Double values, one for weekdays and one for weekends. It has no logic: all seven
 * fields are set by the constructor and exposed through getters and setters.
 */
package org.cyberix.model.rfp.nominations;

public class FuuCalculModelConfig {

    private Long id;
    private String subprofile;
    private String model;
    private String submodel;
    private String client;

    /**
     * Both values are boxed and may be null, so code that unboxes them must check first.
     */
    private Double fuuWeekDayValue;
    private Double fuuWeekendValue;

    /**
     * The four String arguments come in the order sub-profile, model, sub-model, client. Swapping
     * any two still compiles, and this order differs from the model, sub-model, sub-profile order
     * of the NominationsParameter lookup queries.
     */
    public FuuCalculModelConfig(Long id, String subprofile, String model, String submodel, String client, Double fuuWeekDayValue, Double fuuWeekendValue) {
        this.id = id;
        this.subprofile = subprofile;
        this.model = model;
        this.submodel = submodel;
        this.client = client;
        this.fuuWeekDayValue = fuuWeekDayValue;
        this.fuuWeekendValue = fuuWeekendValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubprofile() {
        return subprofile;
    }

    public void setSubprofile(String subprofile) {
        this.subprofile = subprofile;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSubmodel() {
        return submodel;
    }

    public void setSubmodel(String submodel) {
        this.submodel = submodel;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public Double getFuuWeekDayValue() {
        return fuuWeekDayValue;
    }

    public void setFuuWeekDayValue(Double fuuWeekDayValue) {
        this.fuuWeekDayValue = fuuWeekDayValue;
    }

    public Double getFuuWeekendValue() {
        return fuuWeekendValue;
    }

    public void setFuuWeekendValue(Double fuuWeekendValue) {
        this.fuuWeekendValue = fuuWeekendValue;
    }

}
