/*
 * Drives one workflow instance through the transitions of its generic workflow and records each
 * outcome, both on a per-instance extension entity and in the job result. execute loads or creates
 * that extension, then repeatedly takes the transitions leaving the current status and tries them
 * in priority order. The first transition whose condition holds goes to the workflow service to be
 * executed. The status, message and retry count of that attempt are stored as custom field values
 * on the extension. Status and message are versioned by date period through createOrUpdateCfValue,
 * which finds the latest value by period end and splits its period at the current time. A
 * transition that is allowed to proceed moves the instance to its target status and may write
 * history, and the search then repeats from the new status.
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
	
	public static final String CF_WF_INSTANCE_EXT_MANUAL_TRANSITION = "cf_wf_inst_ext_manual_transition";

	public static final String CF_WF_INSTANCE_EXT_TRANSITION_MESSAGE = "cf_wf_inst_ext_transition_message";

	public static final String CF_WF_INSTANCE_EXT_TRANSITION_STATUS = "cf_wf_inst_ext_transition_status";

	public static final String CF_WF_INST_EXT_RETRY_COUNT = "cf_wf_inst_ext_retry_count";
	
	public static final String CF_WF_INST_EXT_DEMANDE_CMD_SOUS = "cf_wf_inst_ext_demande_cmd_sous";
	
	/**
	 * Far-future end date given to open-ended periods of the versioned custom field values.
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
	 * Runs in a new transaction of its own, suspending any caller's. Every path, including a
	 * caught exception, adds exactly one item to the result as error, warning or correct, and
	 * errors win over warnings.
	 */
	@JpaAmpNewTx
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void execute(JobExecutionResultImpl result, WorkflowInstance workflowInstance,
			GenericWorkflow genericWorkflow) {

		try {
			int nbErros = 0;
			int nbWarnings = 0;

			WorkflowInstanceExt workflowInstanceExt = workflowInstanceExtService
					.findByWorkflowInstance(workflowInstance);

			// On the first run for this instance, the extension is created and persisted so the
			// custom fields below have a holder. Its code joins instance id and entity code, so id
			// 42 with entity ABC gives 42_ABC.
			if (workflowInstanceExt == null) {
				// create workflowInstanceExt
				workflowInstanceExt = new WorkflowInstanceExt(workflowInstance);

				workflowInstanceExt.setCode(workflowInstance.getId() + "_" + workflowInstance.getEntityInstanceCode());
				workflowInstanceExtService.create(workflowInstanceExt);

			}

			List<GWFTransition> transitions = genericWorkflow.getTransitions();

			int nbMatchedTransition = 0;
			WFStatus currentStatus;
			WFStatus previousStatus;

			// Each pass looks only at transitions leaving the current status. The loop repeats
			// only when a transition was applied and changed the status code, so a transition
			// whose target code equals its source code ends the loop.
			do {
				nbMatchedTransition = 0;
				currentStatus = workflowInstance.getCurrentStatus();
				// Both start out equal, so a pass that matches nothing, or that breaks on KO or
				// RETRY, leaves them equal and ends the loop.
				previousStatus = workflowInstance.getCurrentStatus();
				WFStatus currentStatusBis = currentStatus;

				// Status codes are compared ignoring case, and the collected list is in ascending
				// priority, so the lowest priority number is tried first.
				List<GWFTransition> targetCurrentItTransitions = transitions.parallelStream()
						.filter(tr -> tr.getFromStatus().equalsIgnoreCase(currentStatusBis.getCode()))
						.sorted(Comparator.comparingInt(GWFTransition::getPriority)).collect(Collectors.toList());

				if (CollectionUtils.isNotEmpty(targetCurrentItTransitions)) {
					for (GWFTransition currentTransition : targetCurrentItTransitions) {

						// A blank condition always matches. Otherwise the expression is evaluated
						// with the extension bound as entity.
						if (matchExpression(currentTransition.getConditionEl(), workflowInstanceExt)) {

							nbMatchedTransition++;

							// execute the transition
							CustomGenericWorkflowServiceV3.TransitionExecution transitionResult = customGenericWorkflowServiceV3
									.executeTransition(genericWorkflow, currentTransition, workflowInstanceExt);

							TransitionExecutionStatus transitionStatus = transitionResult.getStatus();

							String transitionStatusAsString = transitionStatus.toString().toUpperCase();
							String transitionMessage = transitionResult.getMessage();

							// The transition context may carry this value. It is copied onto the
							// extension only when present, so a missing entry keeps whatever was
							// stored before.
							if(transitionResult.getTransitionContext().get("cf_wf_inst_ext_demande_cmd_sous")!=null) {
								workflowInstanceExt.setCfValue(CF_WF_INST_EXT_DEMANDE_CMD_SOUS,transitionResult.getTransitionContext().get("cf_wf_inst_ext_demande_cmd_sous"));
							}
							// Status and message are versioned by period rather than overwritten,
							// while the retry count below is set directly as a Long.
							createOrUpdateCfValue(workflowInstanceExt, CF_WF_INSTANCE_EXT_TRANSITION_STATUS,
									transitionStatusAsString);
							createOrUpdateCfValue(workflowInstanceExt, CF_WF_INSTANCE_EXT_TRANSITION_MESSAGE,
									transitionMessage);

							workflowInstanceExt.setCfValue(CF_WF_INST_EXT_RETRY_COUNT, Long.valueOf(transitionResult.getRetryCount()));

							// Persisted before the status checks, so the recorded outcome is kept
							// even when the loop stops at this transition.
							workflowInstanceExtService.updateNoCheck(workflowInstanceExt);

							// A KO stops the whole run unless the transition allows continuing on
							// error. The instance keeps its status and the item counts as an
							// error.
							if (TransitionExecutionStatus.KO.compareTo(transitionStatus) == 0
									&& !transitionResult.isContinueOnError()) {
								result.addReport("KO for wi entity : " + workflowInstance.getEntityInstanceCode()
										+ " :: " + transitionMessage);
								nbErros++;
								break;
							} else {

								// WARNING, a KO that continues on error and RETRY each add one
								// warning line and one warning.
								if (TransitionExecutionStatus.WARNING.compareTo(transitionStatus) == 0
										|| TransitionExecutionStatus.KO.compareTo(transitionStatus) == 0
										|| TransitionExecutionStatus.RETRY.compareTo(transitionStatus) == 0) {
									result.addReport("warning for wi entity : "
											+ workflowInstance.getEntityInstanceCode() + " :: " + transitionMessage);
									nbWarnings++;
								}
								// A RETRY without continue-on-error leaves the instance in its
								// current status and ends the search.
								if (TransitionExecutionStatus.RETRY.compareTo(transitionStatus) == 0
										&& !transitionResult.isContinueOnError()) {
									break;
								}
								if (TransitionExecutionStatus.KO.compareTo(transitionStatus) == 0
										&& !transitionResult.isContinueOnError()) {
									continue;
								}

							}

							// From here the transition is applied, which also happens after a
							// tolerated KO or RETRY.
							workflowInstanceExt.setCfValue(CF_WF_INSTANCE_EXT_MANUAL_TRANSITION, EMPTY_STRING);
							workflowInstanceExtService.updateNoCheck(workflowInstanceExt);

							// change status of WI
							previousStatus = currentStatus;
							WFStatus toStatus = wfStatusService.findByCodeAndGWF(currentTransition.getToStatus(),
									genericWorkflow);
							currentStatus = toStatus;
							// The instance is reloaded by id before its status is set. The
							// reloaded entity replaces the local reference, so the history entry
							// and later passes use it.
							workflowInstance = workflowInstanceService.findById(workflowInstance.getId(), true);
							workflowInstance.setCurrentStatus(currentStatus);
							workflowInstanceService.updateNoCheck(workflowInstance);

							// History is written only when the workflow enables it, with the
							// source and target codes and the transition description as its name.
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
							// Only the first matching transition is applied per pass; the next
							// pass starts again from the new status.
							break;
						}
					}
				}

			} while (nbMatchedTransition != 0 && currentStatus.getCode().compareTo(previousStatus.getCode()) != 0);

			if (nbErros > 0) {
				result.addNbItemsProcessedWithError(1L);
				return;
			}
			if (nbWarnings > 0) {
				result.addNbItemsProcessedWithWarning(1L);
				return;
			}

			result.addNbItemsCorrectlyProcessed(1L);

		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			result.addNbItemsProcessedWithError(1L);
			result.addReport(e.getLocalizedMessage());
		}

	}

	/**
	 * With no prior value, or a prior one holding null, the new value opens a period from now to
	 * the far-future end at priority 0. Otherwise the latest value is split at the current time.
	 */
	private void createOrUpdateCfValue(WorkflowInstanceExt workflowInstanceExt, String codeCfValue,
			Object newCfValue) {

		CustomFieldValue customFieldValue = getLastCfValue(workflowInstanceExt, codeCfValue);
		if (customFieldValue == null || customFieldValue.getValue() == null) {

			createCfValue(workflowInstanceExt, codeCfValue, newCfValue);

		} else {
			updateCfValue(workflowInstanceExt, codeCfValue, newCfValue, customFieldValue);
		}

	}

	private void createCfValue(WorkflowInstanceExt workflowInstanceExt, String codeCfValue, Object newCfValue) {
		DatePeriod period = new DatePeriod(new Date(), getEndDatePeriode());
		workflowInstanceExt.setCfValue(codeCfValue, period, 0, newCfValue);
	}

	/**
	 * Suppose the old value spans S to E and now is T. It is removed by S and E and re-added for S
	 * to T, and the new value gets T+1s to the far-future end. Both keep the old priority, since
	 * the postfix increment passes the old number.
	 */
	private void updateCfValue(WorkflowInstanceExt workflowInstanceExt, String codeCfValue, Object newCfValue,
			CustomFieldValue oldValue) {
		int oldPriority = oldValue.getPriority();
		DatePeriod oldPeriodToRemove = oldValue.getPeriod();
		
		Date fromOldPeriodToRemove = oldPeriodToRemove.getFrom();
		Date toOldPeriodToRemove = oldPeriodToRemove.getTo();
		
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		DatePeriod oldPeriod = new DatePeriod(fromOldPeriodToRemove, c.getTime());
		// The one-second gap keeps the two periods from sharing the instant T.
		c.add(Calendar.SECOND, 1);
		Date newStart = c.getTime();
		DatePeriod newPeriod = new DatePeriod(newStart, getEndDatePeriode());
		workflowInstanceExt.removeCfValue(codeCfValue, fromOldPeriodToRemove, toOldPeriodToRemove);
		workflowInstanceExt.setCfValue(codeCfValue, oldPeriod, oldPriority, oldValue.getValue());
		workflowInstanceExt.setCfValue(codeCfValue, newPeriod, oldPriority++, newCfValue);
	}
	
	/**
	 * Uses the period end, falling back to its start when there is no end; no period gives null.
	 */
	private static Date getEndPeriode(DatePeriod period) {
		if(period != null && period.getTo() != null) {
			return period.getTo();
		}
		return period != null ? period.getFrom() : null;
	}

	/**
	 * Picks the value whose period ends last, using the start when the end is missing. Values with
	 * no period or no dates rank lowest through nullsFirst, and null is returned when the code has
	 * no entries.
	 */
	private CustomFieldValue getLastCfValue(WorkflowInstanceExt workflowInstanceExt, String codeCfValue) {
		CustomFieldValue cfValue = null;
		CustomFieldValues customFieldValues = workflowInstanceExt.getCfValuesNullSafe();
		if (MapUtils.isNotEmpty(customFieldValues.getValuesByCode())
				&& customFieldValues.getValuesByCode().containsKey(codeCfValue)) {
			List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
			if (CollectionUtils.isNotEmpty(values)) {
				cfValue = values.stream().max(Comparator.comparing(customFieldValue -> getEndPeriode(customFieldValue.getPeriod()), Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null); 
			}
		}
		return cfValue;
	}

	/**
	 * Orders two values by period end: two ends compare as dates, and a missing end or missing
	 * period sorts before a present one. Two missing give 0, so cf1 with no end against cf2 ending
	 * at any date gives -1.
	 */
	public static int compareTo(CustomFieldValue cf1, CustomFieldValue cf2) {
		DatePeriod periodCf1 = cf1.getPeriod();
		DatePeriod periodCf2 = cf2.getPeriod();
		if (periodCf1 != null && periodCf2 != null) {
			Date toCf1 = periodCf1.getTo();
			Date toCf2 = periodCf2.getTo();
			if (toCf1 != null && toCf2 != null) {
				return toCf1.compareTo(toCf2);
			}
			if (toCf1 == null && toCf2 == null) {
				return 0;
			}
			if (toCf1 != null && toCf2 == null) {
				return 1;
			}
			if (toCf1 == null && toCf2 != null) {
				return -1;
			}
		}
		if (periodCf1 == null && periodCf2 == null) {
			return 0;
		}
		if (periodCf1 != null && periodCf2 == null) {
			return 1;
		}
		if (periodCf1 == null && periodCf2 != null) {
			return -1;
		}
		return 0;
	}

	/**
	 * Parsed anew on each call, so every caller gets its own Date instance.
	 */
	public static Date getEndDatePeriode() {
		return stringToDate(_9999_12_31_23_59_59, YYYY_MM_DD_HH_MM_SS);
	}

	/**
	 * A new formatter per call keeps SimpleDateFormat, which is not thread-safe, out of shared
	 * state. The ParsePosition overload returns null on unparsable input instead of throwing.
	 */
	public static Date stringToDate(String date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.parse(date, new ParsePosition(0));
	}
	
	/**
	 * Treats a blank expression as true, so transitions without a condition always match. Errors
	 * raised by the evaluation propagate to execute's catch.
	 */
	private boolean matchExpression(String expression, Object object) throws BusinessException {

		if (StringUtils.isBlank(expression)) {
			return true;
		}

		Map<Object, Object> userMap = new HashMap<Object, Object>();
		if (expression.indexOf("entity") >= 0) {
			userMap.put("entity", object);
		}

		// The object is passed directly as the variable named entity, and the boolean result of
		// the expression is returned.
		return ValueExpressionWrapper.evaluateToBooleanOneVariable(expression, "entity", object);
	}

}
