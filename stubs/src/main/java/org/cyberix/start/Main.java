// The program's start (takes the billing platform's place): serve [port] | job <JobClass> [key=value…] | script <ScriptClass> [key=value…].
package org.cyberix.start;

import java.util.Map;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.service.script.Script;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // Library start-up chatter at warning level and above only (a -D setting on the command line wins).
        for (String logger : new String[] { "org.hibernate", "org.jboss", "io.undertow", "org.xnio" }) {
            if (System.getProperty("org.slf4j.simpleLogger.log." + logger) == null) {
                System.setProperty("org.slf4j.simpleLogger.log." + logger, "warn");
            }
        }
        if (System.getProperty("org.slf4j.simpleLogger.log.org.hibernate.boot.internal.InFlightMetadataCollectorImpl") == null) {
            // Every entity names its sequence generator ID_GENERATOR, as the platform's do: not worth a warning each.
            System.setProperty("org.slf4j.simpleLogger.log.org.hibernate.boot.internal.InFlightMetadataCollectorImpl", "error");
        }
        if (args.length == 0) {
            usage();
            System.exit(2);
        }
        switch (args[0]) {
        case "serve": {
            int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(Jpa.setting("http.port", "HTTP_PORT", "8080"));
            Platform.boot();
            RestServer server = RestServer.start("localhost", port);
            System.out.println("Serving " + server.resourceCount() + " REST resources on http://localhost:" + port + "/");
            Thread.currentThread().join();
            break;
        }
        case "job": {
            if (args.length < 2) {
                usage();
                System.exit(2);
            }
            Platform.boot();
            JobExecutionResultImpl result = JobRunner.run(args[1], JobRunner.keyValues(args, 2));
            Platform.shutdown();
            System.exit(result.getNbItemsProcessedWithError() > 0 ? 1 : 0);
            break;
        }
        case "script": {
            if (args.length < 2) {
                usage();
                System.exit(2);
            }
            Platform.boot();
            Map<String, Object> context = ScriptRunner.run(args[1], JobRunner.keyValues(args, 2));
            System.out.println("Script " + args[1] + " ended");
            for (String key : new String[] { Script.RESULT_VALUE, Script.JOB_RESULT_NB_OK, Script.JOB_RESULT_NB_WARN, Script.JOB_RESULT_NB_KO, Script.JOB_RESULT_REPORT }) {
                if (context.containsKey(key)) {
                    System.out.println("  " + key + ": " + context.get(key));
                }
            }
            // any other entry the script put in the context (e.g. a valuation script's VALO_RESULT)
            Map<String, String> given = JobRunner.keyValues(args, 2);
            for (Map.Entry<String, Object> e : new java.util.TreeMap<>(context).entrySet()) {
                if (!given.containsKey(e.getKey()) && !e.getKey().startsWith("CONTEXT_") && !java.util.Arrays.asList(Script.RESULT_VALUE, Script.JOB_RESULT_NB_OK,
                    Script.JOB_RESULT_NB_WARN, Script.JOB_RESULT_NB_KO, Script.JOB_RESULT_REPORT).contains(e.getKey())) {
                    System.out.println("  " + e.getKey() + ": " + e.getValue());
                }
            }
            Platform.shutdown();
            System.exit(0);
            break;
        }
        default:
            usage();
            System.exit(2);
        }
    }

    private static void usage() {
        System.err.println("Usage: Main serve [port] | job <JobClass> [key=value...] | script <ScriptClass> [key=value...]");
        System.err.println("Database: -Ddb.url=jdbc:postgresql://host:port/db (or DB_URL), -Ddb.user (DB_USER), -Ddb.password (DB_PASSWORD);");
        System.err.println("          default jdbc:postgresql://localhost:5432/cyberix, user cyberix, password cyberix.");
    }
}
