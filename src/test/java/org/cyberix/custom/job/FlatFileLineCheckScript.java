package org.cyberix.custom.job;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.Script;

/**
 * Test flat-file script: rejects a line whose status is KO. The status is the column "status" of a record given as a
 * map (context key "record"), else the second field of a line given as a list (context key "line").
 */
public class FlatFileLineCheckScript extends Script {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        // A map under "record" takes precedence over "line". With neither key present, or a list
        // shorter than two, this line throws instead of passing the line.
        Object status = context.get("record") instanceof Map ? ((Map<?, ?>) context.get("record")).get("status") : ((List<?>) context.get("line")).get(1);
        // Constant-first equals lets a null status through as accepted.
        if ("KO".equals(status)) {
            throw new BusinessException("status KO for " + context.get("fileName"));
        }
    }
}
