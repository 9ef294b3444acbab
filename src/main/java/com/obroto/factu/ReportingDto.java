/*
 * Mutable counters and a text log for one processing run: items to process, errors, warnings and
 * successes. Callers bump the counters with ok, ko and warn, and append lines with rep.
 */
package com.obroto.factu;

public class ReportingDto {

	/**
	 * The counters start at zero with the no-argument constructor.
	 */
	Long nbItemsToProcess=0L;
	Long nbItemsProcessedWithError=0L;
	Long nbItemsCorrectlyProcessed=0L;
	Long nbItemsProcessedWithWarning=0L;
	StringBuilder reportBuilder = new StringBuilder();

	/**
	 * The given StringBuilder is stored as is, so caller and report append to the same buffer.
	 */
	public ReportingDto(Long nbItemsToProcess, Long nbItemsProcessedWithError, Long nbItemsCorrectlyProcessed, Long nbItemsProcessedWithWarning, StringBuilder reportBuilder) {
		this.nbItemsToProcess = nbItemsToProcess;
		this.nbItemsProcessedWithError = nbItemsProcessedWithError;
		this.nbItemsCorrectlyProcessed = nbItemsCorrectlyProcessed;
		this.nbItemsProcessedWithWarning = nbItemsProcessedWithWarning;
		this.reportBuilder = reportBuilder;
	}

	public ReportingDto() {

	}

	public void ok(){
		this.nbItemsCorrectlyProcessed++;
	}

	public void ko(){
		this.nbItemsProcessedWithError++;
	}

	public void warn(){
		this.nbItemsProcessedWithWarning++;
	}

	public void rep(String rep){
		// Each entry is prefixed by a space and ends with a newline, for example rep("x") appends
		// " x" and a line break.
		reportBuilder.append(" ").append(rep).append("\n");
	}


	public Long getNbItemsToProcess() {
		return nbItemsToProcess;
	}

	public void setNbItemsToProcess(Long nbItemsToProcess) {
		this.nbItemsToProcess = nbItemsToProcess;
	}

	public Long getNbItemsProcessedWithError() {
		return nbItemsProcessedWithError;
	}

	public void setNbItemsProcessedWithError(Long nbItemsProcessedWithError) {
		this.nbItemsProcessedWithError = nbItemsProcessedWithError;
	}

	public Long getNbItemsCorrectlyProcessed() {
		return nbItemsCorrectlyProcessed;
	}

	public void setNbItemsCorrectlyProcessed(Long nbItemsCorrectlyProcessed) {
		this.nbItemsCorrectlyProcessed = nbItemsCorrectlyProcessed;
	}

	public Long getNbItemsProcessedWithWarning() {
		return nbItemsProcessedWithWarning;
	}

	public void setNbItemsProcessedWithWarning(Long nbItemsProcessedWithWarning) {
		this.nbItemsProcessedWithWarning = nbItemsProcessedWithWarning;
	}

	public StringBuilder getReportBuilder() {
		return reportBuilder;
	}

	public void setReportBuilder(StringBuilder reportBuilder) {
		this.reportBuilder = reportBuilder;
	}
}
