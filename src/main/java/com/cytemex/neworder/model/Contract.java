/*
 * Serializable, mutable holder for a contract's terms, dates, identifiers, options and prices,
 * reached only through plain getters and setters that neither validate nor supply defaults. Every
 * field starts null, including the Boolean flags, so callers must check for null before unboxing
 * or iterating.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Contract implements Serializable {

    /**
     * Explicit serialization version; serialized instances deserialize only against a class
     * declaring the same value.
     */
    private static final long serialVersionUID = 1L;
    /**
     * This and the other boxed Boolean fields can hold null as well as true or false.
     */
    private Boolean contratCadre;
    private String offerCode ;
    private String idContratExterne;
    /**
     * Date fields are stored and returned by reference, so mutating a Date obtained from a getter
     * also changes this contract.
     */
    private Date startDate;
    private Date endDate ;
    private Date signDate;
    private String terminationNotice;
    private String typeAboTurpe;
    private String marketNumber;
    /**
     * The three Identifiant slots are separate fields, not a list, and each has its own getter and
     * setter.
     */
    private Identifiant identifiant_1;
    private Identifiant identifiant_2;
    private Identifiant identifiant_3;
    private Boolean soutirageRte;
    /**
     * The lists are stored and returned as the same reference, with no copy and no empty default,
     * so an unset list reads back as null.
     */
    private List<Option> options;
    private List<Price> price;
    private String idContratSiteExterne;
    private String commercialOffer;
    private String originElec;
    private Boolean manualActivation;

    public String getIdContratSiteExterne() {
        return idContratSiteExterne;
    }

    public void setIdContratSiteExterne(String idContratSiteExterne) {
        this.idContratSiteExterne = idContratSiteExterne;
    }

    public String getCommercialOffer() {
        return commercialOffer;
    }

    public void setCommercialOffer(String commercialOffer) {
        this.commercialOffer = commercialOffer;
    }

    public String getOriginElec() {
        return originElec;
    }

    public void setOriginElec(String originElec) {
        this.originElec = originElec;
    }

    /**
     * Returns the boxed value; unboxing it in a condition throws NullPointerException when the
     * field was never set.
     */
    public Boolean getSoutirageRte() {
        return soutirageRte;
    }

    public void setSoutirageRte(Boolean soutirageRte) {
        this.soutirageRte = soutirageRte;
    }


    public List<Option> getOptions() {
        return options;
    }
    public void setOptions(List<Option> options) {
        this.options = options;
    }
    public List<Price> getPrice() {
        return price;
    }
    public void setPrice(List<Price> price) {
        this.price = price;
    }

    public Boolean getContratCadre() {
        return contratCadre;
    }
    public void setContratCadre(Boolean contratCadre) {
        this.contratCadre = contratCadre;
    }
    public String getOfferCode() {
        return offerCode;
    }
    /**
     * The parameter name differs from the field, but the value goes into offerCode and is read
     * back by getOfferCode.
     */
    public void setOfferCode(String idOffreExterne) {
        this.offerCode = idOffreExterne;
    }
    public String getIdContratExterne() {
        return idContratExterne;
    }
    public void setIdContratExterne(String idContratExterne) {
        this.idContratExterne = idContratExterne;
    }
    public Date getStartDate() {
        return startDate;
    }
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    public Date getEndDate() {
        return endDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    public Date getSignDate() {
        return signDate;
    }
    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }
    public String getTerminationNotice() {
        return terminationNotice;
    }
    public void setTerminationNotice(String terminationNotice) {
        this.terminationNotice = terminationNotice;
    }
    public String getTypeAboTurpe() {
        return typeAboTurpe;
    }
    public void setTypeAboTurpe(String typeAboTurpe) {
        this.typeAboTurpe = typeAboTurpe;
    }
    public String getMarketNumber() {
        return marketNumber;
    }
    public void setMarketNumber(String marketNumber) {
        this.marketNumber = marketNumber;
    }
    public Identifiant getIdentifiant_1() {
        return identifiant_1;
    }
    public void setIdentifiant_1(Identifiant identifiant_1) {
        this.identifiant_1 = identifiant_1;
    }
    public Identifiant getIdentifiant_2() {
        return identifiant_2;
    }
    public void setIdentifiant_2(Identifiant identifiant_2) {
        this.identifiant_2 = identifiant_2;
    }
    public Identifiant getIdentifiant_3() {
        return identifiant_3;
    }
    public void setIdentifiant_3(Identifiant identifiant_3) {
        this.identifiant_3 = identifiant_3;
    }

    /**
     * Like the other Boolean getters, this yields null until setManualActivation is called.
     */
    public Boolean getManualActivation() {
        return manualActivation;
    }

    public void setManualActivation(Boolean manualActivation) {
        this.manualActivation = manualActivation;
    }
}
