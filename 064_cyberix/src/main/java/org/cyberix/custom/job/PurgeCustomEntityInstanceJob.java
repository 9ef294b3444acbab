package org.cyberix.custom.job;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldStorageTypeEnum;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;

/**
 * Job that runs PurgeCustomEntityInstanceJobBean: deletes the instances of the given custom entity templates older than a number of months.
 */
@Stateless
public class PurgeCustomEntityInstanceJob extends Job {

    private static final String APPLIES_TO_NAME = "JobInstance_PurgeCustomEntityInstanceJob";

    @Inject
    private PurgeCustomEntityInstanceJobBean purgeCustomEntityInstanceJobBean;

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        purgeCustomEntityInstanceJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate cf0 = new CustomFieldTemplate();
        cf0.setCode("PurgeCustomEntityInstanceJob_cei_cet_code");
        cf0.setAppliesTo(APPLIES_TO_NAME);
        cf0.setActive(true);
        cf0.setDescription("Custom entity template codes");
        cf0.setFieldType(CustomFieldTypeEnum.STRING);
        cf0.setStorageType(CustomFieldStorageTypeEnum.LIST);
        cf0.setValueRequired(false);
        cf0.setGuiPosition("tab:Configuration:0;field:0");
        result.put("PurgeCustomEntityInstanceJob_cei_cet_code", cf0);

        CustomFieldTemplate cf1 = new CustomFieldTemplate();
        cf1.setCode("PurgeCustomEntityInstanceJob_cei_nbMonths");
        cf1.setAppliesTo(APPLIES_TO_NAME);
        cf1.setActive(true);
        cf1.setDescription("Number of months");
        cf1.setFieldType(CustomFieldTypeEnum.LONG);
        cf1.setValueRequired(false);
        cf1.setGuiPosition("tab:Configuration:0;field:1");
        result.put("PurgeCustomEntityInstanceJob_cei_nbMonths", cf1);

        return result;
    }
}
