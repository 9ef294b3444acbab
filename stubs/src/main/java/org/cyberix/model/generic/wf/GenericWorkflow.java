// Stand-in for the billing platform's GenericWorkflow entity: only the members this project uses.
package org.cyberix.model.generic.wf;

import org.cyberix.model.filter.Filter;
import java.util.List;
import javax.persistence.*;

@Entity
@Table(name = "generic_workflow")
public class GenericWorkflow extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "target_entity_class")
    private String targetEntityClass;

    @Column(name = "target_cet_code")
    private String targetCetCode;

    @Column(name = "init_status")
    private String initStatus;

    @Column(name = "enable_history")
    private boolean enableHistory;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "filter_id")
    private Filter filter;

    @OneToMany(mappedBy = "genericWorkflow")
    @OrderBy("priority ASC")
    private List<GWFTransition> transitions;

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

    public String getInitStatus() {
        return initStatus;
    }

    public void setInitStatus(String initStatus) {
        this.initStatus = initStatus;
    }

    public boolean isEnableHistory() {
        return enableHistory;
    }

    public void setEnableHistory(boolean enableHistory) {
        this.enableHistory = enableHistory;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public List<GWFTransition> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<GWFTransition> transitions) {
        this.transitions = transitions;
    }
}
