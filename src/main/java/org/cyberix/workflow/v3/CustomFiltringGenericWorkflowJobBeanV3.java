/*
 * A scheduled job that runs a generic workflow over a set of workflow instances. It reads the
 * workflow, variables, filter and native query from the job parameters. Before selecting anything,
 * it creates a workflow instance and an extension record for each matching target entity that has
 * no instance yet. It then selects instances with the native query, or with the stored filter when
 * there is no query. The instances are split into lots and each lot goes to the async executor,
 * with a pause between launches. The job then waits on every future, and errors are recorded on
 * the shared job result.
 */
package org.cyberix.workflow.v3;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.async.SubListCreator;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.WorkflowInstanceExt;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.customEntities.CustomEntityInstance;
import org.cyberix.model.filter.Filter;
import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.model.generic.wf.WFStatus;
import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.filter.FilterService;
import org.cyberix.service.generic.wf.GenericWorkflowService;
import org.cyberix.service.generic.wf.WFStatusService;
import org.cyberix.service.generic.wf.WorkflowInstanceService;
import org.slf4j.Logger;

@Stateless
public class CustomFiltringGenericWorkflowJobBeanV3 extends BaseJobBean {
	
    private static final String GFWF_JOB_GENERIC_WF = "gfwfJob_generic_wf";
    private static final String NO_WORKFLOW_FOUND_WITH_CODE_S = "No Workflow found with code = [%s]";
    private static final String THE_WORKFLOW = "The workflow ";
    private static final String IS_DISABLED_THE_JOB_WILL_EXIT = " is disabled, the job will exit.";
    private static final String FILTER_IS_MANDATORY_FOR_CUSTOM_GENERIC_WORKFLOW_JOB_V3 = "Filter is mandatory for Custom filtring  Generic Workflow Job V3";

   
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
    
    @Inject
    protected WorkflowInstanceService workflowInstanceService;
    @Inject
    private WFStatusService wfStatusService;
        
    @Inject
    private WorkflowInstanceExtService workflowInstanceExtService;
    
    /**
     * Method used by the framework to execute the job.
     * 
     * The run is not executed in a transaction.
     *
     * @param result the result
     * @param jobInstance the job instance
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        try {
            // A value of -1, which is also the default, means one run per available processor. The
            // count is passed to SubListCreator to split the instance list into lots.
            Long nbRuns = (Long) this.getParamOrCFValue(jobInstance, "nbRuns", Long.valueOf(-1L));
            if (nbRuns.longValue() == -1L) {
                nbRuns = (long) Runtime.getRuntime().availableProcessors();
            }
            // Sets the pause between launching two consecutive lots; the default of 0 means no
            // pause.
            Long waitingMillis = (Long) this.getParamOrCFValue(jobInstance, "waitingMillis", Long.valueOf(0L));

            String genericWfCode = null;
            // A missing or wrongly typed workflow parameter fails at the cast or at getCode(). It
            // is rethrown as BusinessException, and the outer catch records it on the result.
            try {
                genericWfCode = ((EntityReferenceWrapper) this.getParamOrCFValue(jobInstance,
                        GFWF_JOB_GENERIC_WF)).getCode();

            } catch (Exception e) {
                throw new BusinessException(e.getLocalizedMessage(), e);
            }

            GenericWorkflow genericWf = (GenericWorkflow) this.genericWorkflowService.findByCode(genericWfCode);
            if (genericWf == null) {
                throw new BusinessException(String.format(NO_WORKFLOW_FOUND_WITH_CODE_S, genericWfCode));
            }

            // An inactive workflow ends the job with only a debug log, so no error is registered
            // and no items are counted.
            if (!genericWf.isActive()) {

                this.log.debug(THE_WORKFLOW + genericWfCode + IS_DISABLED_THE_JOB_WILL_EXIT);
                return;
            }

            String targetClass = WorkflowInstance.class.getName();
            // These variables drive placeholder substitution in both the entity lookup query and
            // the native query. A null or empty map leaves the query text unchanged.
            Map<String, Object> context = (Map) this.getParamOrCFValue(jobInstance,
                    "gfwfJob_variables");

            String filterCode = getFilterCode(jobInstance);

            String nativeQuery = (String) this.getParamOrCFValue(jobInstance,
                    "gfwfJob_nativeQuery");

            Filter filter = filterService.findByCode(filterCode);

            // Either a filter or a native query is required. When both are present, the native
            // query is used below and the filter is ignored.
            if (filter == null && StringUtils.isBlank(nativeQuery)) {

                result.registerError("Cant find filter or native query : " + filterCode);
                return;
            }

            // Missing instances are created before selection, so instances made here can already
            // be picked up by the query or filter in the same run.
            this.createEntitiesForWorkflow(genericWf, context);

            List<WorkflowInstance> wfInstances = null;

            if (StringUtils.isNotBlank(nativeQuery)) {

                EntityManager entityManager = workflowInstanceService.getEntityManager();
                Query query;

                if (targetClass != null) {
                    // The result rows are mapped straight to WorkflowInstance entities, so the
                    // native query has to return that entity's columns.
                    query = entityManager.createNativeQuery(buildQuery(nativeQuery, context), WorkflowInstance.class);
                } else {
                    query = entityManager.createNativeQuery(buildQuery(nativeQuery, context));

                }
                wfInstances = (List<WorkflowInstance>) query.getResultList();
            } else if (filter != null) {

                wfInstances = this.filterService.filteredListAsObjects(filter);
            }

            if (CollectionUtils.isNotEmpty(wfInstances)) {

                result.setNbItemsToProcess(wfInstances.size());
                // The raw cast lets the typed list be passed to SubListCreator; the lots read back
                // from it are then treated as WorkflowInstance lists.
                SubListCreator subListCreator = new SubListCreator((List) wfInstances, nbRuns.intValue());
                List<List<WorkflowInstance>> wfInstancesLots = new ArrayList<>();

                while (subListCreator.isHasNext()) {

                    wfInstancesLots.add(subListCreator.getNextWorkSet());
                }

                List<Future<String>> futures = new ArrayList<>();
                // The current user is unwrapped once, and that same object is handed to every lot
                // launched below.
                CyberixUser lastCurrentUser = this.currentUser.unProxy();

                for (List<WorkflowInstance> lot : wfInstancesLots) {

                    futures.add(this.customGenericWorkflowAsyncV3.launchAndForget(lot,
                            genericWf, result, lastCurrentUser));
                    // The pause is skipped after the last lot, found by identity against the final
                    // list element. For example, 3 lots with waitingMillis 500 give two pauses,
                    // about 1 second in all.
                    if (lot != wfInstancesLots.get(wfInstancesLots.size() - 1)) {

                        try {
                            Thread.sleep(waitingMillis.longValue());

                        } catch (InterruptedException e) {
                            // An interrupt is only logged, and the loop goes on to launch the next
                            // lot.
                            this.log.error(e.getLocalizedMessage(), e);
                        }
                    }
                }

                // Futures are awaited in launch order. A failing lot logs and registers its error
                // but does not stop the wait on the remaining lots.
                for (Future<String> future : futures) {

                    try {
                        future.get();

                    } catch (Exception e) {
                        this.log.error(e.getLocalizedMessage(), e);
                        result.registerError(e.getLocalizedMessage());
                    }
                }
            }

        } catch (Exception e) {
            // Any failure in setup, selection or launching ends up here and is recorded on the
            // result, not rethrown to the scheduler.
            log.error(e.getLocalizedMessage(), e);
            result.registerError(e.getLocalizedMessage());
        }
    }
    
    /**
     * Creates one instance per entity returned by the lookup, and each gets an extension whose
     * manual transition is CONTINUER.
     */
    private void createEntitiesForWorkflow(GenericWorkflow gwf, Map<String, Object> context) {
    	
		List<BusinessEntity> entitiesWithoutWFInstance=findEntitiesForWorkflow(gwf, context);
    	
		for(BusinessEntity entity: entitiesWithoutWFInstance) {
    		WorkflowInstance workflowInstance = create(entity, gwf);
    		createExt(workflowInstance,"CONTINUER");
    	}
    }
    
    private void createExt(WorkflowInstance workflowInstance, String manualTransition) {
    	
    	WorkflowInstanceExt workflowInstanceExt=new WorkflowInstanceExt(workflowInstance);
    	// The code joins the instance id and the entity code, for example id 42 and entity code
    	// ORD1 give 42_ORD1. The id is read after create() has passed the instance to the service.
    	workflowInstanceExt.setCode(workflowInstance.getId()+"_"+workflowInstance.getEntityInstanceCode());
    	workflowInstanceExt.setCfValue("cf_wf_inst_ext_manual_transition",manualTransition);
    	workflowInstanceExtService.create(workflowInstanceExt);
    }
    
    /**
     * Links a new instance to the entity by id and code, and copies the target class and custom
     * entity template code from the workflow. The starting status is the workflow's init status
     * code, looked up within that same workflow.
     */
    private WorkflowInstance create(BusinessEntity e, GenericWorkflow genericWorkflow) throws BusinessException {
        WorkflowInstance linkedWFIns = new WorkflowInstance();
        linkedWFIns.setTargetEntityClass(genericWorkflow.getTargetEntityClass());
        linkedWFIns.setEntityInstanceId(e.getId());
        linkedWFIns.setEntityInstanceCode(e.getCode());
        linkedWFIns.setGenericWorkflow(genericWorkflow);
        linkedWFIns.setTargetCetCode(genericWorkflow.getTargetCetCode());
        WFStatus currentStatus=wfStatusService.findByCodeAndGWF(genericWorkflow.getInitStatus(), genericWorkflow);
        linkedWFIns.setCurrentStatus(currentStatus);
        workflowInstanceService.create(linkedWFIns);
        return linkedWFIns;
    }
    
    
	private List<BusinessEntity> findEntitiesForWorkflow(GenericWorkflow gwf, Map<String, Object> context) {
		String operator="not ";
		Map<String, Object> params = Maps.newHashMap();
		// Entities whose id already appears in a WorkflowInstance of the same target class are
		// excluded. The literal 'qp_code_order_item' is rewritten by buildQuery from the context
		// before execution.
		String query = "From " + gwf.getTargetEntityClass()
				+ " be where be.id "+operator+"in (select wi.entityInstanceId from WorkflowInstance wi where wi.targetEntityClass=:entityClass) and be.code in ('qp_code_order_item')";
		params.put("entityClass", gwf.getTargetEntityClass());
		query = buildQuery(query, context);
		List<BusinessEntity> listAllEntitiesWithoutWFInstance = (List<BusinessEntity>) genericWorkflowService
				.executeSelectQuery(query, params);

		// For custom entity instances, the list is narrowed in memory to those whose template code
		// equals the workflow's target template code.
		if (gwf.getTargetEntityClass().equals(CustomEntityInstance.class.getName())) {
			GenericWorkflow finalGwf= gwf;
			return listAllEntitiesWithoutWFInstance.stream()
					.filter(entity->((CustomEntityInstance)entity).getCetCode().equals(finalGwf.getTargetCetCode()))
					.collect(Collectors.toList());
		}
		return listAllEntitiesWithoutWFInstance;
	}
    
	/**
	 * Returns null when the filter parameter is not set, which the caller then treats as having no
	 * filter.
	 */
	private String getFilterCode(JobInstance jobInstance) {
		
		String filterCode = null;
    	
    	Object paramOrCFValue = getParamOrCFValue(jobInstance, "gfwfJob_filter");
    	
		if (paramOrCFValue != null) {
		    filterCode = ((EntityReferenceWrapper) paramOrCFValue).getCode();
		} 
		
		return filterCode;
	}

    /**
     * Only keys starting with qp_ after trimming are used. A key ending in _strings with a
     * non-empty value is split on commas. Each part is quoted with its single quotes doubled, and
     * the result replaces the quoted key. For example, qp_ids_strings = a,b'c turns
     * 'qp_ids_strings' into 'a','b''c'. Every other qp_ key is replaced wherever it appears with
     * its trimmed value, or with an empty string when the value is null.
     */
    private String buildQuery(String nativeQuery, Map<String, Object> context) {
    	
        if (MapUtils.isNotEmpty(context)) {
        	
            for (String key : context.keySet()) {
            	
                if (key.trim().startsWith("qp_")) {
                    
                	 if (key.trim().endsWith("_strings") &&
                             context.get(key) != null &&
                             StringUtils.isNotEmpty(context.get(key).toString())
                     ) {
                         String values = Arrays.stream(context.get(key).toString().trim().split(","))
                                 .map(value -> "'" + value.replace("'", "''") + "'")
                                 .collect(Collectors.joining(","));

                         nativeQuery = nativeQuery.replace("'" + key.trim() + "'", values);
                         continue;
                     }
                	 nativeQuery = nativeQuery
                             .replace(key.trim(), context.get(key) != null ? context.get(key).toString().trim() : "");
                    
                }
            }
        }
        return nativeQuery;
    }
}
