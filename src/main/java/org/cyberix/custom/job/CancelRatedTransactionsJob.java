/*
 * Declares a mediation-category job whose run is handed entirely to
 * CancelRatedTransactionsJobBean, and defines the two optional custom fields an instance can be
 * configured with. getCustomFields builds a new map on each call, keyed by the same code that is
 * set on each template.
 */
package org.cyberix.custom.job;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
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
public class CancelRatedTransactionsJob extends Job {

    @Inject
    private CancelRatedTransactionsJobBean cancelRatedTransactionsJobBean;

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
       
        // Both templates are tied to this job class through the appliesTo value and sit on the
        // Configuration tab, in field slots 2 and 3.
        Map<String, CustomFieldTemplate> customFieldTemplates = new HashMap<>();
               
        // Free-text field that the bean splits on commas; the empty default means no list until
        // one is configured.
        CustomFieldTemplate ot = new CustomFieldTemplate();
        ot.setCode("ots");
        ot.setAppliesTo("JobInstance_CancelRatedTransactionsJob");
        ot.setActive(true);
        ot.setDescription("Opération(s) de traitement");
        ot.setFieldType(CustomFieldTypeEnum.TEXT_AREA);
        ot.setValueRequired(false);
        ot.setDefaultValue("");
        ot.setGuiPosition("tab:Configuration:0;field:2");
        customFieldTemplates.put("ots", ot);
        
        // Read by the bean only when the text field is blank, to load values from the database for
        // that day.
        CustomFieldTemplate usageDate = new CustomFieldTemplate();
        usageDate.setCode("usageDate");
        usageDate.setAppliesTo("JobInstance_CancelRatedTransactionsJob");
        usageDate.setActive(true);
        usageDate.setDescription("Usage Date");
        usageDate.setFieldType(CustomFieldTypeEnum.DATE);
        usageDate.setValueRequired(false);
        usageDate.setGuiPosition("tab:Configuration:0;field:3");
        customFieldTemplates.put("usageDate", usageDate);
        return customFieldTemplates;
    }
   
    @Override
    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
       cancelRatedTransactionsJobBean.execute(jobExecutionResult, jobInstance);
    }
    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.MEDIATION;
    }
}
