// Stand-in for the billing platform's JobInstance (a configured job with its parameters and custom-field values): only the members this project uses.
package org.cyberix.model.jobs;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.cyberix.model.BusinessCFEntity;

@Entity
@Table(name = "job_instance")
public class JobInstance extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    /** Simple class name of the Job this instance runs. */
    @Column(name = "job_template")
    private String jobTemplate;

    @Column(name = "parametres")
    private String parametres;

    @Column(name = "exclude_inv_without_amount")
    private boolean excludeInvoicesWithoutAmount;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "following_job_id")
    private JobInstance followingJob;

    /** Parameter values given for this run only: they take precedence over the custom-field values. */
    @Transient
    private Map<String, Object> runTimeValues = new HashMap<>();

    @Transient
    private String runTimeParametres;

    public String getJobTemplate() {
        return jobTemplate;
    }

    public void setJobTemplate(String jobTemplate) {
        this.jobTemplate = jobTemplate;
    }

    public String getParametres() {
        return parametres;
    }

    public void setParametres(String parametres) {
        this.parametres = parametres;
    }

    public boolean isExcludeInvoicesWithoutAmount() {
        return excludeInvoicesWithoutAmount;
    }

    public void setExcludeInvoicesWithoutAmount(boolean excludeInvoicesWithoutAmount) {
        this.excludeInvoicesWithoutAmount = excludeInvoicesWithoutAmount;
    }

    public JobInstance getFollowingJob() {
        return followingJob;
    }

    public void setFollowingJob(JobInstance followingJob) {
        this.followingJob = followingJob;
    }

    public Map<String, Object> getRunTimeValues() {
        return runTimeValues;
    }

    public void setRunTimeValues(Map<String, Object> runTimeValues) {
        this.runTimeValues = runTimeValues;
    }

    public String getRunTimeParametres() {
        return runTimeParametres != null ? runTimeParametres : parametres;
    }

    public void setRunTimeParametres(String runTimeParametres) {
        this.runTimeParametres = runTimeParametres;
    }
}
