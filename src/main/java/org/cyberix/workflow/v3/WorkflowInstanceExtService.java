/*
 * Finds the WorkflowInstanceExt tied to a workflow instance with a named query. It returns null
 * when there is none, and the unit workflow job bean reacts to that null by creating the
 * extension.
 */
package org.cyberix.workflow.v3;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.cyberix.model.WorkflowInstanceExt;
import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class WorkflowInstanceExtService extends PersistenceService<WorkflowInstanceExt> {
    public WorkflowInstanceExt findByWorkflowInstance(WorkflowInstance workflowInstance) {
        TypedQuery<WorkflowInstanceExt> query = getEntityManager().createNamedQuery("WorkflowInstanceExt.findByWorkflowInstance", WorkflowInstanceExt.class);
        query.setParameter("workflowInstance", workflowInstance);
        try {
            // Only the no-result case is mapped to null; a NonUniqueResultException from several
            // matches still propagates.
            return query.getSingleResult();
        }catch (NoResultException e){
            return null;
        }
    }
}
