/*
 * Batch job that selects the instances of one generic workflow through the workflow's filter and
 * processes them in lots through CustomGenericWorkflowAsyncV3. It reads nbRuns, waitingMillis and
 * the workflow reference from the job parameters or custom fields. It exits quietly for an
 * inactive workflow and fails when the workflow has no filter. Lots are launched one after another
 * with a pause between them, then every returned future is awaited. Failures are logged and
 * registered on the shared job result.
 */
package org.cyberix.workflow.v3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.filter.Filter;
import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.filter.FilterService;
import org.cyberix.service.generic.wf.GenericWorkflowService;
import org.slf4j.Logger;

@Stateless
public class CustomGenericWorkflowJobBeanV3 extends BaseJobBean {
    private static final String GWF_JOB_GENERIC_WF = "gwfJob_generic_wf";

    private static final String NO_WORKFLOW_FOUND_WITH_CODE_S = "No Workflow found with code = [%s]";

    private static final String THE_WORKFLOW = "The workflow ";

    private static final String IS_DISABLED_THE_JOB_WILL_EXIT = " is disabled, the job will exit.";

    private static final String FILTER_IS_MANDATORY_FOR_CUSTOM_GENERIC_WORKFLOW_JOB_V3 = "Filter is mandatory for Custom Generic Workflow Job V3";
    @Inject
    private Logger log;

    @Inject
    private GenericWorkflowService genericWorkflowService;

    @Inject
    private CustomGenericWorkflowAsyncV3 customGenericWorkflowAsyncV3;

    @Inject
    private FilterService filterService;

    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    /**
     * NEVER requires the caller to have no active transaction; the work in each lot runs through
     * the async bean.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        try {
            // A value of -1 falls back to the processor count, for example 8 on an eight-core
            // machine, before being passed with the instance list to SubListCreator.
            Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", -1L);
            if (nbRuns == -1) {
                nbRuns = (long) Runtime.getRuntime().availableProcessors();
            }

            Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", 0L);
            String genericWfCode = null;
            try {
                // Any exception while reading or casting the workflow reference is rethrown as a
                // BusinessException, which the outer catch registers as a job error.
                genericWfCode = ((EntityReferenceWrapper) this.getParamOrCFValue(jobInstance, GWF_JOB_GENERIC_WF)).getCode();
            } catch (Exception e) {
                throw new BusinessException(e.getLocalizedMessage(), e);
            }
            GenericWorkflow genericWf = genericWorkflowService.findByCode(genericWfCode);
            if (genericWf == null) {
                throw new BusinessException(String.format(NO_WORKFLOW_FOUND_WITH_CODE_S, genericWfCode));
            }
            // An inactive workflow ends the job with nothing registered and no item counts set.
            if (!genericWf.isActive()) {
                log.debug(THE_WORKFLOW + genericWfCode + IS_DISABLED_THE_JOB_WILL_EXIT);
                return;
            }
            Filter wfFilter = genericWf.getFilter();
            Filter filter = null;
            if (wfFilter == null) {
                throw new BusinessException(FILTER_IS_MANDATORY_FOR_CUSTOM_GENERIC_WORKFLOW_JOB_V3);
            } else {
                // The filter is reloaded by id instead of using the instance reached through the
                // workflow.
                filter = filterService.findById(wfFilter.getId());
            }
            List<WorkflowInstance> wfInstances = filterService.filteredListAsObjects(filter);
            if (CollectionUtils.isNotEmpty(wfInstances)) {
                // The total is set here, and each instance later adds one processed count to the
                // same result from its lot.
                result.setNbItemsToProcess(wfInstances.size());
                SubListCreator subListCreator = new SubListCreator(wfInstances, nbRuns.intValue());
                List<List<WorkflowInstance>> wfInstancesLots = new ArrayList<>();

                while (subListCreator.isHasNext()) {
                    wfInstancesLots.add(subListCreator.getNextWorkSet());
                }
                List<Future<String>> futures = new ArrayList<>();
                // The current user is unwrapped once and the same object is handed to every lot.
                CyberixUser lastCurrentUser = currentUser.unProxy();
                for (List<WorkflowInstance> lot : wfInstancesLots) {
                    futures.add(customGenericWorkflowAsyncV3.launchAndForget(lot, genericWf, result, lastCurrentUser));
                    // Pauses between launches only while more lots remain, that is after every
                    // lot but the last.
                    if (lot != wfInstancesLots.get(wfInstancesLots.size() - 1)) {
                        try {
                            Thread.sleep(waitingMillis);
                        } catch (InterruptedException e) {
                            log.error(e.getLocalizedMessage(), e);
                        }
                    }
                }
                for (Future<String> future : futures) {
                    try {
                        // Futures are awaited in launch order. A failure in one lot is logged and
                        // registered without stopping the wait on the remaining lots.
                        future.get();
                    } catch (Exception e) {
                        log.error(e.getLocalizedMessage(), e);
                        result.registerError(e.getLocalizedMessage());
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            result.registerError(e.getLocalizedMessage());
        }

    }

}
