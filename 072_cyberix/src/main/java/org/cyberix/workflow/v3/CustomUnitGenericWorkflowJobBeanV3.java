/*
 * Runs one workflow instance through its generic workflow in a new transaction, applying
 * transitions until none matches or a pass leaves the status unchanged. execute loads the
 * instance's WorkflowInstanceExt, or creates it, and then works in passes. On each pass it tries
 * the transitions leaving the current status in priority order, tests each condition against the
 * ext, and hands the first match to CustomGenericWorkflowServiceV3. The outcome of each executed
 * transition is written to period-based custom fields on the ext through createOrUpdateCfValue,
 * which closes the latest value and opens a new one. The instance then counts once in the job
 * result, as an error, a warning or correctly processed.
 */
package org.cyberix.workflow.v3;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.WorkflowInstanceExt;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.generic.wf.GWFTransition;
import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.model.generic.wf.WFStatus;
import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.model.generic.wf.WorkflowInstanceHistory;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.base.ValueExpressionWrapper;
import org.cyberix.service.generic.wf.WFStatusService;
import org.cyberix.service.generic.wf.WorkflowInstanceHistoryService;
import org.cyberix.service.generic.wf.WorkflowInstanceService;
import org.slf4j.Logger;

@Stateless
public class CustomUnitGenericWorkflowJobBeanV3 {

    private static final String EMPTY_STRING = "";

    /**
     * Custom field codes on WorkflowInstanceExt that hold the state of the last executed
     * transition.
     */
    public static final String CF_WF_INSTANCE_EXT_MANUAL_TRANSITION = "cf_wf_inst_ext_manual_transition";

    public static final String CF_WF_INSTANCE_EXT_TRANSITION_MESSAGE = "cf_wf_inst_ext_transition_message";

    public static final String CF_WF_INSTANCE_EXT_TRANSITION_STATUS = "cf_wf_inst_ext_transition_status";

    public static final String CF_WF_INST_EXT_RETRY_COUNT = "cf_wf_inst_ext_retry_count";

    public static final String CF_WF_INST_EXT_DEMANDE_CMD_SOUS = "cf_wf_inst_ext_demande_cmd_sous";

    /**
     * Far end date given to each newly opened custom field period, so the latest value stays
     * open-ended.
     */
    private static final String _9999_12_31_23_59_59 = "9999-12-31 23:59:59";

    private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd hh:mm:ss";

    @Inject
    private Logger log;

    @Inject
    private WorkflowInstanceExtService workflowInstanceExtService;

    @Inject
    private WorkflowInstanceService workflowInstanceService;

    @EJB
    private CustomGenericWorkflowServiceV3 customGenericWorkflowServiceV3;

    @Inject
    private WFStatusService wfStatusService;

    @Inject
    private WorkflowInstanceHistoryService workflowInstanceHistoryService;

    /**
     * REQUIRES_NEW gives each call its own transaction, so the changes made for one instance
     * commit apart from those of other instances.
     */
    @JpaAmpNewTx
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void execute(JobExecutionResultImpl result, WorkflowInstance workflowInstance, GenericWorkflow genericWorkflow) {
        try {
            int nbErros = 0;
            int nbWarnings = 0;
            // The ext is created on first run with code "<instance id>_<entity instance code>",
            // for example "42_ABC" for id 42 and entity code ABC.
            WorkflowInstanceExt workflowInstanceExt = workflowInstanceExtService.findByWorkflowInstance(workflowInstance);
            if (workflowInstanceExt == null) {
                workflowInstanceExt = new WorkflowInstanceExt(workflowInstance);
                workflowInstanceExt.setCode(workflowInstance.getId() + "_" + workflowInstance.getEntityInstanceCode());
                workflowInstanceExtService.create(workflowInstanceExt);
            }
            List<GWFTransition> transitions = genericWorkflow.getTransitions();
            int nbMatchedTransition = 0;
            WFStatus currentStatus;
            WFStatus previousStatus;
            do {
                nbMatchedTransition = 0;
                currentStatus = workflowInstance.getCurrentStatus();
                // Both start equal on each pass and only a transition that is applied moves
                // currentStatus, so the loop condition can tell whether this pass changed the
                // status.
                previousStatus = workflowInstance.getCurrentStatus();
                // The lambda needs an effectively final copy because currentStatus is reassigned
                // inside the loop.
                WFStatus currentStatusBis = currentStatus;
                // Candidates are the transitions whose from-status matches the current code,
                // ignoring case. They are sorted by ascending priority, so the lowest priority
                // number is tried first; collecting after sorting keeps that order despite the
                // parallel stream.
                List<GWFTransition> targetCurrentItTransitions = transitions.parallelStream()
                    .filter(tr -> tr.getFromStatus().equalsIgnoreCase(currentStatusBis.getCode()))
                    .sorted(Comparator.comparingInt(GWFTransition::getPriority)).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(targetCurrentItTransitions)) {
                    for (GWFTransition currentTransition : targetCurrentItTransitions) {
                        // A blank condition always matches. Only the first matching transition is
                        // applied on each pass, because every path that applies one ends in the
                        // break at the end of this block.
                        if (matchExpression(currentTransition.getConditionEl(), workflowInstanceExt)) {
                            nbMatchedTransition++;
                            CustomGenericWorkflowServiceV3.TransitionExecution transitionResult = customGenericWorkflowServiceV3.executeTransition(genericWorkflow, currentTransition, workflowInstanceExt);
                            TransitionExecutionStatus transitionStatus = transitionResult.getStatus();
                            // Stored in upper case, for example KO, in the transition status
                            // field.
                            String transitionStatusAsString = transitionStatus.toString().toUpperCase();
                            String transitionMessage = transitionResult.getMessage();
                            // The value from the transition context is copied only when present,
                            // so a value stored earlier is kept when the transition does not
                            // supply one.
                            if(transitionResult.getTransitionContext().get(CF_WF_INST_EXT_DEMANDE_CMD_SOUS)!=null){
                                workflowInstanceExt.setCfValue(CF_WF_INST_EXT_DEMANDE_CMD_SOUS,transitionResult.getTransitionContext().get(CF_WF_INST_EXT_DEMANDE_CMD_SOUS));
                            }
                            createOrUpdateCfValue(workflowInstanceExt, CF_WF_INSTANCE_EXT_TRANSITION_STATUS, transitionStatusAsString);
                            createOrUpdateCfValue(workflowInstanceExt, CF_WF_INSTANCE_EXT_TRANSITION_MESSAGE, transitionMessage);
                            workflowInstanceExt.setCfValue(CF_WF_INST_EXT_RETRY_COUNT, (long) transitionResult.getRetryCount());
                            // Persisted before the status is examined, so the status, message and
                            // retry count are recorded even when the pass stops on KO or RETRY.
                            workflowInstanceExtService.updateNoCheck(workflowInstanceExt);
                            // A KO without continueOnError stops the pass with the status
                            // unchanged. The loop condition then sees equal codes and ends, and
                            // the instance is counted as an error.
                            if ((TransitionExecutionStatus.KO.compareTo(transitionStatus) == 0) && !transitionResult.isContinueOnError()) {
                                result.addReport("KO for wi : " + workflowInstance + " :: " + transitionMessage);
                                nbErros++;
                                break;
                            } else if ((TransitionExecutionStatus.RETRY.compareTo(transitionStatus) == 0) && !transitionResult.isContinueOnError()) {
                                break;
                            } else if (TransitionExecutionStatus.WARNING.compareTo(transitionStatus) == 0) {
                                result.addReport("warning for wi : " + workflowInstance + " :: " + transitionMessage);
                                nbWarnings++;
                            } else if (TransitionExecutionStatus.KO.compareTo(transitionStatus) == 0 && !transitionResult.isContinueOnError()) {
                                continue;
                            }
                            // An applied transition clears the manual transition field.
                            workflowInstanceExt.setCfValue(CF_WF_INSTANCE_EXT_MANUAL_TRANSITION, EMPTY_STRING);
                            workflowInstanceExtService.updateNoCheck(workflowInstanceExt);
                            previousStatus = currentStatus;
                            // The target status is looked up by code within this workflow. The
                            // instance is then reloaded by id before the new status is set and
                            // saved, and the reloaded instance supplies the current status on the
                            // next pass.
                            WFStatus toStatus = wfStatusService.findByCodeAndGWF(currentTransition.getToStatus(), genericWorkflow);
                            currentStatus = toStatus;
                            workflowInstance = workflowInstanceService.findById(workflowInstance.getId(), true);
                            workflowInstance.setCurrentStatus(currentStatus);
                            workflowInstanceService.updateNoCheck(workflowInstance);
                            if (genericWorkflow.isEnableHistory()) {
                                WorkflowInstanceHistory wfHistory = new WorkflowInstanceHistory();
                                wfHistory.setActionDate(new Date());
                                wfHistory.setWorkflowInstance(workflowInstance);
                                wfHistory.setFromStatus(currentTransition.getFromStatus());
                                wfHistory.setToStatus(currentTransition.getToStatus());
                                wfHistory.setTransitionName(currentTransition.getDescription());
                                wfHistory.setWorkflowInstance(workflowInstance);
                                workflowInstanceHistoryService.create(wfHistory);
                            }
                            break;
                        }
                    }
                }
            } while (nbMatchedTransition != 0 && currentStatus.getCode().compareTo(previousStatus.getCode()) != 0);
            // Each instance adds exactly one count, with error taking precedence over warning and
            // warning over success.
            if (nbErros > 0) {
                result.addNbItemsProcessedWithError(1);
                return;
            } else if (nbWarnings > 0) {
                result.addNbItemsProcessedWithWarning(1);
                return;
            }
            result.addNbItemsCorrectlyProcessed(1);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            result.addNbItemsProcessedWithError(1);
            result.addReport(e.getLocalizedMessage());
        }

    }

    /**
     * Set the CF value of the given attribute name: create a new value if none exists, otherwise
     * close the period of the last value and add the new value from now on
     *
     * @param codeCfValue The code of the customField
     */
    private void createOrUpdateCfValue(WorkflowInstanceExt workflowInstanceExt, String codeCfValue, Object newCfValue) {
        CustomFieldValue customFieldValue = getLastCfValue(workflowInstanceExt, codeCfValue);
        // A latest entry whose value is null is treated as absent, so a fresh value is created
        // instead of splitting a period.
        if (customFieldValue == null || customFieldValue.getValue() == null) {
            createCfValue(workflowInstanceExt, codeCfValue, newCfValue);
        } else {
            updateCfValue(workflowInstanceExt, codeCfValue, newCfValue, customFieldValue);
        }
    }

    private void createCfValue(WorkflowInstanceExt workflowInstanceExt, String codeCfValue, Object newCfValue) {
        // A new value runs from now to the far end date with priority 0.
        DatePeriod period = new DatePeriod(new Date(), getEndDatePeriode());
        workflowInstanceExt.setCfValue(codeCfValue, period, 0, newCfValue);
    }

    private void updateCfValue(WorkflowInstanceExt workflowInstanceExt, String codeCfValue, Object newCfValue, CustomFieldValue oldValue) {
        int oldPriority = oldValue.getPriority();

        DatePeriod oldPeriodToRemove = oldValue.getPeriod();
        Date fromOldPeriodToRemove = oldPeriodToRemove.getFrom();
        Date toOldPeriodToRemove = oldPeriodToRemove.getTo();

        Calendar c = Calendar.getInstance();

        // Example: if now is T and the old period runs from F to the far end date, the old value
        // becomes F to T and the new value starts at T plus one second. This keeps the two periods
        // from sharing an instant.
        c.setTime(new Date());

        DatePeriod oldPeriod = new DatePeriod(fromOldPeriodToRemove, c.getTime());

        c.add(Calendar.SECOND, 1);

        Date newStart = c.getTime();

        DatePeriod newPeriod = new DatePeriod(newStart, getEndDatePeriode());

        // The old entry is removed by its exact from/to dates before being re-added with the
        // shortened period. Both re-added entries receive the old priority, because the
        // post-increment passes the value before incrementing.
        workflowInstanceExt.removeCfValue(codeCfValue, fromOldPeriodToRemove, toOldPeriodToRemove);
        workflowInstanceExt.setCfValue(codeCfValue, oldPeriod, oldPriority, oldValue.getValue());
        workflowInstanceExt.setCfValue(codeCfValue, newPeriod, oldPriority++, newCfValue);
    }

    /**
     * A null period gives null; a period without an end is ranked by its start date.
     */
    private static Date getEndPeriode(DatePeriod period) {
        if (period == null || period.getTo() == null) {
            return period != null ? period.getFrom() : null;
        } else {
            return period.getTo();
        }
    }

    private CustomFieldValue getLastCfValue(WorkflowInstanceExt workflowInstanceExt, String codeCfValue) {
        CustomFieldValue cfValue = null;
        CustomFieldValues customFieldValues = workflowInstanceExt.getCfValuesNullSafe();
        if (MapUtils.isNotEmpty(customFieldValues.getValuesByCode()) && customFieldValues.getValuesByCode().containsKey(codeCfValue)) {
            List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
            if (CollectionUtils.isNotEmpty(values)) {
                // Picks the value with the latest end date, using the start date for open-ended
                // periods. Null keys sort first, so a value with no period only wins when no value
                // has a dated one.
                cfValue = values.stream().max(Comparator.comparing(customFieldValue -> getEndPeriode(customFieldValue.getPeriod()), Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null);
            }
        }
        return cfValue;
    }

    /**
     * Orders by period end date. A missing period sorts before any present one, and within present
     * periods a missing end date sorts before any set one. For example, a period ending at the far
     * end date ranks above one with no end date.
     */
    public static int compareTo(CustomFieldValue cf1, CustomFieldValue cf2) {
        DatePeriod periodCf1 = cf1.getPeriod();
        DatePeriod periodCf2 = cf2.getPeriod();
        if (periodCf1 != null && periodCf2 != null) {
            Date toCf1 = periodCf1.getTo();
            Date toCf2 = periodCf2.getTo();
            if (toCf1 != null && toCf2 != null) {
                return toCf1.compareTo(toCf2);
            } else if (toCf1 == null && toCf2 == null) {
                return 0;
            } else if (toCf1 != null && toCf2 == null) {
                return 1;
            } else if (toCf1 == null && toCf2 != null) {
                return -1;
            }
        } else {
            if (periodCf1 == null && periodCf2 == null) {
                return 0;
            } else if (periodCf1 != null && periodCf2 == null) {
                return 1;
            } else if (periodCf1 == null && periodCf2 != null) {
                return -1;
            }
        }
        return 0;
    }


    /**
     * Parsed again on every call, so each caller receives its own Date instance.
     */
    public static Date getEndDatePeriode() {
        return stringToDate(_9999_12_31_23_59_59, YYYY_MM_DD_HH_MM_SS);
    }

    public static Date stringToDate(String date, String format) {
        // A new formatter is built per call because SimpleDateFormat instances are not
        // thread-safe. The ParsePosition overload returns null on a parse failure instead of
        // throwing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.parse(date, new ParsePosition(0));

    }

    /**
     * A null or blank expression counts as a match, which makes a transition without a condition
     * unconditional.
     */
    private boolean matchExpression(String expression, Object object) throws BusinessException {
        if (StringUtils.isBlank(expression)) {
            return true;
        }

        Map<Object, Object> userMap = new HashMap<Object, Object>();
        if (expression.indexOf("entity") >= 0) {
            userMap.put("entity", object);
        }
        // The given object is bound to the variable name "entity", so conditions refer to the
        // WorkflowInstanceExt as entity.
        return ValueExpressionWrapper.evaluateToBooleanOneVariable(expression, "entity", object);

    }

}
