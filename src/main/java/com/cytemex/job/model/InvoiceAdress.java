/*
 * Mutable bean of seven text fields with plain getters and setters; nothing is trimmed, checked or
 * defaulted, so each field stays null until set.
 */
package com.cytemex.job.model;

/**
 * Invoice address section (2) of the SAP invoice export.
 */
public class InvoiceAdress {

    private String adressName;
    /**
     * The street lines are independent fields with no joining or ordering logic here; the caller
     * decides which part of the street goes in each.
     */
    private String adressStreet;
    private String adressStreet1;
    private String adressStreet3;
    /**
     * The zip code is kept as text, so leading zeros survive; no length or country-specific format
     * is checked.
     */
    private String adressZipCode;
    private String city;
    private String country;

    public String getAdressName() {
        return adressName;
    }

    public void setAdressName(String adressName) {
        this.adressName = adressName;
    }

    public String getAdressStreet() {
        return adressStreet;
    }

    public void setAdressStreet(String adressStreet) {
        this.adressStreet = adressStreet;
    }

    public String getAdressStreet1() {
        return adressStreet1;
    }

    public void setAdressStreet1(String adressStreet1) {
        this.adressStreet1 = adressStreet1;
    }

    public String getAdressStreet3() {
        return adressStreet3;
    }

    public void setAdressStreet3(String adressStreet3) {
        this.adressStreet3 = adressStreet3;
    }

    public String getAdressZipCode() {
        return adressZipCode;
    }

    public void setAdressZipCode(String adressZipCode) {
        this.adressZipCode = adressZipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
