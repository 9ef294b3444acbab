/*
 * Registers the revenue-recognition export as a REPORTING_QUERY job. execute delegates to
 * ExportRecognizeRevenueJobBean. getCustomFields declares the two optional configuration fields, a
 * date and a seller code, whose codes match the constants that the bean reads through
 * getParamOrCFValue.
 */
package org.cyberix.admin.job.exportrecognizerevenue;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

@Stateless
public class ExportRecognizeRevenueJob extends Job {

    @Inject
    private ExportRecognizeRevenueJobBean exportRecognizeRevenueJobBean;

    @Override
    @TransactionAttribute(value = TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        exportRecognizeRevenueJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.REPORTING_QUERY;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // Each map key repeats the template's code, and both equal the constant strings in
        // ExportRecognizeRevenueJobBean.
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        // The date is optional because the bean falls back to the current date when it is empty.
        CustomFieldTemplate lastTransactionDate = new CustomFieldTemplate();
        lastTransactionDate.setCode("ExportRecognizeRevenueJob_lastTransactionDate");
        lastTransactionDate.setAppliesTo("JobInstance_ExportRecognizeRevenueJob");
        lastTransactionDate.setActive(true);
        // Descriptions come from resourceMessages keys rather than literal text.
        lastTransactionDate.setDescription(resourceMessages.getString("entity.measuredvalue.date"));
        lastTransactionDate.setFieldType(CustomFieldTypeEnum.DATE);
        lastTransactionDate.setValueRequired(false);
        lastTransactionDate.setGuiPosition("tab:Configuration:0;field:0");
        result.put("ExportRecognizeRevenueJob_lastTransactionDate", lastTransactionDate);

        // The seller is marked not required, but the bean throws BusinessException when no seller
        // matches the code, so a run needs a valid value in practice.
        CustomFieldTemplate seller = new CustomFieldTemplate();
        seller.setCode("ExportRecognizeRevenueJob_seller");
        seller.setAppliesTo("JobInstance_ExportRecognizeRevenueJob");
        seller.setActive(true);
        seller.setDescription(resourceMessages.getString("levelEnum.seller"));
        seller.setFieldType(CustomFieldTypeEnum.STRING);
        seller.setValueRequired(false);
        // field:1 follows the date's field:0 on the same Configuration tab.
        seller.setGuiPosition("tab:Configuration:0;field:1");
        result.put("ExportRecognizeRevenueJob_seller", seller);

        return result;
    }
}
