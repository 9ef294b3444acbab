/*
 * Lombok @Data generates accessors, equals, hashCode and toString for a header record that holds
 * every value, dates and rates included, as a String.
 */
package org.cyberix.model;

import java.util.List;

import lombok.Data;

@Data
public class RapportCompatable {
    private String companyCode;
    private String documentType;
    private String documentDate;
    private String documentPostingDate;
    private String invoiceSales;
    private String currencyKey;
    private String documentHeaderText;
    private String fiscalPeriod;
    private String currRate;
    private String transRate;

    /**
     * Line items of this header; the field stays null until set.
     */
    private List<RapportCompatableDetail> detailList;

}
