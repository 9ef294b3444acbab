/*
 * Groups one document header with its detail lines, which are keyed by integer in a TreeMap so
 * they iterate in ascending key order. Both constructors leave the header non-null and the map
 * empty, and equality and hash are computed from those two fields alone.
 */
package org.cyberix.model;

import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import lombok.Data;

@Data
public class FinancialReport {

    private FinancialReportHeader header;
    private SortedMap<Integer, FinancialReportDetail> detailMap;

    public FinancialReport() {
        header = new FinancialReportHeader();
        detailMap = new TreeMap<Integer, FinancialReportDetail>();
    }

    public FinancialReport(FinancialReportHeader financialReportHeader) {
        // A null argument is replaced by a fresh empty header.
        header = (financialReportHeader == null ? new FinancialReportHeader() : financialReportHeader);
        detailMap = new TreeMap<Integer, FinancialReportDetail>();
    }

	@Override
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FinancialReport)) {
            return false;
        }
        FinancialReport comp = (FinancialReport) obj;
        // Two reports compare equal when their header and detail map match.
        return Objects.equals(header, comp.header) && Objects.equals(detailMap, comp.detailMap);
    }

	@Override
	public int hashCode() {
		return Objects.hash(header, detailMap);
	}
}
