// Stand-in for the billing platform's WorkflowInstance entity: only the members this project uses.
package org.cyberix.model.generic.wf;

import javax.persistence.*;

@Entity
@Table(name = "workflow_instance")
public class WorkflowInstance extends org.cyberix.model.BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "target_entity_class")
    private String targetEntityClass;

    @Column(name = "target_cet_code")
    private String targetCetCode;

    @Column(name = "entity_instance_code")
    private String entityInstanceCode;

    @Column(name = "entity_instance_id")
    private Long entityInstanceId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "current_status_id")
    private WFStatus currentStatus;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "generic_workflow_id")
    private GenericWorkflow genericWorkflow;

    public String getTargetEntityClass() {
        return targetEntityClass;
    }

    public void setTargetEntityClass(String targetEntityClass) {
        this.targetEntityClass = targetEntityClass;
    }

    public String getTargetCetCode() {
        return targetCetCode;
    }

    public void setTargetCetCode(String targetCetCode) {
        this.targetCetCode = targetCetCode;
    }

    public String getEntityInstanceCode() {
        return entityInstanceCode;
    }

    public void setEntityInstanceCode(String entityInstanceCode) {
        this.entityInstanceCode = entityInstanceCode;
    }

    public Long getEntityInstanceId() {
        return entityInstanceId;
    }

    public void setEntityInstanceId(Long entityInstanceId) {
        this.entityInstanceId = entityInstanceId;
    }

    public WFStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(WFStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public GenericWorkflow getGenericWorkflow() {
        return genericWorkflow;
    }

    public void setGenericWorkflow(GenericWorkflow genericWorkflow) {
        this.genericWorkflow = genericWorkflow;
    }
}
