/*
 * Mutable bean of ten text fields, each with a plain getter and setter; nothing is trimmed,
 * checked or defaulted, so every field stays null until set.
 */
package com.cytemex.job.model;

/**
 * Point of delivery section (1) of the SAP invoice export.
 */
public class PodInfo {

    /**
     * The point-of-delivery identifier is text, so leading zeros and letters are kept exactly as
     * given.
     */
    private String pod;
    private String podName;
    /**
     * The address is split into street lines, number, zip code, city and country, with no
     * formatting logic here; the caller fills each part separately.
     */
    private String adressStreet;
    private String adressStreet2;
    private String adressStreet3;
    private String adressNumber;
    /**
     * The zip code is text, so leading zeros survive.
     */
    private String adressZipCode;
    private String city;
    private String country;
    /**
     * codeNaf is free text; no format or length is checked here.
     */
    private String codeNaf;

    public String getPod() {
        return pod;
    }

    public void setPod(String pod) {
        this.pod = pod;
    }

    public String getPodName() {
        return podName;
    }

    public void setPodName(String podName) {
        this.podName = podName;
    }

    public String getAdressStreet() {
        return adressStreet;
    }

    public void setAdressStreet(String adressStreet) {
        this.adressStreet = adressStreet;
    }

    public String getAdressStreet2() {
        return adressStreet2;
    }

    public void setAdressStreet2(String adressStreet2) {
        this.adressStreet2 = adressStreet2;
    }

    public String getAdressStreet3() {
        return adressStreet3;
    }

    public void setAdressStreet3(String adressStreet3) {
        this.adressStreet3 = adressStreet3;
    }

    public String getAdressNumber() {
        return adressNumber;
    }

    public void setAdressNumber(String adressNumber) {
        this.adressNumber = adressNumber;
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

    public String getCodeNaf() {
        return codeNaf;
    }

    public void setCodeNaf(String codeNaf) {
        this.codeNaf = codeNaf;
    }
}
