/*
 * Registers a utility job whose run is delegated entirely to PurgeCustomEntityInstanceJobBean with
 * the result and the job instance. The job also declares two optional configuration fields on the
 * Configuration tab: a list of custom entity template codes and a number of months.
 */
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

    /**
     * Both fields use this appliesTo value, which ties them to instances of this job.
     */
    private static final String APPLIES_TO_NAME = "JobInstance_PurgeCustomEntityInstanceJob";

    @Inject
    private PurgeCustomEntityInstanceJobBean purgeCustomEntityInstanceJobBean;

    /**
     * NEVER: no transaction is opened here, and a caller with an open one is refused; the bean
     * gets the job instance and its settings.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        purgeCustomEntityInstanceJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }

    /**
     * Builds a new map on each call, keyed by the field codes.
     */
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate ceiCetCodeCF = new CustomFieldTemplate();
        ceiCetCodeCF.setCode("PurgeCustomEntityInstanceJob_cei_cet_code");
        ceiCetCodeCF.setAppliesTo(APPLIES_TO_NAME);
        ceiCetCodeCF.setActive(true);
        ceiCetCodeCF.setDescription("Custom entity template codes");
        ceiCetCodeCF.setFieldType(CustomFieldTypeEnum.STRING);
        // STRING with LIST storage lets the field hold several template codes.
        ceiCetCodeCF.setStorageType(CustomFieldStorageTypeEnum.LIST);
        ceiCetCodeCF.setValueRequired(false);
        // Position 0 and position 1 on the same tab fix the order in which the two fields are
        // shown.
        ceiCetCodeCF.setGuiPosition("tab:Configuration:0;field:0");
        result.put("PurgeCustomEntityInstanceJob_cei_cet_code", ceiCetCodeCF);

        CustomFieldTemplate ceiNbMonthsCF = new CustomFieldTemplate();
        ceiNbMonthsCF.setCode("PurgeCustomEntityInstanceJob_cei_nbMonths");
        ceiNbMonthsCF.setAppliesTo(APPLIES_TO_NAME);
        ceiNbMonthsCF.setActive(true);
        ceiNbMonthsCF.setDescription("Number of months");
        // A single whole number, not a list, and not required.
        ceiNbMonthsCF.setFieldType(CustomFieldTypeEnum.LONG);
        ceiNbMonthsCF.setValueRequired(false);
        ceiNbMonthsCF.setGuiPosition("tab:Configuration:0;field:1");
        result.put("PurgeCustomEntityInstanceJob_cei_nbMonths", ceiNbMonthsCF);

        return result;
    }
}
