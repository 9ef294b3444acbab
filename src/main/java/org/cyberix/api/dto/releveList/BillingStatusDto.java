/*
 * Holds a status string paired with a number string, both set only by the constructor and exposed
 * only through getters.
 */
package org.cyberix.api.dto.releveList;

public class BillingStatusDto {
    private String statutFacture;
    private String numFacture;
    
    public BillingStatusDto(String statutFacture, String numFacture) {
        this.statutFacture = statutFacture;
        this.numFacture = numFacture;
    }

    // Getters
    public String getStatutFacture() {
        return statutFacture;
    }
    public String getNumFacture() {
        return numFacture;
    }
}
