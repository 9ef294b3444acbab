/*
 * Drives a workflow instance for one business entity through a generic workflow's transitions and
 * records the outcome in a job result. executeWorkflow takes the transitions leaving the current
 * status in priority order and checks each with a condition script and a branch rule. It hands a
 * match to executeTransition through the bean's own EJB reference. executeTransition runs the
 * action script in a separate transaction, writes history and moves the status; for the
 * resiliation workflow it also stamps result custom fields on the order item. A list of handled
 * transitions, seeded from history, is shared across passes and ends the loop once every candidate
 * from the reached status is in it.
 */
package org.cyberix.workflow;

import java.io.Serializable;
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
import java.util.concurrent.TimeUnit;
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

@Stateless
public class CustomGenericWorkflowService extends BusinessService<GenericWorkflow> {

	private static final String EMPTY_STRING = "";

	/**
	 * Custom field on the order item that a successful resiliation transition resets to an empty
	 * string.
	 */
	private static final String CF_ORDERIT_MANUAL_TRANSITION = "cf_orderit_manual_transition";

	private static final String SCRIPT_IS_NULL_ERR_MSG = "Script is null";

	private static final String REASON_ERR_MSG = "\n reason : ";

	private static final String AND_WORKFLOW_INSTANCE_ERR_MSG = " and WorkflowInstance: ";

	private static final String FOR_ERR_MSG = " for ";

	private static final String TO_ERR_MSG = " to: ";

	/**
	 * These fragments are joined in executeActionScriptInNewTx into one message naming the from
	 * and to statuses, the entity, the instance id and the exception's message.
	 */
	private static final String FAILED_TO_EXECUTE_TRANSITION_FROM_ERR_MSG = "Failed to execute transition from: ";
    
    /**
     * Only a workflow with this code has end statuses in isNotTheLastStatus and gets result custom
     * fields from registerSucces and registerFailure.
     */
    private static final String WF_RESILIATION = "WF_Resiliation";
    /**
     * Result and error-code custom fields on the order item, each kept as dated periods by
     * createOrUpdateCfValue.
     */
    private static final String CF_ORDERIT_SCRIPT_RESULT = "cf_orderit_script_result";
    private static final String CF_ORDERIT_SCRIPT_ERROR_CODE = "cf_orderit_script_error_code";
    private static final String OK = "OK";
    private static final String KO = "KO";
    /**
     * Parsed with the next pattern by getEndDatePeriode to give the open end of new custom-field
     * periods.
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
     * Calls go through this container reference rather than this, so the REQUIRES_NEW attribute of
     * executeActionScriptInNewTx is applied; a plain internal call bypasses the container.
     */
    @EJB
    private CustomGenericWorkflowService customGenericWorkflowServiceEjb;

    /**
     * Scanned once when the class loads, across the org.cyberix package.
     */
    static Set<Class<?>> WORKFLOWED_CLASSES = ReflectionUtils.getClassesAnnotatedWith(WorkflowedEntity.class, "org.cyberix");

    
    /**
     * Returns a fresh list on each call, so callers can change it without touching the shared
     * static set.
     */
    public List<Class<?>> getAllWorkflowedClazz(){
    	return new ArrayList<>(WORKFLOWED_CLASSES);
    }
    
    /**
     * Loads every workflow and keeps those whose target class name can be loaded and of which the
     * entity is an instance; a name that cannot be loaded drops that workflow. For a custom entity
     * instance, the workflow's target CET code must also equal the entity's.
     */
    @SuppressWarnings("all")
    public List<GenericWorkflow> findByBusinessEntity(BusinessEntity entity) {
        return list()
                .stream()
                .filter(g -> {
                    String targetQualifiedName = g.getTargetEntityClass();
                    Class<?> targetClazz = null;
                    try {
                        targetClazz = Class.forName(targetQualifiedName);
                    } catch (ClassNotFoundException e) {
                        return false;
                    }
                    if (entity instanceof CustomEntityInstance ) {
                        CustomEntityInstance cei = (CustomEntityInstance) entity ;
                        return targetClazz.isInstance(entity) && cei.getCetCode().equals(g.getTargetCetCode());
                    }
                    return targetClazz.isInstance(entity);
                }).collect(Collectors.toList()) ;
    }

    /**
     * Matches on the stored class name string through a named query, unlike findByBusinessEntity,
     * which checks instanceof in memory.
     */
    public List<GenericWorkflow> findByTargetEntityClass(String targetEntityClass) {
        return getEntityManager().createNamedQuery("GenericWorkflow.findByTargetEntityClass", GenericWorkflow.class).setParameter("targetEntityClass", targetEntityClass).getResultList();
    }
    
    /**
     * Seeds the handled list from history: a transition counts when a history line has its exact
     * from and to statuses. It is added once per matching line, so it can appear more than once.
     */
    private List<GWFTransition> getExecutedTransitions(List<GWFTransition> transitions, WorkflowInstance workflowInstance){
    	List<GWFTransition> executedTransition = new ArrayList<>();
    	List<WorkflowInstanceHistory> wfHistory = workflowInstanceHistoryService.findByWorkflowInstance(workflowInstance);
    	for (GWFTransition transition : transitions) {
			for (WorkflowInstanceHistory history : wfHistory) {
				if(transition.getFromStatus().equals(history.getFromStatus()) && 
						transition.getToStatus().equals(history.getToStatus())){
					executedTransition.add(transition);
				}
			}
		}
    	return executedTransition;
    }

    /**
     * Any exception is wrapped as BusinessException. When either the entity or the instance is
     * null, nothing runs and no result is registered.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public WorkflowInstance executeWorkflow(BusinessEntity businessEntity, WorkflowInstance workflowInstance, GenericWorkflow genericWorkflow, JobExecutionResultImpl result) throws BusinessException {
    	long executeWorkflowstart = System.nanoTime();
    	try {
            if (businessEntity != null && workflowInstance != null) {
            List<GWFTransition> transitions = genericWorkflow.getTransitions();
            String currentStatus = getCurrentStatus(workflowInstance);
            
            // For workflows other than the resiliation one this check is always true.
            if(isNotTheLastStatus(genericWorkflow, currentStatus)) {
            	List<GWFTransition> executedTransitions = getExecutedTransitions(transitions, workflowInstance);
            	// Candidates are the transitions leaving the current status, lowest priority value
            	// first.
            	List<GWFTransition> nextTransitions = transitions.stream().filter(tr -> tr.getFromStatus().equals(currentStatus))
                        .sorted(Comparator.comparing(GWFTransition::getPriority)).collect(Collectors.toList());
	            // lastTransitionStatus goes to the next candidate's condition script, so after a
	            // failure the next sibling sees KO.
	            boolean atLeastOneTransitionIsKo = false;
	            String lastTransitionStatus = null;
	            do {
	                for (GWFTransition gWFTransition : nextTransitions) {
	                	long gWFTransitionStart = System.nanoTime();
	                    // A candidate runs only if its condition script accepts it and
	                    // isInSameBranch allows it; both see the entity as reloaded after any
	                    // earlier failure.
	                    if (matchExpression(gWFTransition.getConditionEl(), businessEntity, lastTransitionStatus) 
	                    		&& isInSameBranch(gWFTransition, executedTransitions, genericWorkflow, workflowInstance )
	                    		) {
		                    	// Returns the action script's error message, or null on success. A
		                    	// message is returned even when the script asked to continue on
		                    	// error, in which case the status has already moved.
		                    	String errMsg = customGenericWorkflowServiceEjb.executeTransition(
		                    			  gWFTransition
		                    			, businessEntity
		                    			, workflowInstance
		                    			, genericWorkflow
		                    			, result
		                    			, customGenericWorkflowServiceEjb
		                    			, workflowInstanceHistoryService
		                    			, customWorkflowInstanceService
		                    			, wfStatusService
		                    			, scriptInstanceService
		                    			, orderItemService
		                    			) ;
		                    	
		                    	if(StringUtils.isNotBlank(errMsg)) {
		                    		result.addReport(errMsg);
		                    		atLeastOneTransitionIsKo = true;
		                    		lastTransitionStatus = KO;
		                    		// Reloads after a failure so the next candidate sees what the
		                    		// failed step and its flushed custom-field writes left. The
		                    		// entity is looked up by its own class and code.
		                    		businessEntity = businessEntityService.findByEntityClassAndCode(businessEntity.getClass(), businessEntity.getCode());
		                    		workflowInstance = (WorkflowInstance) customWorkflowInstanceService.findById(workflowInstance.getId(), true);
		                    	} else {
		                    	    // On success every sibling from the old status is marked
		                    	    // handled, each once, so none is tried later. For example,
		                    	    // with candidates T1 and T2 and T1 succeeding, both end up in
		                    	    // the list and T2 never runs. The break also skips the add and
		                    	    // the timing log below.
		                    	    executedTransitions.removeAll(nextTransitions);
		                    	    executedTransitions.addAll(nextTransitions);
			                        lastTransitionStatus = OK;
			                        break;
		                    	}
		                    	// A failed candidate is marked handled, and the loop moves on to
		                    	// the next sibling from the same status.
		                    	executedTransitions.add(gWFTransition); 
	                    	long gWFTransitionEnd = System.nanoTime();
 							log.info("WF_RESIL unit gWFTransition tooks : {}", TimeUnit.NANOSECONDS.toMillis (gWFTransitionEnd - gWFTransitionStart));
	                    } else {
	                    	// Candidates rejected by condition or branch are marked handled too,
	                    	// which is what lets the loop stop when the status does not change.
	                    	executedTransitions.add(gWFTransition); 
                    	long gWFTransitionEnd = System.nanoTime();
 							log.info("WF_RESIL unit gWFTransition tooks : {}", TimeUnit.NANOSECONDS.toMillis (gWFTransitionEnd - gWFTransitionStart));
	                    }
	                }

                	long entityRefreshStart = System.nanoTime();
	            	// Reloads after each pass because executeTransition wrote the new status and
	            	// custom fields through separate updates and a flush; the next status is read
	            	// from this fresh copy.
	            	businessEntity = businessEntityService.findByEntityClassAndCode(businessEntity.getClass(), businessEntity.getCode());
					workflowInstance = (WorkflowInstance) customWorkflowInstanceService.findById(workflowInstance.getId(), true);
                    String newStatus = getCurrentStatus(workflowInstance);
                	long entityRefreshEnd = System.nanoTime();
 					log.info("WF_RESIL unit entityRefresh tooks : {}", TimeUnit.NANOSECONDS.toMillis (entityRefreshEnd - entityRefreshStart));
	                
	                if(isNotTheLastStatus(genericWorkflow, newStatus)) {
	                    nextTransitions = transitions.stream().filter(tr -> tr.getFromStatus().equals(newStatus))
	                            .sorted(Comparator.comparing(GWFTransition::getPriority)).collect(Collectors.toList());

	                    // Stops when every transition out of the new status is already handled.
	                    // For example, if all candidates failed, the status is unchanged, the same
	                    // candidates come back, all are in the list and the loop ends.
	                    if (!hasNextTransition(nextTransitions, executedTransitions)) {
	                    	break;
						}
	                }else {
						break;
	                }
	            } while (true);
	    		// One error or one success is registered for the whole run, whatever number of
	    		// transitions ran.
	    		if(atLeastOneTransitionIsKo) {
	    			result.registerError();
	    		} else {
	    			result.registerSucces();
	    		}
            }
            }
        } catch (Exception e) {
            throw new BusinessException(e.getLocalizedMessage(), e);
        }
    	long executeWorkflowEnd = System.nanoTime();
		log.info("WF_RESIL unit executeWorkflow tooks : {}", TimeUnit.NANOSECONDS.toMillis (executeWorkflowEnd - executeWorkflowstart));
        // The returned instance is the last reloaded copy, not necessarily the object passed in.
        return workflowInstance;
    }
    
	private String executeTransition(GWFTransition gWFTransition, BusinessEntity businessEntity,
			WorkflowInstance workflowInstance, GenericWorkflow genericWorkflow, JobExecutionResultImpl result,
			CustomGenericWorkflowService customGenericWorkflowServiceEjb,
			WorkflowInstanceHistoryService workflowInstanceHistoryService,
			CustomWorkflowInstanceService customWorkflowInstanceService, WFStatusService wfStatusService,
			ScriptInstanceService scriptInstanceService, OrderItemService orderItemService) {
		// A null result means the action script completed or there was none.
		ActionScriptExecution executionResult = customGenericWorkflowServiceEjb.executeActionScriptInNewTx(businessEntity, workflowInstance, genericWorkflow, gWFTransition, scriptInstanceService);
		// History and the status change are written on success, and also on failure when the
		// script set CONTINUE_ON_ERROR; otherwise the instance stays in its status.
		if(executionResult == null || StringUtils.isBlank(executionResult.errMsg) || executionResult.isContinueOnError()) {
	        if (genericWorkflow.isEnableHistory()) {
	            // Create history line
	            WorkflowInstanceHistory wfHistory = new WorkflowInstanceHistory();
	            wfHistory.setActionDate(new Date());
	            wfHistory.setWorkflowInstance(workflowInstance);
	            wfHistory.setFromStatus(gWFTransition.getFromStatus());
	            wfHistory.setToStatus(gWFTransition.getToStatus());
	            wfHistory.setTransitionName(gWFTransition.getDescription());
	            wfHistory.setWorkflowInstance(workflowInstance);
	            workflowInstanceHistoryService.create(wfHistory);
	        }
	        
	        // The instance is reloaded before the target status is set; that status is looked up
	        // by code within this workflow.
	        workflowInstance = (WorkflowInstance) customWorkflowInstanceService.findById(workflowInstance.getId(), true);
            workflowInstance.setCurrentStatus(wfStatusService.findByCodeAndGWF(gWFTransition.getToStatus(), genericWorkflow));
            customWorkflowInstanceService.updateNoCheck(workflowInstance) ;
		}
		
	    // Bookkeeping follows the error message alone, so a continue-on-error failure is
	    // registered as a failure even though the status moved.
	    if(executionResult != null && !StringUtils.isBlank(executionResult.errMsg)) {
			registerFailure(genericWorkflow, businessEntity, executionResult.errMsg, orderItemService);
		}else {
			registerSucces(genericWorkflow, businessEntity, orderItemService);
		}
		// Flushing pushes the history, status and custom-field writes to the database before
		// executeWorkflow reloads the entity and instance.
		customWorkflowInstanceService.getEntityManager().flush(); 
		return executionResult != null ? executionResult.errMsg : null;
	}

	/**
	 * Returns false for an empty list, or once every candidate is found in the executed list.
	 */
	private boolean hasNextTransition(List<GWFTransition> nextTransitions, List<GWFTransition> executedTransitions) {
		if(CollectionUtils.isEmpty(nextTransitions)) {
			return false;
		}
		// Counts candidates whose id appears in the handled list; the inner break counts each
		// candidate once, even if it is listed twice. For example, candidates A and B with only A
		// handled give a count of 1 of 2, so the method returns true.
		int size = nextTransitions.size();
		int count = 0;
		for (GWFTransition nextTransition : nextTransitions) {
			for (GWFTransition executedTransition : executedTransitions) {
				if(executedTransition.getId().compareTo(nextTransition.getId()) == 0) {
					count++;
					break;
				}
				if(count == size) {
					return false;
				}
			}
			if(count == size) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only WF_Resiliation has end statuses, Resiliation_Terminee and Resiliation_Abandonnee,
	 * compared ignoring case. Any other or blank code, and a null status, count as not last.
	 */
	private boolean isNotTheLastStatus(GenericWorkflow genericWorkflow, String currentStatus) {
		String gwCode = genericWorkflow.getCode();
        if (StringUtils.isNotBlank(gwCode)) {
            switch (gwCode) {
	            case WF_RESILIATION:
	            	return !"Resiliation_Terminee".equalsIgnoreCase(currentStatus) && !"Resiliation_Abandonnee".equalsIgnoreCase(currentStatus);
	            default:
	            	return true;
            }
        } else {
        	return true;
        }
	}

	/**
	 * Null when the instance has no status; no transition then counts as a candidate in
	 * executeWorkflow.
	 */
	private String getCurrentStatus(WorkflowInstance workflowInstance) {
		WFStatus currentWFStatus = workflowInstance.getCurrentStatus();
		return currentWFStatus != null ? currentWFStatus.getCode() : null;
	}

	/**
	 * Applies only to WF_Resiliation. The entity is cast to an order item and reloaded by id. Its
	 * script result is then set to KO and the message stored as its error code, each under a new
	 * period starting now.
	 */
	private void registerFailure(GenericWorkflow genericWorkflow, BusinessEntity iwfEntity, String errMsg, OrderItemService orderItemService) {
        String gwCode = genericWorkflow.getCode();
        if (StringUtils.isNotBlank(gwCode)) {
            switch (gwCode) {
	            case WF_RESILIATION:
                        OrderItem orderItem = (OrderItem) iwfEntity;
                        if(orderItem != null) {
                        	orderItem = (OrderItem) orderItemService.findById(orderItem.getId(), true);
                            createOrUpdateCfValue(orderItem, CF_ORDERIT_SCRIPT_RESULT, KO, new Date());
                            createOrUpdateCfValue(orderItem, CF_ORDERIT_SCRIPT_ERROR_CODE, errMsg, new Date());
                            orderItemService.updateNoCheck(orderItem) ;
                        }
                	break;
                default: 
            }
        }
	}

	/**
	 * Closes the latest period and opens a new one. When there is no value, or the latest value is
	 * null, it only starts a first period.
	 */
	private void createOrUpdateCfValue(OrderItem orderItem, String codeCfValue, Object newCfValue, Date now) {
		CustomFieldValue customFieldValue = getLastCfValue(orderItem, codeCfValue);
		if(customFieldValue != null && customFieldValue.getValue() != null) {
			updateCfValue(orderItem, codeCfValue, newCfValue, customFieldValue, now);
		} else {
			createCfValue(orderItem, codeCfValue, newCfValue, now);
		}
	}

	private void createCfValue(OrderItem orderItem, String codeCfValue, Object newCfValue, Date now) {
		// A first value runs from now until the far-future end date.
		DatePeriod period = new DatePeriod(now, getEndDatePeriode());
		orderItem.setCfValue(codeCfValue, period, 0, newCfValue);
	}

	/**
	 * Closes the current value one minute before now, or at its start if that is later, and opens
	 * the new value from now on. For example, with now at 10:30 the old period ends at 10:29 and
	 * the new one starts at 10:30.
	 */
	private void updateCfValue(OrderItem orderItem, String codeCfValue, Object newCfValue,
			CustomFieldValue oldValue, Date now) {
        // The latest entry is removed by its exact bounds and written back below with the
        // shortened end.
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
	 * Picks the value with the greatest period by the period's natural order; null when the code
	 * has no entry or an empty list.
	 */
	private CustomFieldValue getLastCfValue(OrderItem orderItem, String codeCfValue) {
		CustomFieldValue cfValue = null;
		CustomFieldValues customFieldValues = orderItem.getCfValuesNullSafe();
		if(MapUtils.isNotEmpty(customFieldValues.getValuesByCode()) 
				&& customFieldValues.getValuesByCode().containsKey(codeCfValue)) {
			List<CustomFieldValue> values = customFieldValues.getValuesByCode().get(codeCfValue);
			if(CollectionUtils.isNotEmpty(values)) {
	            cfValue = values.stream().max(Comparator.comparing(CustomFieldValue::getPeriod)).orElse(null);
			}
		}
		return cfValue;
	}
	
	/**
	 * Parsed afresh on each call.
	 */
	public static Date getEndDatePeriode() {
		return stringToDate(_9999_12_31_23_59_59, YYYY_MM_DD_HH_MM_SS);
	}

	/**
	 * The ParsePosition form of parse returns null instead of throwing when the text does not fit
	 * the pattern. A new formatter is built per call, since SimpleDateFormat is not thread-safe.
	 */
	public static Date stringToDate(String date,String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.parse(date, new ParsePosition(0));
	}
    
    /**
     * Runs in a new transaction, suspending the caller's. Returns null when there is no action
     * script or it completes. Any exception, including a missing script, becomes an
     * ActionScriptExecution carrying the built message.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public ActionScriptExecution executeActionScriptInNewTx(BusinessEntity iwfEntity,
    		WorkflowInstance workflowInstance,
    		GenericWorkflow genericWorkflow,
    		GWFTransition gWFTransition, ScriptInstanceService scriptInstanceService) {
        // The map is created outside the try so the catch block can read CONTINUE_ON_ERROR, which
        // the script may have put there before failing.
        Map<String, Object> context = new HashMap<>();
        try {
            if (gWFTransition.getActionScript() != null) {
                ScriptInstance scriptInstance = gWFTransition.getActionScript();
                String scriptCode = scriptInstance.getCode();
                ScriptInterface script = scriptInstanceService.getScriptInstance(scriptCode);
                context.put("GENERIC_WF", genericWorkflow);
                context.put("WF_INS", workflowInstance);
                context.put("IWF_ENTITY", iwfEntity);
                context.put(Script.CONTEXT_ACTION, scriptCode);
                if (script == null) {
                    throw new BusinessException(SCRIPT_IS_NULL_ERR_MSG);
                }
                script.execute(context);
            }
            return null;
        } catch (Exception e) {
            StringBuilder errMsgBuilder = new StringBuilder(FAILED_TO_EXECUTE_TRANSITION_FROM_ERR_MSG);
            errMsgBuilder.append(gWFTransition.getFromStatus()).append(TO_ERR_MSG).append(gWFTransition.getToStatus())
            .append(FOR_ERR_MSG).append(iwfEntity.toString()).append(AND_WORKFLOW_INSTANCE_ERR_MSG).append(workflowInstance.getId())
            .append(REASON_ERR_MSG).append(e.getLocalizedMessage());
            String errMsg = errMsgBuilder.toString();
            log.error(errMsg, e);
            log.info("executeActionScriptInNewTx : CONTINUE_ON_ERROR", context.getOrDefault("CONTINUE_ON_ERROR", false));
			return new ActionScriptExecution(errMsg,(boolean) context.getOrDefault("CONTINUE_ON_ERROR", false));
        }
    }
    
    /**
     * Carries a failure message and whether the workflow may still advance; executeTransition
     * reads the fields directly.
     */
    class ActionScriptExecution implements Serializable {
		private static final long serialVersionUID = 1L;
		
		String errMsg;
    	  boolean continueOnError;
    	  public ActionScriptExecution(String errMsg, boolean continueOnError) {
    	    this.errMsg = errMsg;
    	    this.continueOnError = continueOnError;
    	  }
		public String getErrMsg() {
			return errMsg;
		}
		public void setErrMsg(String errMsg) {
			this.errMsg = errMsg;
		}
		public boolean isContinueOnError() {
			return continueOnError;
		}
		public void setContinueOnError(boolean continueOnError) {
			this.continueOnError = continueOnError;
		}
    	}
    	
    /**
     * Applies only to WF_Resiliation. It reloads the order item, sets the script result to OK
     * under a new period and clears the manual transition field. The error-code field is left as
     * it was.
     */
    private void registerSucces(GenericWorkflow genericWorkflow, BusinessEntity iwfEntity, OrderItemService orderItemService) {
        String gwCode = genericWorkflow.getCode();
        if (StringUtils.isNotBlank(gwCode)) {
            switch (gwCode) {
	            case WF_RESILIATION:
                        OrderItem orderItem = (OrderItem) iwfEntity;
                        if(orderItem != null) {
                        	orderItem = (OrderItem) orderItemService.findById(orderItem.getId(), true);
                        	createOrUpdateCfValue(orderItem, CF_ORDERIT_SCRIPT_RESULT, OK, new Date());
                        	orderItem.setCfValue(CF_ORDERIT_MANUAL_TRANSITION, EMPTY_STRING);
                        	orderItemService.updateNoCheck(orderItem) ;
                        }
                	break;
            }
        }
    }
    
    /**
     * True when nothing is handled yet and the candidate starts at the initial status, or when no
     * transition leads into the candidate's source. Otherwise a handled transition must end at the
     * candidate's source while the instance sits at that status. For example, with A→B handled and
     * the instance at B, B→C passes; at status C it does not.
     */
    private boolean isInSameBranch(GWFTransition currentTransition,  List<GWFTransition> executedTransition, GenericWorkflow genericWorkflow, WorkflowInstance workflowInstance ) {
    	if(executedTransition.isEmpty() && genericWorkflow.getInitStatus().equals(currentTransition.getFromStatus())) {
    		return true;
    	}
    	List<GWFTransition> previousTransitons = getPreviousTransitions(currentTransition, genericWorkflow.getTransitions());
    	if(previousTransitons == null || previousTransitons.isEmpty()) {
    		return true;
    	} else {
    		for (GWFTransition transition : executedTransition) {
				if(transition.getToStatus() != null
						&& transition.getToStatus().equals(currentTransition.getFromStatus())
						&& workflowInstance.getCurrentStatus().getCode().equals(currentTransition.getFromStatus())) {
					return true;
				}
			}
    	}
    	return false;
    }
    
	/**
	 * Transitions whose target is the candidate's source status; those without a target are
	 * skipped.
	 */
	private List<GWFTransition> getPreviousTransitions(GWFTransition currentTransition, List<GWFTransition> transitions) {
		return transitions
		.stream()
		.filter(transition -> {
			if(transition.getToStatus() == null) {
				return false;
			}
			return transition.getToStatus().equals(currentTransition.getFromStatus());
		})
		.collect(Collectors.toList());
	}

    /**
     * A blank expression or "#{true}" matches without a script. Otherwise the expression must
     * split on "|" into exactly two parts: a condition or action text and a script code. Any other
     * number of parts leaves it unmatched.
     */
    private boolean matchExpression(String expression, Object object, String lastTransitionStatus)
            throws BusinessException {
        boolean matched = false;
        if (StringUtils.isBlank(expression) || "#{true}".equalsIgnoreCase(expression)) {
            return true;
        }

        try {
            String[] split = expression.split("\\|");
			if (split.length == 2) {
				String actionOrCondition = split[0];
				String script = split[1];
				Map<String, Object> context = new HashMap<>();
				context.put(Script.CONTEXT_ENTITY, object);
				// For this one script code the first part is passed as "action" and no last status
				// is given. Every other script receives it as "condition", plus the last status
				// when set.
				if (("com.obroto.contrat.workflow.CONDPassManualTransitionV2Script").equalsIgnoreCase(script)) {
					context.put("action", actionOrCondition);
				} else {
					if(org.apache.commons.lang3.StringUtils.isNotBlank(lastTransitionStatus)){
						context.put("lastTransitionStatus", lastTransitionStatus);
					}
					context.put("condition", actionOrCondition);
				}
				context = scriptInstanceService.execute(script, context);
				// A script that sets no result counts as not matched; an exception from the script
				// is logged and also counts as not matched.
				matched = (boolean) context.getOrDefault(Script.RESULT_VALUE, false);
				
			}
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            matched = false;
        }
        return matched;
    }

}
