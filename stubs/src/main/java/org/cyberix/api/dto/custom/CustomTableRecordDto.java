// Stand-in for the billing platform's CustomTableRecordDto (one record of a custom table, by column): only the members this project uses.
package org.cyberix.api.dto.custom;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class CustomTableRecordDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Id of the record in its table; null for a record not stored yet. */
    private Long id;

    private String tableName;
    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public LinkedHashMap<String, Object> getValues() {
        return values;
    }

    public void setValues(LinkedHashMap<String, Object> values) {
        this.values = values;
    }
}
