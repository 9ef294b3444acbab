// Stand-in for the billing platform's CustomWorkflowInstanceService: only the members this project uses.
package org.cyberix.service.generic.wf;

import javax.ejb.Stateless;

import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class CustomWorkflowInstanceService extends PersistenceService<WorkflowInstance> {
}
