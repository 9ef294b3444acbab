// Stand-in for the billing platform's JobExecutionResultImpl (counts and report of one job run): only the members this project uses.
package org.cyberix.model.jobs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class JobExecutionResultImpl {

    /** Id of the run once stored (null while running). */
    private Long id;

    private JobInstance jobInstance;

    private Date startDate = new Date();

    private Date endDate;

    private final AtomicLong nbItemsToProcess = new AtomicLong();

    private final AtomicLong nbItemsCorrectlyProcessed = new AtomicLong();

    private final AtomicLong nbItemsProcessedWithWarning = new AtomicLong();

    private final AtomicLong nbItemsProcessedWithError = new AtomicLong();

    private final StringBuffer report = new StringBuffer();

    private final List<String> errors = new ArrayList<>();

    private final List<String> warnings = new ArrayList<>();

    private boolean done = true;

    public JobExecutionResultImpl() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public JobExecutionResultImpl(JobInstance jobInstance) {
        this.jobInstance = jobInstance;
    }

    public JobInstance getJobInstance() {
        return jobInstance;
    }

    public void setJobInstance(JobInstance jobInstance) {
        this.jobInstance = jobInstance;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getNbItemsToProcess() {
        return nbItemsToProcess.get();
    }

    public void setNbItemsToProcess(long nb) {
        nbItemsToProcess.set(nb);
    }

    public void addNbItemsToProcess(long nb) {
        nbItemsToProcess.addAndGet(nb);
    }

    public long getNbItemsCorrectlyProcessed() {
        return nbItemsCorrectlyProcessed.get();
    }

    public void setNbItemsCorrectlyProcessed(long nb) {
        nbItemsCorrectlyProcessed.set(nb);
    }

    public void addNbItemsCorrectlyProcessed(long nb) {
        nbItemsCorrectlyProcessed.addAndGet(nb);
    }

    public long getNbItemsProcessedWithWarning() {
        return nbItemsProcessedWithWarning.get();
    }

    public void setNbItemsProcessedWithWarning(long nb) {
        nbItemsProcessedWithWarning.set(nb);
    }

    public void addNbItemsProcessedWithWarning(long nb) {
        nbItemsProcessedWithWarning.addAndGet(nb);
    }

    public long getNbItemsProcessedWithError() {
        return nbItemsProcessedWithError.get();
    }

    public void setNbItemsProcessedWithError(long nb) {
        nbItemsProcessedWithError.set(nb);
    }

    public void addNbItemsProcessedWithError(long nb) {
        nbItemsProcessedWithError.addAndGet(nb);
    }

    public synchronized void registerSucces() {
        nbItemsCorrectlyProcessed.incrementAndGet();
    }

    public synchronized void registerWarning(String message) {
        nbItemsProcessedWithWarning.incrementAndGet();
        warnings.add(message);
        addReport(message);
    }

    public synchronized void registerWarning(Object id, String message) {
        registerWarning(id + ": " + message);
    }

    public synchronized void registerError() {
        nbItemsProcessedWithError.incrementAndGet();
    }

    public synchronized void registerError(String message) {
        nbItemsProcessedWithError.incrementAndGet();
        errors.add(message);
        addReport(message);
    }

    public synchronized void registerError(Object id, String message) {
        registerError(id + ": " + message);
    }

    public synchronized void addErrorReport(String message) {
        errors.add(message);
        addReport(message);
    }

    public synchronized void addReport(String message) {
        if (message == null) {
            return;
        }
        if (report.length() > 0) {
            report.append('\n');
        }
        report.append(message);
    }

    public String getReport() {
        return report.toString();
    }

    public synchronized void setReport(String text) {
        report.setLength(0);
        if (text != null) {
            report.append(text);
        }
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /** The summary the platform shows at the end of a run. */
    public String summary() {
        return "Job " + (jobInstance != null ? jobInstance.getCode() : "?") + " finished: " + getNbItemsToProcess() + " items to process, "
                + getNbItemsCorrectlyProcessed() + " items processed, " + getNbItemsProcessedWithWarning() + " warnings, " + getNbItemsProcessedWithError()
                + " errors" + (report.length() > 0 ? "\nReport:\n" + report : "");
    }

    @Override
    public String toString() {
        return summary();
    }
}
