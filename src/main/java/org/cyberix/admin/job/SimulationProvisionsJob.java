/*
 * Registers the simulation provisions job in the INVOICING category; each run is passed unchanged
 * to SimulationProvisionsJobBean with the job result and instance, and getCustomFields declares
 * two optional LONG settings, nbRuns and waitingMillis.
 */
package org.cyberix.admin.job;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;

/**
 * Job that runs SimulationProvisionsJobBean: turns the simulated wallet operations into simulated provisions.
 */
@Stateless
public class SimulationProvisionsJob extends Job {

    private static final String APPLIES_TO_NAME = "JobInstance_SimulationProvisionsJob";

    @Inject
    private SimulationProvisionsJobBean simulationProvisionsJobBean;

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        simulationProvisionsJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.INVOICING;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        // Keys equal the field codes, so both must change together; the HashMap has no order, so
        // the Configuration tab order comes from the guiPosition strings field:0 and field:1.
        Map<String, CustomFieldTemplate> result = new HashMap<>();

        CustomFieldTemplate nbRunsCF = new CustomFieldTemplate();
        nbRunsCF.setCode("nbRuns");
        nbRunsCF.setAppliesTo(APPLIES_TO_NAME);
        nbRunsCF.setActive(true);
        nbRunsCF.setDescription(resourceMessages.getString("jobExecution.nbRuns"));
        nbRunsCF.setFieldType(CustomFieldTypeEnum.LONG);
        // The LONG defaults are stored as text, -1 for nbRuns and 0 for waitingMillis, and neither
        // field is required.
        nbRunsCF.setDefaultValue("-1");
        nbRunsCF.setValueRequired(false);
        nbRunsCF.setGuiPosition("tab:Configuration:0;field:0");
        result.put("nbRuns", nbRunsCF);

        CustomFieldTemplate waitingMillisCF = new CustomFieldTemplate();
        waitingMillisCF.setCode("waitingMillis");
        waitingMillisCF.setAppliesTo(APPLIES_TO_NAME);
        waitingMillisCF.setActive(true);
        waitingMillisCF.setDescription(resourceMessages.getString("jobExecution.waitingMillis"));
        waitingMillisCF.setFieldType(CustomFieldTypeEnum.LONG);
        waitingMillisCF.setDefaultValue("0");
        waitingMillisCF.setValueRequired(false);
        waitingMillisCF.setGuiPosition("tab:Configuration:0;field:1");
        result.put("waitingMillis", waitingMillisCF);

        return result;
    }
}
