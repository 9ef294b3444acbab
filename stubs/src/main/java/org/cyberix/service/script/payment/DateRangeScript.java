// Stand-in for the billing platform's DateRangeScript (a script that computes a due-date range).
package org.cyberix.service.script.payment;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.DateRange;
import org.cyberix.service.script.Script;

public abstract class DateRangeScript extends Script {

    public abstract DateRange computeDateRange(Map<String, Object> methodContext) throws BusinessException;
}
