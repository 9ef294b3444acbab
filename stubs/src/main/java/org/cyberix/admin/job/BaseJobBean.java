// Stand-in for the billing platform's BaseJobBean (common members of job beans).
package org.cyberix.admin.job;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.job.Job;
import org.cyberix.service.job.JobExecutionService;
import org.cyberix.start.Jpa;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseJobBean {

    protected Logger log = LoggerFactory.getLogger(getClass());

    @Inject
    protected CustomFieldInstanceService customFieldInstanceService;

    @Inject
    protected JobExecutionService jobExecutionService;

    @Inject
    protected ParamBeanFactory paramBeanFactory;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    public EntityManager getEntityManager() {
        return Jpa.entityManager();
    }

    /** The entry point a job calls on its bean: the beans run this way override it. */
    public void execute(org.cyberix.model.jobs.JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not run through execute(result, jobInstance)");
    }

    protected Object getParamOrCFValue(JobInstance jobInstance, String cfCode) {
        return getParamOrCFValue(jobInstance, cfCode, null);
    }

    protected Object getParamOrCFValue(JobInstance jobInstance, String cfCode, Object defaultValue) {
        if (jobInstance == null) {
            return defaultValue;
        }
        Object value = jobInstance.getRunTimeValues() != null ? jobInstance.getRunTimeValues().get(cfCode) : null;
        if (value == null) {
            value = jobInstance.getCfValue(cfCode);
        }
        return value != null ? value : defaultValue;
    }

    protected static String cftPrefix() {
        return Job.CFT_PREFIX;
    }
}
