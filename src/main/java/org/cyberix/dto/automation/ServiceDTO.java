/*
 * Service line with chained Lombok setters. Quantity and price are boxed types, so they stay null
 * when absent.
 */
package org.cyberix.dto.automation;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ServiceDTO {

    private String commandPost;
    /**
     * Jackson maps this field to the JSON key HWCode instead of hwCode.
     */
    @JsonProperty("HWCode")
    private String hwCode;
    private String product;
    private Integer quantity;
    private Double price;
    private String refuseStatus;

}
