// Stand-in for the billing platform's CustomFieldInstanceService (reads and writes an entity's custom-field values): only the members this project uses.
package org.cyberix.service.crm.impl;

import java.util.Date;

import javax.ejb.Stateless;

import org.cyberix.model.DatePeriod;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.service.base.BaseService;

@Stateless
public class CustomFieldInstanceService extends BaseService {

    public Object getCFValue(ICustomFieldEntity entity, String cfCode) {
        return entity == null ? null : entity.getCfValue(cfCode);
    }

    public Object getCFValue(ICustomFieldEntity entity, String cfCode, Date date) {
        return entity == null ? null : entity.getCfValue(cfCode, date);
    }

    public void setCFValue(ICustomFieldEntity entity, String cfCode, Object value) {
        entity.setCfValue(cfCode, value);
    }

    public void setCFValue(ICustomFieldEntity entity, String cfCode, Object value, Date valueDate) {
        entity.setCfValue(cfCode, new DatePeriod(valueDate, null), 0, value);
    }

    public void setCFValue(ICustomFieldEntity entity, String cfCode, Object value, Date valueDateFrom, Date valueDateTo, Integer valuePriority) {
        entity.setCfValue(cfCode, new DatePeriod(valueDateFrom, valueDateTo), valuePriority, value);
    }

    public void removeCFValue(ICustomFieldEntity entity, String cfCode) {
        entity.removeCfValue(cfCode);
    }
}
