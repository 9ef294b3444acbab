/*
 * Drives generic workflows on business entities. executeWorkflow repeatedly takes the transitions
 * leaving the instance's current status in priority order and keeps those whose condition
 * expression matches and that continue the executed branch. It runs each one through
 * executeTransition, which calls the action script via the self-injected proxy so that
 * executeActionScriptInNewTx gets its own transaction. On success it records history if enabled,
 * moves the instance to the target status, and for the WF_Resiliation workflow stamps the order
 * item's custom fields with OK or KO. The entity and instance are reloaded after each step because
 * scripts may change them, and the loop ends at a final status or when no unexecuted next
 * transition remains.
 */
package org.cyberix.workflow;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ReflectionUtils;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.WorkflowedEntity;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.generic.wf.GWFTransition;
import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.model.generic.wf.WFStatus;
import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.model.generic.wf.WorkflowInstanceHistory;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.scripts.ScriptInstance;
import org.cyberix.service.base.BusinessEntityService;
import org.cyberix.service.base.BusinessService;
import org.cyberix.service.generic.wf.CustomWorkflowInstanceService;
import org.cyberix.service.generic.wf.WFStatusService;
import org.cyberix.service.generic.wf.WorkflowInstanceHistoryService;
import org.cyberix.service.order.OrderItemService;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInstanceService;
import org.cyberix.service.script.ScriptInterface;

/**
 * @description : Overload and Override cyberix Generic Workflow Service.
 *
 */
@Stateless
public class CustomGenericWorkflowService extends BusinessService<GenericWorkflow> {

	private static final String EMPTY_STRING = "";
	private static final String CF_ORDERIT_MANUAL_TRANSITION = "cf_orderit_manual_transition";
	private static final String SCRIPT_IS_NULL_ERR_MSG = "Script is null";
	private static final String REASON_ERR_MSG = "\n reason : ";
	private static final String AND_WORKFLOW_INSTANCE_ERR_MSG = " and WorkflowInstance: ";
	private static final String FOR_ERR_MSG = " for ";
	private static final String TO_ERR_MSG = " to: ";
	private static final String FAILED_TO_EXECUTE_TRANSITION_FROM_ERR_MSG = "Failed to execute transition from: ";
	/**
	 * Workflow code that turns on both the two final statuses in isNotTheLastStatus and the order
	 * item custom-field bookkeeping in registerSucces and registerFailure.
	 */
	private static final String WF_RESILIATION = "WF_Resiliation";

	private static final String CF_ORDERIT_SCRIPT_RESULT = "cf_orderit_script_result";
	private static final String CF_ORDERIT_SCRIPT_ERROR_CODE = "cf_orderit_script_error_code";
	private static final String OK = "OK";
	private static final String KO = "KO";

	/**
	 * End date used for open-ended custom field periods, parsed with the pattern below by
	 * getEndDatePeriode.
	 */
	private static final String _9999_12_31_23_59_59 = "9999-12-31 23:59:59";
	private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd hh:mm:ss";

	@Inject
	private WFStatusService wfStatusService;

	@Inject
	private CustomWorkflowInstanceService customWorkflowInstanceService;

	@Inject
	private WorkflowInstanceHistoryService workflowInstanceHistoryService;

	@Inject
	private ScriptInstanceService scriptInstanceService;

	@Inject
	private OrderItemService orderItemService;
	
	
	@Inject
	private BusinessEntityService businessEntityService;

	/**
	 * Calls made through this container proxy get EJB interception, so the REQUIRES_NEW attribute
	 * on executeActionScriptInNewTx applies; a plain call on this would not start a new
	 * transaction.
	 */
	@EJB
	private CustomGenericWorkflowService customGenericWorkflowService;

	/**
	 * This field contains all class qualified name annoted by @WorkflowedEntity
	 */
	static Set<Class<?>> WORKFLOWED_CLASSES = ReflectionUtils.getClassesAnnotatedWith(WorkflowedEntity.class, "org.cyberix");


	/*
	 * @return : WorkflowEntity Anotated Class
	 */
	public List<Class<?>> getAllWorkflowedClazz(){
	    // Returns a new list, so callers cannot change the shared static set.
	    List<Class<?>> result =  new ArrayList<>(WORKFLOWED_CLASSES);
	    return result;
	}
	
	public List<GenericWorkflow> findByBusinessEntity(BusinessEntity entity) {
	    // The target class is loaded by name for each workflow, and a workflow whose class cannot
	    // be loaded is left out. A CustomEntityInstance also needs its CET code to equal the
	    // workflow's target CET code.
	    return list().stream()
	    .filter(g -> {
		String targetQualifiedName = g.getTargetEntityClass();
		Class<?> targetClazz = null;
		try {
		    targetClazz = Class.forName(targetQualifiedName);
		} catch (ClassNotFoundException e) {
		    return false;
		}
		if(entity instanceof CustomEntityInstance) {
		    CustomEntityInstance cei = (CustomEntityInstance)entity;
		    return targetClazz.isInstance(entity) && cei.getCetCode().equals(g.getTargetCetCode());
		}else {
		    return targetClazz.isInstance(entity);    
		}    

	}).collect(Collectors.toList());
	}
	
		@SuppressWarnings("unused")
		public List<GenericWorkflow> findByTargetEntityClass(String targetEntityClass) {
			// Matches on the stored class name string only, so subclasses of the target are not
			// found here, unlike in findByBusinessEntity.
			List<GenericWorkflow> genericWorkflows = (List<GenericWorkflow>) getEntityManager()
					.createNamedQuery("GenericWorkflow.findByTargetEntityClass", GenericWorkflow.class).setParameter("targetEntityClass", targetEntityClass)
					.getResultList();
			return genericWorkflows;
		}
	
	/**
	 * A transition counts as executed when some history row has the same from and to status. It is
	 * added once per matching row, so two A→B rows put A→B in the list twice. History only exists
	 * when the workflow has history enabled.
	 */
	private List<GWFTransition> getExecutedTransitions(List<GWFTransition> transitions, WorkflowInstance workflowInstance) {
		List<GWFTransition> executedTransition = new ArrayList<GWFTransition>();
		List<WorkflowInstanceHistory> wfHistory = workflowInstanceHistoryService.findByWorkflowInstance(workflowInstance);
		for (GWFTransition transition : transitions) {
			for (WorkflowInstanceHistory history : wfHistory) {
				if (transition.getFromStatus().equals(history.getFromStatus()) && transition.getToStatus().equals(history.getToStatus())) {
					executedTransition.add(transition);
				}
			}
		}
		return executedTransition;
	}

	/**
	 * Advances the instance as far as its conditions allow in a single call and reports success or
	 * error on the job result. It returns the last reloaded instance.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public WorkflowInstance executeWorkflow(BusinessEntity businessEntity, WorkflowInstance workflowInstance, GenericWorkflow genericWorkflow, JobExecutionResultImpl result)
			throws BusinessException {
		try {

			// Returns early without registering success or error on the result.
			if (businessEntity == null || workflowInstance == null) {
				return workflowInstance;
			}

			List<GWFTransition> transitions = genericWorkflow.getTransitions();
			// The status code is null when the instance has no current status, so only transitions
			// from a null status match below.
			String currentStatus = getCurrentStatus(workflowInstance);

			// stop if the current status is already the last status.
			if (!isNotTheLastStatus(genericWorkflow, currentStatus)) {
				return workflowInstance;
			}
			List<GWFTransition> executedTransitions = getExecutedTransitions(transitions, workflowInstance);
			// Ascending priority, so a transition with priority 1 is tried before one with
			// priority 2.
			List<GWFTransition> nextTransitions = transitions.stream().filter(tr -> tr.getFromStatus().equals(currentStatus))
					.sorted(Comparator.comparing(GWFTransition::getPriority)).collect(Collectors.toList());
			// This flag spans all rounds, so a single failed transition marks the whole run as an
			// error even if later ones succeed.
			boolean atLeastOneTransitionIsKo = false;

			// Each round tries the candidates leaving the current status until one succeeds. It
			// then recomputes the candidates from the new status.
			while (true) {
				for (GWFTransition gWFTransition : nextTransitions) {
					if (matchExpression(gWFTransition.getConditionEl(), businessEntity) == true
							&& isInSameBranch(gWFTransition, executedTransitions, genericWorkflow, workflowInstance) == true) {

						String errMsg = customGenericWorkflowService.executeTransition(gWFTransition, businessEntity, workflowInstance, genericWorkflow, result,
								customGenericWorkflowService, workflowInstanceHistoryService, customWorkflowInstanceService, wfStatusService, scriptInstanceService,
								orderItemService);
						if (StringUtils.isNotBlank(errMsg)) {
							result.addReport(errMsg);
							atLeastOneTransitionIsKo = true;
							// The failed script ran in its own transaction, so the entity is
							// reloaded to drop changes it may have left on this copy.
							businessEntity = businessEntityService.findByEntityClassAndCode(businessEntity.getClass(), businessEntity.getCode());
						} else {
							// a successful transition ends this round
							executedTransitions.removeAll(nextTransitions);
							executedTransitions.addAll(nextTransitions);
							// Leaves the for loop, so the rest of this round's candidates are not
							// tried from the new status.
							break;
						}
					}

					// refresh this instance here. These instances migh be
					// modyfied by the
					// script above.
					businessEntity = businessEntityService.findByEntityClassAndCode(businessEntity.getClass(), businessEntity.getCode());
					workflowInstance = (WorkflowInstance) customWorkflowInstanceService.findById(workflowInstance.getId(), true);
					// Skipped and failed candidates are also marked executed, so hasNextTransition
					// can end the loop once every candidate of a status has been tried.
					executedTransitions.add(gWFTransition);
				}


				// refresh this instance here. These instances migh be modified
				// by the
				// script above.
				businessEntity = businessEntityService.findByEntityClassAndCode(businessEntity.getClass(), businessEntity.getCode());
				workflowInstance = (WorkflowInstance) customWorkflowInstanceService.findById(workflowInstance.getId(), true);

				String newStatus = getCurrentStatus(workflowInstance);

				// stop if the new status is already the last status.
				if (!isNotTheLastStatus(genericWorkflow, newStatus)) {
					break;
				}
				nextTransitions = transitions.stream().filter(tr -> tr.getFromStatus().equals(newStatus)).sorted(Comparator.comparing(GWFTransition::getPriority))
						.collect(Collectors.toList());
				// Without this check a status whose candidates all fail or never match would
				// repeat forever.
				if (!hasNextTransition(nextTransitions, executedTransitions)) {
					break;
				}
			}
			if (atLeastOneTransitionIsKo) {
				result.registerError();
			} else {
				result.registerSucces();
			}
			return workflowInstance;
		} catch (Exception e) {
			// Any failure, including from the reloads, is rethrown as a BusinessException that
			// keeps the cause.
			throw new BusinessException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Runs the action script. On success it records history when enabled, sets the instance's
	 * status to the target WFStatus looked up by code within this workflow, and registers success.
	 * Otherwise it registers failure. It returns the script error message, or null.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private String executeTransition(GWFTransition gWFTransition, BusinessEntity businessEntity, WorkflowInstance workflowInstance, GenericWorkflow genericWorkflow,
			JobExecutionResultImpl result, CustomGenericWorkflowService customGenericWorkflowService, WorkflowInstanceHistoryService workflowInstanceHistoryService,
			CustomWorkflowInstanceService customWorkflowInstanceService, WFStatusService wfStatusService, ScriptInstanceService scriptInstanceService,
			OrderItemService orderItemService) {
		String errMsg = customGenericWorkflowService.executeActionScriptInNewTx(businessEntity, workflowInstance, genericWorkflow, gWFTransition, scriptInstanceService);

		if (StringUtils.isBlank(errMsg)) {
			// Created in every case but only persisted when history is enabled.
			WorkflowInstanceHistory wfHistory = new WorkflowInstanceHistory();
			if (genericWorkflow.isEnableHistory()) {
				wfHistory.setActionDate(new Date());
				wfHistory.setWorkflowInstance(workflowInstance);
				wfHistory.setFromStatus(gWFTransition.getFromStatus());
				wfHistory.setToStatus(gWFTransition.getToStatus());
				wfHistory.setTransitionName(gWFTransition.getDescription());
				wfHistory.setWorkflowInstance(workflowInstance);
				workflowInstanceHistoryService.create(wfHistory);
			}
			// Reloaded so that the status change is applied to a fresh instance rather than to the
			// copy the script saw.
			workflowInstance = (WorkflowInstance) customWorkflowInstanceService.findById(workflowInstance.getId(), true);
			workflowInstance.setCurrentStatus(wfStatusService.findByCodeAndGWF(gWFTransition.getToStatus(), genericWorkflow));
			customWorkflowInstanceService.updateNoCheck(workflowInstance);

			registerSucces(genericWorkflow, businessEntity, orderItemService);
		} else {
			registerFailure(genericWorkflow, businessEntity, errMsg, orderItemService);
		}
		// flush data to database.
		customWorkflowInstanceService.getEntityManager().flush();
		return errMsg;
	}

	/*
	 * @params: nextTransitions list of destination transitions. @param executedTransitions already executed transitions (current transition
	 * included).
	 * 
	 * @return : if there is any next transition to execute.
	 */
	private boolean hasNextTransition(List<GWFTransition> nextTransitions, List<GWFTransition> executedTransitions) {
		// count adds one for each next transition found among the executed ones. With next = [A, B]
		// and executed = [A, A], count reaches 1 and the result is true.
		if (CollectionUtils.isEmpty(nextTransitions)) {
			return false;
		}
		int size = nextTransitions.size();
		int count = 0;
		for (GWFTransition nextTransition : nextTransitions) {
			for (GWFTransition executedTransition : executedTransitions) {
				// Ids are compared, so reloaded copies of the same transition still match.
				if (executedTransition.getId().compareTo(nextTransition.getId()) == 0) {
					count++;
					break;
				}
				if (count == size) {
					return false;
				}
			}
			if (count == size) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only WF_Resiliation has final statuses, and its two codes are compared ignoring case. Blank
	 * codes and other workflows always get true, so their loop ends only through
	 * hasNextTransition. A null status is also not final.
	 */
	private boolean isNotTheLastStatus(GenericWorkflow genericWorkflow, String currentStatus) {
		String gwCode = genericWorkflow.getCode();
		if (StringUtils.isNotBlank(gwCode)) {
			switch (gwCode) {
			case WF_RESILIATION:
				return !("Resiliation_Terminee".equalsIgnoreCase(currentStatus)) && !("Resiliation_Abandonnee".equalsIgnoreCase(currentStatus));
			default:
				return true;
			}
		}
		return true;

	}

	/**
	 * Returns null when the instance has no current status.
	 */
	private String getCurrentStatus(WorkflowInstance workflowInstance) {
		WFStatus currentWFStatus = workflowInstance.getCurrentStatus();
		String currentStatus = currentWFStatus != null ? currentWFStatus.getCode() : null;
		return currentStatus;
	}

	/**
	 * Acts only for WF_Resiliation, whose entity must be an OrderItem or the cast throws. The item
	 * is reloaded, gets KO and the error text as new custom field values, and is saved.
	 */
	private void registerFailure(GenericWorkflow genericWorkflow, BusinessEntity iwfEntity, String errMsg, OrderItemService orderItemService) {

		String gwCode = genericWorkflow.getCode();

		if (StringUtils.isNotBlank(gwCode)) {
			switch (gwCode) {
			case WF_RESILIATION:
				Object obj = iwfEntity;
				OrderItem orderItem = (OrderItem) obj;
				if (orderItem != null) {
					orderItem = orderItemService.findById(orderItem.getId(), true);
					createOrUpdateCfValue(orderItem, CF_ORDERIT_SCRIPT_RESULT, KO, new Date());
					createOrUpdateCfValue(orderItem, CF_ORDERIT_SCRIPT_ERROR_CODE, errMsg, new Date());
					orderItemService.updateNoCheck(orderItem);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param orderItem
	 * @param codeCfValue
	 * @param newCfValue
	 */
	private void createOrUpdateCfValue(OrderItem orderItem, String codeCfValue, Object newCfValue, Date now) {

		// Updates only when a latest value exists and is not null. Otherwise a fresh open-ended
		// value is created.
		CustomFieldValue customFieldValue = getLastCfValue(orderItem, codeCfValue);

		if ((customFieldValue != null) && (customFieldValue.getValue() != null)) {
			updateCfValue(orderItem, codeCfValue, newCfValue, customFieldValue, now);
		} else {
			createCfValue(orderItem, codeCfValue, newCfValue, now);
		}
	}

	/**
	 * @param orderItem
	 * @param codeCfValue
	 * @param newCfValue
	 */
	private void createCfValue(OrderItem orderItem, String codeCfValue, Object newCfValue, Date now) {
		// Period from now to the end date, stored with priority 0.
		DatePeriod period = new DatePeriod(now, getEndDatePeriode());
		orderItem.setCfValue(codeCfValue, period, 0, newCfValue);
	}

	private void updateCfValue(OrderItem orderItem, String codeCfValue, Object newCfValue, CustomFieldValue oldValue, Date now) {

		// The old value is removed and re-added with a period that ends one minute before now, or
		// at its start if that is later.
		// With now at 10:30, the old value ends at 10:29 and the new value runs from 10:30 on.
		orderItem.removeCfValue(codeCfValue, oldValue.getPeriod().getFrom(), oldValue.getPeriod().getTo());

		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.MINUTE, -1);
		Date end = c.getTime();
		if (oldValue.getPeriod().getFrom() != null && end.before(oldValue.getPeriod().getFrom())) {
			end = oldValue.getPeriod().getFrom();
		}

		DatePeriod period = new DatePeriod(oldValue.getPeriod().getFrom(), end);
		DatePeriod newPeriod = new DatePeriod(now, getEndDatePeriode());

		orderItem.setCfValue(codeCfValue, period, 0, oldValue.getValue());
		orderItem.setCfValue(codeCfValue, newPeriod, 0, newCfValue);
	}

	/**
	 * Among the values for this code, picks the one whose period compares greatest. It is null
	 * when the code has no entry or an empty list.
	 */
	private CustomFieldValue getLastCfValue(OrderItem orderItem, String codeCfValue) {
		CustomFieldValue cfValue = null;
		CustomFieldValues customFieldValues = orderItem.getCfValuesNullSafe();
		if ((MapUtils.isNotEmpty(customFieldValues.getValuesByCode())) && (customFieldValues.getValuesByCode().containsKey(codeCfValue))) {
			List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
			if (CollectionUtils.isNotEmpty(values)) {
				cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElse(null);
			}

		}
		return cfValue;
	}

	/**
	 * @return date 9999-12-31 23:59:59
	 */
	public static Date getEndDatePeriode() {
		// Parsed again on each call.
		return stringToDate(_9999_12_31_23_59_59, YYYY_MM_DD_HH_MM_SS);
	}

	/**
	 * @param date
	 * @param format
	 * @return date by format
	 */
	public static Date stringToDate(String date, String format) {
		// A new formatter is built per call because SimpleDateFormat is not thread-safe. Parsing
		// with a ParsePosition returns null instead of throwing when the text does not match.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.parse(date, new ParsePosition(0));
	}

	/**
	 * Runs in its own transaction, so a failing script rolls back only its own work and the
	 * caller's transaction continues. A transition without an action script always succeeds with
	 * null.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public String executeActionScriptInNewTx(BusinessEntity iwfEntity, WorkflowInstance workflowInstance, GenericWorkflow genericWorkflow, GWFTransition gWFTransition,
			ScriptInstanceService scriptInstanceService) {
		try {
			if (gWFTransition.getActionScript() != null) {
				ScriptInstance scriptInstance = gWFTransition.getActionScript();
				String scriptCode = scriptInstance.getCode();
				// The script gets the workflow, instance and entity under fixed context keys. A
				// script that cannot be found becomes an error message through the catch below.
				ScriptInterface script = scriptInstanceService.getScriptInstance(scriptCode);
				Map<String, Object> methodContext = new HashMap<String, Object>();
				methodContext.put("GENERIC_WF", genericWorkflow);
				methodContext.put("WF_INS", workflowInstance);
				methodContext.put("IWF_ENTITY", iwfEntity);
				methodContext.put(Script.CONTEXT_ACTION, scriptCode);
				if (script != null) {
					script.execute(methodContext);
				} else {
					throw new BusinessException(SCRIPT_IS_NULL_ERR_MSG);
				}
			}
			return null;
		} catch (Exception e) {
			// For example: "Failed to execute transition from: A to: B for <entity> and
			// WorkflowInstance: 42" followed by a new line, " reason : " and the exception
			// message.
			StringBuilder errMsgBuilder= new StringBuilder(FAILED_TO_EXECUTE_TRANSITION_FROM_ERR_MSG);
			errMsgBuilder.append(gWFTransition.getFromStatus())
			.append(TO_ERR_MSG)
			.append(gWFTransition.getToStatus())
			.append(FOR_ERR_MSG)
			.append(iwfEntity.toString())
			.append(AND_WORKFLOW_INSTANCE_ERR_MSG)
			.append(workflowInstance.getId())
			.append(REASON_ERR_MSG)
			.append(e.getLocalizedMessage());
			
			String errMsg = errMsgBuilder.toString();
			log.error(errMsg, e);
			return errMsg;
		}
	}

	/**
	 * Acts only for WF_Resiliation, with the entity as an OrderItem. It stores OK as the script
	 * result, sets the manual transition field to an empty string, and saves the item.
	 */
	private void registerSucces(GenericWorkflow genericWorkflow, BusinessEntity iwfEntity, OrderItemService orderItemService) {
		String gwCode = genericWorkflow.getCode();
		if (StringUtils.isNotBlank(gwCode)) {
			switch (gwCode) {
			case WF_RESILIATION:
				Object obj = iwfEntity;
				OrderItem orderItem = (OrderItem) obj;
				if (orderItem != null) {
					orderItem = orderItemService.findById(orderItem.getId(), true);
					createOrUpdateCfValue(orderItem, CF_ORDERIT_SCRIPT_RESULT, OK, new Date());
					orderItem.setCfValue(CF_ORDERIT_MANUAL_TRANSITION, EMPTY_STRING);
					orderItemService.updateNoCheck(orderItem);
				}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Checks whether the transition follows an already executed transition of the current branch.
	 * 
	 * @param currentTransition
	 * @param executedTransition
	 * @param genericWorkflow 
	 * @param workflowInstance 
	 * @return true : if the transition belongs to the current branch.
	 */
	private boolean isInSameBranch(GWFTransition currentTransition, List<GWFTransition> executedTransition, GenericWorkflow genericWorkflow, WorkflowInstance workflowInstance) {
		
		// When nothing has been executed yet, a transition leaving the workflow's initial status
		// is allowed.
		if (executedTransition.isEmpty() && genericWorkflow.getInitStatus().equals(currentTransition.getFromStatus())) {
			return true;
		}

		// A transition that no other transition leads into is always allowed.
		List<GWFTransition> previousTransitons = getPreviousTransitions(currentTransition, genericWorkflow.getTransitions());
		if (previousTransitons == null || previousTransitons.isEmpty()) {
			return true;
		}

		// Otherwise an executed transition must end at this transition's from status, and the
		// instance must currently be at that status.
		for (GWFTransition transition : executedTransition) {
			if (transition.getToStatus() != null && transition.getToStatus().equals(currentTransition.getFromStatus())
					&& workflowInstance.getCurrentStatus().getCode().equals(currentTransition.getFromStatus())) {

				return true;
			}
		}
		return false;
	}


	/**
	 * Get previous transitions having toStatus equals to the current transitions fromStatus
	 * @param currentTransition
	 * @param transitions
	 * @return Previous transitions
	 */
	private List<GWFTransition> getPreviousTransitions(GWFTransition currentTransition, List<GWFTransition> transitions) {
		return transitions.stream()
				.filter((transition) -> {
					if (transition.getToStatus() == null) {
						return false;
					}
					return transition.getToStatus().equals(currentTransition.getFromStatus());
				}).collect(Collectors.toList());
	}



	/**
	 * 
	 * @param expression
	 * @param object
	 * @return true : if object matches the aCondition.
	 * @throws BusinessException
	 */
	private boolean matchExpression(String expression, Object object) throws BusinessException {
		// A blank expression always matches. "#{true}" matches because it holds no pipe and skips
		// the script.
		boolean matched = false;
		if (StringUtils.isBlank(expression)) {
			return true;
		}
		if ("#{true}".equalsIgnoreCase(expression)) {
			matched = true;
		}
		try {
			// Only the form "condition|scriptCode" runs a script. Any other split count leaves the
			// result false, apart from "#{true}".
			String[] split = expression.split("\\|");
			if (split.length == 2) {
				String actionOrCondition = split[0];
				String script = split[1];
				Map<String, Object> context = new HashMap<>();
				context.put(Script.CONTEXT_ENTITY, object);
				// For this one script class name, the first part is passed under "action" instead
				// of "condition".
				if("com.obroto.contrat.workflow.CONDPassManualTransitionV2Script".equalsIgnoreCase(script))
					context.put("action", actionOrCondition);
				else 
					context.put("condition", actionOrCondition);
				context = scriptInstanceService.execute(script, context);
				// A missing result counts as false. A non-Boolean result throws and also ends as
				// false through the catch.
				matched = (Boolean) context.getOrDefault(Script.RESULT_VALUE, false);
			}

		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			matched = false;
		}
		return matched;
	}
	
}
