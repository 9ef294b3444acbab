/*
 * Lombok @Data gives accessors, equals, hashCode and toString to one line item of a header's
 * detailList, with amounts and numbers kept as unparsed Strings.
 */
package org.cyberix.model;

import lombok.Data;

@Data
public class RapportCompatableDetail {
    private String lineNumber;
    private String postingKey;
    private String glAccount;
    private String amountInDocument;
    private String vatCode;
    private String costCenter;
    private String internOrder;
    private String profitCenter;
    private String assignement;
    private String itemText;
    private String customer;
    private String article;
    private String salesOrder;
    private String contractNumber;


}
