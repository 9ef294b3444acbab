/*
 * Carries a sales-report request made of a sales document, an external reference, a tracker string
 * and a list of terminal entries. Each setter returns the same instance so calls can be chained.
 * The getters feed equals, hashCode and toString, which compare or print the four fields in the
 * same order. The object is mutable and holds the terminal list by reference, so changing a field
 * after the object is placed in a hash-based collection changes its hash code.
 */
package org.cyberix.dto.terminalreport;

import java.util.List;

public class ReportSalesRequestDTO {

    private String salesDoc;
    private String externalReference;
    /**
     * The field name starts with an upper-case letter, while its accessors are getTracker and
     * setTracker, and toString prints it as Tracker.
     */
    private String Tracker;
    private List<ReportTerminalRequestDTO> terminals;

    public String getSalesDoc() {
        return salesDoc;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public String getTracker() {
        return Tracker;
    }

    public List<ReportTerminalRequestDTO> getTerminals() {
        return terminals;
    }

    public ReportSalesRequestDTO setSalesDoc(String salesDoc) {
        this.salesDoc = salesDoc;
        return this;
    }

    public ReportSalesRequestDTO setExternalReference(String externalReference) {
        this.externalReference = externalReference;
        return this;
    }

    public ReportSalesRequestDTO setTracker(String tracker) {
        this.Tracker = tracker;
        return this;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getTerminals, equals and hashCode.
     */
    public ReportSalesRequestDTO setTerminals(List<ReportTerminalRequestDTO> terminals) {
        this.terminals = terminals;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ReportSalesRequestDTO)) return false;
        final ReportSalesRequestDTO other = (ReportSalesRequestDTO) o;
        // Asking the other object's canEqual lets a subclass that overrides it decline equality,
        // which keeps a.equals(b) and b.equals(a) in agreement.
        if (!other.canEqual(this)) return false;
        final Object this$salesDoc = this.getSalesDoc();
        final Object other$salesDoc = other.getSalesDoc();
        if (this$salesDoc == null ? other$salesDoc != null : !this$salesDoc.equals(other$salesDoc)) return false;
        final Object this$externalReference = this.getExternalReference();
        final Object other$externalReference = other.getExternalReference();
        if (this$externalReference == null ? other$externalReference != null : !this$externalReference.equals(other$externalReference))
            return false;
        final Object this$tracker = this.getTracker();
        final Object other$tracker = other.getTracker();
        if (this$tracker == null ? other$tracker != null : !this$tracker.equals(other$tracker)) return false;
        final Object this$terminals = this.getTerminals();
        final Object other$terminals = other.getTerminals();
        // List equality is order-sensitive, so the same terminals in a different order make two
        // requests unequal.
        if (this$terminals == null ? other$terminals != null : !this$terminals.equals(other$terminals)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ReportSalesRequestDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $salesDoc = this.getSalesDoc();
        // Each field folds in as result * 59 plus its hash, with 43 used for null; with every
        // field null the result runs 1, 102, 6061, 357642, 21100921, and larger values wrap around
        // in int arithmetic without error.
        result = result * PRIME + ($salesDoc == null ? 43 : $salesDoc.hashCode());
        final Object $externalReference = this.getExternalReference();
        result = result * PRIME + ($externalReference == null ? 43 : $externalReference.hashCode());
        final Object $tracker = this.getTracker();
        result = result * PRIME + ($tracker == null ? 43 : $tracker.hashCode());
        final Object $terminals = this.getTerminals();
        result = result * PRIME + ($terminals == null ? 43 : $terminals.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ReportSalesRequestDTO(salesDoc=" + this.getSalesDoc() + ", externalReference=" + this.getExternalReference() + ", Tracker=" + this.getTracker() + ", terminals=" + this.getTerminals() + ")";
    }
}
