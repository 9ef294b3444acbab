package org.cyberix.admin.job;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.cyberix.dto.biztalk.response.BiztalkResponseDTO;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Helpers shared by the job beans: waiting for the asynchronous work sets they launched, and reading a
 * Biztalk answer.
 */
public final class JobUtils {

    private static final Logger log = LoggerFactory.getLogger(JobUtils.class);

    private JobUtils() {
    }

    /**
     * Blocks until every future is done. A failed work set is counted as one error on the job result,
     * with its cause in the report, and the remaining futures are still awaited.
     */
    public static void waitForFuturesToComplete(List<Future<String>> futures, JobExecutionResultImpl jobExecutionResult, String jobName) {
        for (Future<String> future : futures) {
            try {
                // Waits without a timeout, so a work set that never finishes holds the caller
                // here.
                future.get();
            } catch (InterruptedException e) {
                // It was cancelled from outside - no interest
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                // registerError receives the cause's message, which is null for exceptions created
                // without one.
                jobExecutionResult.registerError(cause.getMessage());
                log.error("{} : failed to execute async method", jobName, cause);
            }
        }
    }

    /**
     * When parsing fails, the error is logged and an empty DTO is returned instead of an exception
     * being thrown.
     */
    public static BiztalkResponseDTO createBiztalkResponseDto(String json) {
        log.info("Biztalk response : {}", json);
        BiztalkResponseDTO biztalkResponseDTO = new BiztalkResponseDTO();
        try {
            // When parsing fails, the DTO built just above is returned with all fields at their
            // constructor values.
            biztalkResponseDTO = new ObjectMapper().readValue(json, BiztalkResponseDTO.class);
        } catch (IOException e) {
            log.error("Failed to read Biztalk response", e);
        }
        return biztalkResponseDTO;
    }
}
