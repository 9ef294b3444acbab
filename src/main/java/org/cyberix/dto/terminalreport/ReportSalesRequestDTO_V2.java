/*
 * Carries a second form of the sales-report request: a sales document, an external reference, a
 * tracker name and a list of PostSapDTO entries in place of terminal entries. Chained setters fill
 * the four fields, and equals, hashCode and toString read them back through the getters in the
 * same order. Instances are mutable, so a change made after insertion into a hash-based set or map
 * moves the object's hash code.
 */
package org.cyberix.dto.terminalreport;

import java.util.List;

public class ReportSalesRequestDTO_V2 {

    private String salesDoc;
    private String externalReference;
    private String trackerName;
    private List<PostSapDTO> postSap;

    public String getSalesDoc() {
        return salesDoc;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public List<PostSapDTO> getPostSap() {
        return postSap;
    }

    public ReportSalesRequestDTO_V2 setSalesDoc(String salesDoc) {
        this.salesDoc = salesDoc;
        return this;
    }

    public ReportSalesRequestDTO_V2 setExternalReference(String externalReference) {
        this.externalReference = externalReference;
        return this;
    }

    public ReportSalesRequestDTO_V2 setTrackerName(String trackerName) {
        this.trackerName = trackerName;
        return this;
    }

    /**
     * Keeps the given list itself, not a copy; null is accepted and is handled as a distinct value
     * by equals and hashCode.
     */
    public ReportSalesRequestDTO_V2 setPostSap(List<PostSapDTO> postSap) {
        this.postSap = postSap;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ReportSalesRequestDTO_V2)) return false;
        final ReportSalesRequestDTO_V2 other = (ReportSalesRequestDTO_V2) o;
        // The reverse canEqual call means a subclass that narrows canEqual is not equal to a plain
        // instance from either side.
        if (!other.canEqual(this)) return false;
        final Object this$salesDoc = this.getSalesDoc();
        final Object other$salesDoc = other.getSalesDoc();
        if (this$salesDoc == null ? other$salesDoc != null : !this$salesDoc.equals(other$salesDoc)) return false;
        final Object this$externalReference = this.getExternalReference();
        final Object other$externalReference = other.getExternalReference();
        if (this$externalReference == null ? other$externalReference != null : !this$externalReference.equals(other$externalReference))
            return false;
        final Object this$trackerName = this.getTrackerName();
        final Object other$trackerName = other.getTrackerName();
        if (this$trackerName == null ? other$trackerName != null : !this$trackerName.equals(other$trackerName))
            return false;
        final Object this$postSap = this.getPostSap();
        final Object other$postSap = other.getPostSap();
        // Compares the lists element by element in order, so whether two entries match depends on
        // PostSapDTO's own equals.
        if (this$postSap == null ? other$postSap != null : !this$postSap.equals(other$postSap)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ReportSalesRequestDTO_V2;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $salesDoc = this.getSalesDoc();
        // Uses the same folding as the other request class, so an all-null object hashes to
        // 21100921, and each non-null field contributes its own hashCode in place of 43.
        result = result * PRIME + ($salesDoc == null ? 43 : $salesDoc.hashCode());
        final Object $externalReference = this.getExternalReference();
        result = result * PRIME + ($externalReference == null ? 43 : $externalReference.hashCode());
        final Object $trackerName = this.getTrackerName();
        result = result * PRIME + ($trackerName == null ? 43 : $trackerName.hashCode());
        final Object $postSap = this.getPostSap();
        result = result * PRIME + ($postSap == null ? 43 : $postSap.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The list is printed through its own toString, so the output grows with the number of
        // entries.
        return "ReportSalesRequestDTO_V2(salesDoc=" + this.getSalesDoc() + ", externalReference=" + this.getExternalReference() + ", trackerName=" + this.getTrackerName() + ", postSap=" + this.getPostSap() + ")";
    }
}
