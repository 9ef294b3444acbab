// Stand-in for the billing platform's JobInstanceService: only the members this project uses.
package org.cyberix.service.job;

import javax.ejb.Stateless;

import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.base.BusinessService;

@Stateless
public class JobInstanceService extends BusinessService<JobInstance> {
}
