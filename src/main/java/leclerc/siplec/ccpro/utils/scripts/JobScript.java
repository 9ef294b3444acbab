package leclerc.siplec.ccpro.utils.scripts;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.Script;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script run by a scripting job: the job's counters and report are kept in a {@link JobContext}
 * and written back into the script context, where the job reads them at the end.
 */
public abstract class JobScript extends Script {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        // One JobContext per run, so the counters always start at zero.
        JobContext jobContext = new JobContext(context);
        try {
            execute(jobContext);
        } finally {
            jobContext.publish();
        }
    }

    /**
     * The job's work; report each item through the job context.
     */
    protected abstract void execute(JobContext jobContext) throws BusinessException;

    /**
     * Counts the items handled by the job (OK, warning, KO) and gathers the messages into the job
     * report.
     */
    public static class JobContext {

        private static final Logger LOG = LoggerFactory.getLogger(JobContext.class);

        private final Map<String, Object> context;
        private long nbOK;
        private long nbWARN;
        private long nbKO;
        private final StringBuilder report = new StringBuilder();

        public JobContext(Map<String, Object> context) {
            this.context = context;
        }

        public Map<String, Object> getContext() {
            return context;
        }

        /**
         * Only counts; nothing is added to the report or the log.
         */
        public void reportOK() {
            nbOK++;
        }

        public void reportOK(String message) {
            nbOK++;
            addReport("OK", message);
        }

        public void reportWARN(String message) {
            nbWARN++;
            // WARN and KO messages are logged as well as reported; OK messages only go into the
            // report.
            LOG.warn(message);
            addReport("WARN", message);
        }

        public void reportKO(String message) {
            nbKO++;
            LOG.error(message);
            addReport("KO", message);
        }

        public long getNbOK() {
            return nbOK;
        }

        public long getNbWARN() {
            return nbWARN;
        }

        public long getNbKO() {
            return nbKO;
        }

        public String getReport() {
            return report.toString();
        }

        private void addReport(String level, String message) {
            // The newline goes only between entries, so there is no leading or trailing blank
            // line. For example: "OK : a\nKO : b".
            if (report.length() > 0) {
                report.append('\n');
            }
            report.append(level).append(" : ").append(message);
        }

        /**
         * Writes the counters and the report into the script context.
         */
        public void publish() {
            // The counters are written as long values, and the report as a single string.
            context.put(Script.JOB_RESULT_NB_OK, nbOK);
            context.put(Script.JOB_RESULT_NB_WARN, nbWARN);
            context.put(Script.JOB_RESULT_NB_KO, nbKO);
            context.put(Script.JOB_RESULT_REPORT, report.toString());
        }
    }
}
