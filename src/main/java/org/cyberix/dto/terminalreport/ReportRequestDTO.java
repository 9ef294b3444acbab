/*
 * Holds one customer's monthly sales report for a sales organisation and can produce a custom
 * entity instance of template SLM_FILE recording a file name and its status.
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
public class ReportRequestDTO {
    private String salesOrg;
    private String month;
    private String customerId;
    private List<ReportSalesRequestDTO> sales;

    /**
     * Reads none of this object's fields: the customerId argument, not the field, becomes the
     * entity code, and a new instance is built on every call.
     */
    public CustomEntityInstanceDto toCustomEntity(String customerId, String filename, String status){
        CustomEntityInstanceDto ceiDto = new CustomEntityInstanceDto();
        ceiDto.setCode(customerId);
        ceiDto.setCetCode("SLM_FILE");

        // FILENAME then STATUS are added as string fields, holding the arguments exactly as
        // passed, including null.
        List<CustomFieldDto> customField = new ArrayList<>();
        CustomFieldDto customEntityFilename = new CustomFieldDto();
        customEntityFilename.setCode("FILENAME");
        customEntityFilename.setStringValue(filename);
        customField.add(customEntityFilename);

        CustomFieldDto customEntityStatus = new CustomFieldDto();
        customEntityStatus.setCode("STATUS");
        customEntityStatus.setStringValue(status);
        customField.add(customEntityStatus);

        // The field list is wrapped in a CustomFieldsDto because the entity takes its custom
        // fields only through that container.
        CustomFieldsDto customFieldsDto = new CustomFieldsDto();
        customFieldsDto.setCustomField(customField);
        ceiDto.setCustomFields(customFieldsDto);

        return ceiDto;
    }
}
