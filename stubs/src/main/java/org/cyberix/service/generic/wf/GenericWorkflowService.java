// Stand-in for the billing platform's GenericWorkflowService: only the members this project uses.
package org.cyberix.service.generic.wf;

import javax.ejb.Stateless;

import org.cyberix.model.generic.wf.GenericWorkflow;
import org.cyberix.service.base.BusinessService;

@Stateless
public class GenericWorkflowService extends BusinessService<GenericWorkflow> {
}
