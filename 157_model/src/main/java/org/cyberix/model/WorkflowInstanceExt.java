/*
 * JPA entity stored in table wf_instance_ext that attaches an extension row, with custom fields
 * under the WorkflowInstanceExt code prefix, to one WorkflowInstance through the
 * workflow_instance_id column. Callers look the row up by its instance with the
 * findByWorkflowInstance named query.
 */
package org.cyberix.model;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.QueryHint;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.cyberix.model.generic.wf.WorkflowInstance;

/**
 * {@link WorkflowInstance} extension in order to add custom fields to workflow instances.
 */
@Entity
@ObservableEntity
@Cacheable
@CustomFieldEntity(cftCodePrefix = "WorkflowInstanceExt")
@Table(name = "wf_instance_ext")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = { @Parameter(name = "sequence_name", value = "wf_instance_ext_seq"), })
@NamedQueries({
        // The caller binds a WorkflowInstance entity to :workflowInstance, and the query matches
        // rows whose join column holds that instance's id.
        @NamedQuery(name = "WorkflowInstanceExt.findByWorkflowInstance", query = "select wiext from WorkflowInstanceExt wiext where wiext.workflowInstance=:workflowInstance"),
        @NamedQuery(name = "CustomWalletOperation.deleteById", query = "DELETE FROM WalletOperation wo WHERE wo.id = :woId", hints = @QueryHint(name = "org.hibernate.cacheable", value = "TRUE")) })
public class WorkflowInstanceExt extends BusinessCFEntity implements IWFEntity {

    private static final long serialVersionUID = 1L;

    // Lazy fetching loads the linked instance only when it is first accessed, which needs an open
    // persistence context.
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "workflow_instance_id")
    private WorkflowInstance workflowInstance;

    // JPA needs this no-argument constructor to build the entity when loading rows.
    public WorkflowInstanceExt() {
    }

    public WorkflowInstanceExt(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
    }

    public WorkflowInstance getWorkflowInstance() {
        return workflowInstance;
    }

    // On a managed entity, the new link is written to workflow_instance_id at the next flush.
    public void setWorkflowInstance(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
    }

}
