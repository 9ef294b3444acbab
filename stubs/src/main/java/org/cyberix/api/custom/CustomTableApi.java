// Stand-in for the billing platform's CustomTableApi (create and update records of custom tables): only the members this project uses.
package org.cyberix.api.custom;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.custom.CustomTableDataDto;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.service.custom.CustomTableService;

@Stateless
public class CustomTableApi extends BaseApi {

    @Inject
    private CustomTableService customTableService;

    /** Inserts the records (after removing all the table's records when overwrite is set); each record gets its new id. */
    public void create(CustomTableDataDto dto) throws BusinessException {
        String table = dto.getCustomTableCode();
        if (Boolean.TRUE.equals(dto.getOverwrite())) {
            customTableService.getEntityManager().createNativeQuery("delete from " + tableName(table)).executeUpdate();
        }
        for (CustomTableRecordDto record : dto.getValues()) {
            Map<String, Object> values = new LinkedHashMap<>(record.getValues());
            Long id = customTableService.create(table, values);
            record.getValues().put("id", id);
        }
    }

    /** Updates the records, each found by the id among its values. */
    public void update(CustomTableDataDto dto) throws BusinessException {
        for (CustomTableRecordDto record : dto.getValues()) {
            customTableService.update(dto.getCustomTableCode(), record.getValues());
        }
    }

    /** The records of the table matching the filters of the paging (all when none), each with its id. */
    public org.cyberix.api.dto.custom.CustomTableDataResponseDto list(String customTableCode, org.cyberix.api.dto.response.PagingAndFiltering pagingAndFiltering) {
        java.util.Map<String, Object> filters = pagingAndFiltering != null && pagingAndFiltering.getFilters() != null ? pagingAndFiltering.getFilters() : new java.util.HashMap<>();
        org.cyberix.api.dto.custom.CustomTableDataResponseDto response = new org.cyberix.api.dto.custom.CustomTableDataResponseDto();
        response.getCustomTableData().setCustomTableCode(customTableCode);
        for (Map<String, Object> row : customTableService.list(customTableCode, new org.cyberix.admin.util.pagination.PaginationConfiguration(filters))) {
            CustomTableRecordDto record = new CustomTableRecordDto();
            record.setTableName(customTableCode);
            record.getValues().putAll(row);
            Object id = row.get("id");
            record.setId(id instanceof Number ? ((Number) id).longValue() : null);
            response.getCustomTableData().getValues().add(record);
        }
        return response;
    }

    /** Inserts the record; it gets its new id. */
    public void create(org.cyberix.api.dto.custom.UnitaryCustomTableDataDto dto) throws BusinessException {
        CustomTableRecordDto record = dto.getValue();
        Long id = customTableService.create(dto.getCustomTableCode(), new LinkedHashMap<>(record.getValues()));
        record.setId(id);
        record.getValues().put("id", id);
    }

    /** Updates the record found by its id (the record's, or the one among its values). */
    public void update(org.cyberix.api.dto.custom.UnitaryCustomTableDataDto dto) throws BusinessException {
        CustomTableRecordDto record = dto.getValue();
        Map<String, Object> values = new LinkedHashMap<>(record.getValues());
        if (record.getId() != null) {
            values.put("id", record.getId());
        }
        customTableService.update(dto.getCustomTableCode(), values);
    }

    private static String tableName(String code) {
        if (code == null || !code.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new BusinessException("Invalid custom table code " + code);
        }
        return code.toLowerCase();
    }
}
