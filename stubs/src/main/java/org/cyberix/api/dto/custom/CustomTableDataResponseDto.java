// Stand-in for the billing platform's CustomTableDataResponseDto (the answer of a custom table listing): only the members this project uses.
package org.cyberix.api.dto.custom;

import java.io.Serializable;

public class CustomTableDataResponseDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private CustomTableDataDto customTableData = new CustomTableDataDto();

    public CustomTableDataDto getCustomTableData() {
        return customTableData;
    }

    public void setCustomTableData(CustomTableDataDto customTableData) {
        this.customTableData = customTableData;
    }
}
