// Stand-in for the billing platform's MatchingReturnObject (outcome of matching account operations).
package org.cyberix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MatchingReturnObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean ok;
    private List<PartialMatchingOccToSelect> partialMatchingOcc = new ArrayList<>();

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public List<PartialMatchingOccToSelect> getPartialMatchingOcc() {
        return partialMatchingOcc;
    }

    public void setPartialMatchingOcc(List<PartialMatchingOccToSelect> partialMatchingOcc) {
        this.partialMatchingOcc = partialMatchingOcc;
    }
}
