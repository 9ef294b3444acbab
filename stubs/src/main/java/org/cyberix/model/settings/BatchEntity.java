// Stand-in for the billing platform's BatchEntity (a mass update of entities waiting for its batch job): only the members this project uses.
package org.cyberix.model.settings;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "batch_entity")
public class BatchEntity extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;

    /** Code of the job instance that processes the entities. */
    @Column(name = "target_job")
    private String targetJob;

    /** Simple class name of the entities. */
    @Column(name = "target_entity")
    private String targetEntity;

    /** The selecting filters, as field=value lines. */
    @Column(name = "filters", columnDefinition = "TEXT")
    private String filters;

    /** NEW until the job has processed it. */
    @Column(name = "status")
    private String status = "NEW";

    public String getTargetJob() {
        return targetJob;
    }

    public void setTargetJob(String targetJob) {
        this.targetJob = targetJob;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(String targetEntity) {
        this.targetEntity = targetEntity;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
