/*
 * Runs CustomGenericWorkflowService.executeWorkflow directly on a subscription whose workflow
 * instance starts at status A. The subscription, workflow, statuses, two transitions and instance
 * are stored in one transaction, then reloaded in separate ones, so the service receives detached
 * entities. The B-to-C transition carries a script instance coded with FailingActionScript's class
 * name, whose execute throws BusinessException. The test expects the earlier move to B to be kept
 * and the failure to be written into the job result's report.
 */
package org.cyberix.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.enterprise.inject.spi.CDI;
import javax.persistence.EntityManager;

import org.cyberix.model.billing.Subscription;
import org.cyberix.model.generic.wf.GWFTransition;
import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.model.generic.wf.WFStatus;
import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.scripts.ScriptInstance;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CustomGenericWorkflowService.executeWorkflow on a workflow A -> B -> C whose second transition's action script fails.
 */
public class CustomGenericWorkflowServiceTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void aFailingActionScriptKeepsTheWorkflowsEarlierStepAndIsReported() {
        String code = "CGWF_" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> store(code));
        Subscription subscription = Jpa.inNewTransaction(() -> Jpa.entityManager().find(Subscription.class, ids[0]));
        WorkflowInstance instance = Jpa.inNewTransaction(() -> Jpa.entityManager().find(WorkflowInstance.class, ids[1]));
        GenericWorkflow workflow = Jpa.inNewTransaction(() -> {
            GenericWorkflow found = Jpa.entityManager().find(GenericWorkflow.class, ids[2]);
            // Reading the size loads the transitions while the transaction is open. If the
            // collection is lazy, it could not be read once the workflow is detached.
            found.getTransitions().size();
            return found;
        });
        // A fresh result collects the report the service writes.
        JobExecutionResultImpl result = new JobExecutionResultImpl();

        CDI.current().select(CustomGenericWorkflowService.class).get().executeWorkflow(subscription, instance, workflow, result);

        // The status is read back in a new transaction: B means the first transition was saved
        // even though the second one failed.
        assertEquals("B", Jpa.inNewTransaction(() -> Jpa.entityManager().find(WorkflowInstance.class, ids[1]).getCurrentStatus().getCode()));
        assertTrue(result.getReport().contains("Failed to execute transition from: B to: C"), result.getReport());
    }

    private static Long[] store(String code) {
        EntityManager em = Jpa.entityManager();
        Subscription subscription = new Subscription();
        subscription.setCode(code);
        em.persist(subscription);
        ScriptInstance script = new ScriptInstance();
        // The script instance is tied to FailingActionScript through its class name, used as its
        // code.
        script.setCode(FailingActionScript.class.getName());
        em.persist(script);
        GenericWorkflow workflow = new GenericWorkflow();
        workflow.setCode(code);
        workflow.setTargetEntityClass(Subscription.class.getName());
        workflow.setInitStatus("A");
        em.persist(workflow);
        WFStatus a = status(workflow, "A");
        status(workflow, "B");
        status(workflow, "C");
        // Both transitions have priority 1, and only the second has an action script.
        transition(workflow, "A", "B", null);
        transition(workflow, "B", "C", script);
        WorkflowInstance instance = new WorkflowInstance();
        instance.setGenericWorkflow(workflow);
        // The instance refers to the subscription through its code and target class.
        instance.setEntityInstanceCode(code);
        instance.setTargetEntityClass(workflow.getTargetEntityClass());
        instance.setCurrentStatus(a);
        em.persist(instance);
        return new Long[] { subscription.getId(), instance.getId(), workflow.getId() };
    }

    private static void transition(GenericWorkflow workflow, String from, String to, ScriptInstance script) {
        GWFTransition transition = new GWFTransition();
        transition.setFromStatus(from);
        transition.setToStatus(to);
        transition.setPriority(1);
        transition.setActionScript(script);
        transition.setGenericWorkflow(workflow);
        Jpa.entityManager().persist(transition);
    }

    /** A status of the workflow, stored. */
    public static WFStatus status(GenericWorkflow workflow, String code) {
        // Persists through the current entity manager, so callers, including
        // GenericWorkflowJobsV3Test, must be inside Jpa.inNewTransaction.
        WFStatus status = new WFStatus();
        status.setCode(code);
        status.setGenericWorkflow(workflow);
        Jpa.entityManager().persist(status);
        return status;
    }
}
