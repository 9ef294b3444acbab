// Stand-in for the billing platform's WFStatus entity: only the members this project uses.
package org.cyberix.model.generic.wf;

import javax.persistence.*;

@Entity
@Table(name = "wf_status")
public class WFStatus extends org.cyberix.model.BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "code")
    private String code;

    @Column(name = "description")
    private String description;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "generic_workflow_id")
    private GenericWorkflow genericWorkflow;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public GenericWorkflow getGenericWorkflow() {
        return genericWorkflow;
    }

    public void setGenericWorkflow(GenericWorkflow genericWorkflow) {
        this.genericWorkflow = genericWorkflow;
    }
}
