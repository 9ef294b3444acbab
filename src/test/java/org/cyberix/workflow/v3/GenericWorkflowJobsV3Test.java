/*
 * Runs the two workflow jobs through JobRunner on a workflow with statuses A and B, one A-to-B
 * transition and one instance at A. The plain job selects instances through the workflow's filter,
 * a JPQL query on this test's entity instance code. The filtering job is given a native query and
 * a JSON map of variables instead. Each test expects exactly one item processed and the instance
 * moved to B.
 */
package org.cyberix.workflow.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javax.persistence.EntityManager;

import org.cyberix.model.filter.Filter;
import org.cyberix.model.generic.wf.GWFTransition;
import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.model.generic.wf.WFStatus;
import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.cyberix.workflow.CustomGenericWorkflowServiceTest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CustomGenericWorkflowJobV3 and CustomFiltringGenericWorkflowJobV3 through the start's job runner: the workflow instance the
 * workflow's filter (or the job's native query) selects follows the workflow's transition from status A to status B.
 */
class GenericWorkflowJobsV3Test {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void genericWorkflowJobMovesInstancesOfItsFilterAlongTheTransition() {
        // nanoTime makes the workflow, filter and instance codes unique, so the filter matches
        // only this test's instance.
        String code = "GWF_" + System.nanoTime();
        Long instanceId = Jpa.inNewTransaction(() -> store(code));

        JobExecutionResultImpl result = JobRunner.run("CustomGenericWorkflowJobV3", Map.of("code", code, "gwfJob_generic_wf", code));

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals("B", status(instanceId));
    }

    @Test
    void filteringGenericWorkflowJobMovesInstancesOfItsNativeQueryWithTheJobsVariables() {
        String code = "GFWF_" + System.nanoTime();
        Long instanceId = Jpa.inNewTransaction(() -> store(code));

        JobExecutionResultImpl result = JobRunner.run("CustomFiltringGenericWorkflowJobV3", Map.of("code", code, "gfwfJob_generic_wf", code,
            "gfwfJob_nativeQuery", "select * from workflow_instance where entity_instance_code = 'qp_instance'", "gfwfJob_variables", "{\"qp_instance\":\"" + code + "\"}"));

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.getReport());
        assertEquals("B", status(instanceId));
    }

    private static Long store(String code) {
        EntityManager em = Jpa.entityManager();
        Filter filter = new Filter();
        filter.setCode(code);
        // The code is concatenated into the query as a string literal.
        filter.setQuery("select wi from WorkflowInstance wi where wi.entityInstanceCode = '" + code + "'");
        em.persist(filter);
        GenericWorkflow workflow = new GenericWorkflow();
        workflow.setCode(code);
        workflow.setTargetEntityClass(org.cyberix.model.billing.Subscription.class.getName());
        workflow.setInitStatus("A");
        workflow.setFilter(filter);
        em.persist(workflow);
        WFStatus a = CustomGenericWorkflowServiceTest.status(workflow, "A");
        CustomGenericWorkflowServiceTest.status(workflow, "B");
        GWFTransition transition = new GWFTransition();
        transition.setFromStatus("A");
        transition.setToStatus("B");
        transition.setPriority(1);
        transition.setGenericWorkflow(workflow);
        em.persist(transition);
        WorkflowInstance instance = new WorkflowInstance();
        instance.setGenericWorkflow(workflow);
        instance.setEntityInstanceCode(code);
        instance.setTargetEntityClass(workflow.getTargetEntityClass());
        instance.setCurrentStatus(a);
        em.persist(instance);
        return instance.getId();
    }

    private static String status(Long instanceId) {
        // Reads the status in its own transaction, after the job's transactions have committed.
        return Jpa.inNewTransaction(() -> Jpa.entityManager().find(WorkflowInstance.class, instanceId).getCurrentStatus().getCode());
    }
}
