package org.cyberix.job.ekko;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;

/**
 * Job that runs EkkoRatedTransactionsJobBean: aggregates the open EKKO subscription wallet
 * operations into one rated transaction per user account.
 */
@Stateless
public class EkkoRatedTransactionsJob extends Job {

    @Inject
    private EkkoRatedTransactionsJobBean ekkoRatedTransactionsJobBean;

    @Override
    protected void execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        // The bean does all the work. This class only supplies the entry point and reports the job
        // under the RATING category.
        ekkoRatedTransactionsJobBean.execute(result, jobInstance);
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.RATING;
    }
}
