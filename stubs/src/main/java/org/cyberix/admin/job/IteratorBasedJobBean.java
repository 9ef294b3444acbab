// Stand-in for the billing platform's IteratorBasedJobBean: gets the items, processes each, counting successes and errors.
package org.cyberix.admin.job;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.cyberix.admin.async.SynchronizedIterator;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.start.Jpa;

public abstract class IteratorBasedJobBean<T> extends BaseJobBean {

    /**
     * Each item is processed in its own transaction: a failing item is rolled back and counted as an error,
     * the others go on.
     */
    /** Whether each item is processed in a transaction of its own (the stand-in always does so). */
    protected boolean isProcessItemInNewTx() {
        return true;
    }

    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance, Function<JobExecutionResultImpl, Optional<Iterator<T>>> initFunction,
            BiConsumer<T, JobExecutionResultImpl> processSingleItemFunction, BiConsumer<List<T>, JobExecutionResultImpl> processMultipleItemsFunction,
            Consumer<JobExecutionResultImpl> finalizeFunction) {
        execute(jobExecutionResult, jobInstance, initFunction, processSingleItemFunction, processMultipleItemsFunction, null, finalizeFunction);
    }

    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance, Function<JobExecutionResultImpl, Optional<Iterator<T>>> initFunction,
            BiConsumer<T, JobExecutionResultImpl> processSingleItemFunction, BiConsumer<List<T>, JobExecutionResultImpl> processMultipleItemsFunction,
            Function<JobExecutionResultImpl, Boolean> hasMoreFunction, Consumer<JobExecutionResultImpl> finalizeFunction) {

        Optional<Iterator<T>> iterator = Jpa.inNewTransaction(() -> initFunction.apply(jobExecutionResult));
        if (iterator == null || !iterator.isPresent()) {
            return;
        }
        Iterator<T> it = iterator.get();
        if (it instanceof SynchronizedIterator && jobExecutionResult.getNbItemsToProcess() == 0) {
            jobExecutionResult.setNbItemsToProcess(((SynchronizedIterator<T>) it).getSize());
        }
        List<T> batch = new ArrayList<>();
        while (it.hasNext()) {
            T item = it.next();
            if (item == null) {
                break;
            }
            if (processSingleItemFunction != null) {
                try {
                    Jpa.inNewTransaction(() -> {
                        processSingleItemFunction.accept(item, jobExecutionResult);
                        return null;
                    });
                    jobExecutionResult.registerSucces();
                } catch (RuntimeException e) {
                    log.error("Failed to process item {}", item, e);
                    jobExecutionResult.registerError(String.valueOf(e.getMessage()));
                }
            } else {
                batch.add(item);
            }
        }
        if (processMultipleItemsFunction != null && !batch.isEmpty()) {
            try {
                Jpa.inNewTransaction(() -> {
                    processMultipleItemsFunction.accept(batch, jobExecutionResult);
                    return null;
                });
                jobExecutionResult.addNbItemsCorrectlyProcessed(batch.size());
            } catch (RuntimeException e) {
                log.error("Failed to process items", e);
                jobExecutionResult.addNbItemsProcessedWithError(batch.size());
                jobExecutionResult.addErrorReport(String.valueOf(e.getMessage()));
            }
        }
        if (finalizeFunction != null) {
            Jpa.inNewTransaction(() -> {
                finalizeFunction.accept(jobExecutionResult);
                return null;
            });
        }
    }
}
