// Stand-in for the billing platform's WorkflowInstanceHistoryService: only the members this project uses.
package org.cyberix.service.generic.wf;

import org.cyberix.model.generic.wf.WorkflowInstance;
import java.util.List;
import javax.ejb.Stateless;

import org.cyberix.model.generic.wf.WorkflowInstanceHistory;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class WorkflowInstanceHistoryService extends PersistenceService<WorkflowInstanceHistory> {

    /** The instance's history, oldest first. */
    public List<WorkflowInstanceHistory> findByWorkflowInstance(WorkflowInstance workflowInstance) {
        return getEntityManager()
            .createQuery("SELECT h FROM WorkflowInstanceHistory h WHERE h.workflowInstance = :workflowInstance ORDER BY h.actionDate, h.id", WorkflowInstanceHistory.class)
            .setParameter("workflowInstance", workflowInstance).getResultList();
    }
}
