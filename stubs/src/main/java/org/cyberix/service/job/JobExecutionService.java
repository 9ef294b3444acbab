// Stand-in for the billing platform's JobExecutionService: only the members this project uses.
package org.cyberix.service.job;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;

@Stateless
public class JobExecutionService {

    public static final int CHECK_IS_JOB_RUNNING_EVERY_NR = 30;

    public static final int CHECK_IS_JOB_RUNNING_EVERY_NR_FAST = 10;

    public EntityManager getEntityManager() {
        return Jpa.entityManager();
    }

    /** Jobs run in this process until they end: one that has started is running here. */
    public boolean isJobRunningOnThis(Long jobInstanceId) {
        // Always true with the id ignored, unlike the platform, which checks that the job runs
        // here.
        return true;
    }

    public boolean isJobRunningOnThis(JobInstance jobInstance) {
        return true;
    }

    public JobExecutionResultImpl executeJob(JobInstance jobInstance, java.util.Map<String, Object> params) {
        return JobRunner.run(jobInstance, params);
    }

    static Object paramOrCFValue(JobInstance jobInstance, String cfCode, Object defaultValue) {
        if (jobInstance == null) {
            return defaultValue;
        }
        Object value = jobInstance.getRunTimeValues() != null ? jobInstance.getRunTimeValues().get(cfCode) : null;
        if (value == null) {
            value = jobInstance.getCfValue(cfCode);
        }
        return value != null ? value : defaultValue;
    }
}
