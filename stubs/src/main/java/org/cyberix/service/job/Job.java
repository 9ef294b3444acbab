// Stand-in for the billing platform's Job base class: the job runner calls execute with a JobInstance and a JobExecutionResultImpl.
package org.cyberix.service.job;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The parts hold jobs of two platform generations: execute returns void in most, JobExecutionResultImpl in
 * the others. This stand-in takes the form most jobs use (void); the runner reads the result it passed in.
 */
public abstract class Job {

    public static final String CFT_PREFIX = "JobInstance";

    protected Logger log = LoggerFactory.getLogger(getClass());

    @Inject
    protected CustomFieldInstanceService customFieldInstanceService;

    @Inject
    protected JobExecutionService jobExecutionService;

    /** Labels of the job's custom fields. */
    protected org.cyberix.util.ResourceBundle resourceMessages = new org.cyberix.util.ResourceBundle();

    /** The application's provider (the newer platform generation's jobs read it from here). */
    @Inject
    @org.cyberix.util.ApplicationProvider
    protected org.cyberix.model.crm.Provider appProvider;

    /**
     * Runs the job: the platform's entry point, used by the start's job runner. It runs outside any transaction
     * (the job's beans open their own); a failure of the whole run is counted as an error in the result.
     */
    @javax.ejb.TransactionAttribute(javax.ejb.TransactionAttributeType.NOT_SUPPORTED)
    public JobExecutionResultImpl execute(JobInstance jobInstance) throws BusinessException {
        JobExecutionResultImpl result = new JobExecutionResultImpl(jobInstance);
        try {
            execute(result, jobInstance);
        } catch (RuntimeException e) {
            log.error("Job {} failed", jobInstance.getCode(), e);
            result.registerError(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        result.setEndDate(new java.util.Date());
        return result;
    }

    protected abstract void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException;

    public abstract JobCategoryEnum getJobCategory();

    public Map<String, CustomFieldTemplate> getCustomFields() {
        return new HashMap<>();
    }

    /** A run-time parameter value if given, else the job instance's custom-field value. */
    public Object getParamOrCFValue(JobInstance jobInstance, String cfCode) {
        return JobExecutionService.paramOrCFValue(jobInstance, cfCode, null);
    }

    public Object getParamOrCFValue(JobInstance jobInstance, String cfCode, Object defaultValue) {
        return JobExecutionService.paramOrCFValue(jobInstance, cfCode, defaultValue);
    }
}
