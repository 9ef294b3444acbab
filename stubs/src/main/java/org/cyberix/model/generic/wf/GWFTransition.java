// Stand-in for the billing platform's GWFTransition entity: only the members this project uses.
package org.cyberix.model.generic.wf;

import org.cyberix.model.scripts.ScriptInstance;
import javax.persistence.*;

@Entity
@Table(name = "gwf_transition")
public class GWFTransition extends org.cyberix.model.BaseEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "from_status")
    private String fromStatus;

    @Column(name = "to_status")
    private String toStatus;

    @Column(name = "description")
    private String description;

    @Column(name = "condition_el")
    private String conditionEl;

    @Column(name = "priority")
    private int priority;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "action_script_id")
    private ScriptInstance actionScript;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "generic_workflow_id")
    private GenericWorkflow genericWorkflow;

    public String getFromStatus() {
        return fromStatus;
    }

    public void setFromStatus(String fromStatus) {
        this.fromStatus = fromStatus;
    }

    public String getToStatus() {
        return toStatus;
    }

    public void setToStatus(String toStatus) {
        this.toStatus = toStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConditionEl() {
        return conditionEl;
    }

    public void setConditionEl(String conditionEl) {
        this.conditionEl = conditionEl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ScriptInstance getActionScript() {
        return actionScript;
    }

    public void setActionScript(ScriptInstance actionScript) {
        this.actionScript = actionScript;
    }

    public GenericWorkflow getGenericWorkflow() {
        return genericWorkflow;
    }

    public void setGenericWorkflow(GenericWorkflow genericWorkflow) {
        this.genericWorkflow = genericWorkflow;
    }
}
