/*
 * Matches ReportRequestDTO except that sales entries use the V2 request type; its toCustomEntity
 * builds the same SLM_FILE custom entity carrying a file name and status.
 */
package org.cyberix.dto.terminalreport;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.api.dto.CustomEntityInstanceDto;
import org.cyberix.api.dto.CustomFieldDto;
import org.cyberix.api.dto.CustomFieldsDto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ReportRequestDTO_V2 {
    private String salesOrg;
    private String month;
    private String customerId;
    /**
     * Sales lines for the report month; the custom entity built below ignores them.
     */
    private List<ReportSalesRequestDTO_V2> sales;

    /**
     * Uses only its arguments, so the customerId field can differ from the entity code it returns.
     */
    public CustomEntityInstanceDto toCustomEntity(String customerId, String filename, String status){
        CustomEntityInstanceDto ceiDto = new CustomEntityInstanceDto();
        ceiDto.setCode(customerId);
        ceiDto.setCetCode("SLM_FILE");

        // Two string fields in fixed order, FILENAME then STATUS, each holding its argument as
        // passed, even null.
        List<CustomFieldDto> customField = new ArrayList<>();
        CustomFieldDto customEntityFilename = new CustomFieldDto();
        customEntityFilename.setCode("FILENAME");
        customEntityFilename.setStringValue(filename);
        customField.add(customEntityFilename);

        CustomFieldDto customEntityStatus = new CustomFieldDto();
        customEntityStatus.setCode("STATUS");
        customEntityStatus.setStringValue(status);
        customField.add(customEntityStatus);

        // The entity receives its fields through this container rather than the bare list.
        CustomFieldsDto customFieldsDto = new CustomFieldsDto();
        customFieldsDto.setCustomField(customField);
        ceiDto.setCustomFields(customFieldsDto);

        return ceiDto;
    }
}
