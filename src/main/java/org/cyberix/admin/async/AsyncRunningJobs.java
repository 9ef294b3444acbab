/*
 * Declares an interface with setters for a waiting duration and a run count, and two
 * launchAndForget overloads that both receive a JobExecutionResultImpl.
 */
package org.cyberix.admin.async;

import java.util.Date;
import java.util.List;

import org.cyberix.model.jobs.JobExecutionResultImpl;

public interface AsyncRunningJobs {

	public void setWaiting(long waiting);

	public void setNbRuns(int nbRuns);
	
	public void launchAndForget(List<?> subListCreators, JobExecutionResultImpl result, Date d);

	public void launchAndForget(JobExecutionResultImpl result);

}
