// Stand-in for the billing platform's WorkflowInstanceService: only the members this project uses.
package org.cyberix.service.generic.wf;

import javax.ejb.Stateless;

import org.cyberix.model.generic.wf.WorkflowInstance;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class WorkflowInstanceService extends PersistenceService<WorkflowInstance> {
}
