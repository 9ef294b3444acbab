/*
 * Runs a script over one group of CSV rows in its own asynchronous new transaction, then copies
 * the group's rows to an output file or a reject file depending on whether an exception was
 * thrown. Concurrent calls share the two writers and the job result, so each writer is locked
 * while a group is written to it. Rows are serialised with mapToCharArray.
 */
package org.cyberix.custom.job;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.UnitFlatFileProcessingJobBean;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.security.keycloak.CurrentUserProvider;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInterface;
import org.cyberix.util.ApplicationProvider;
import org.slf4j.Logger;

@Stateless
public class CustomFlatFileProcessingV3 {
	// Logger injecté pour les logs
	@Inject
	private Logger log;
	@Inject
	private UnitFlatFileProcessingJobBean unitFlatFileProcessingJobBean;
	@Inject
	@CurrentUser
	protected CyberixUser currentUser;
	@Inject
	@ApplicationProvider
	protected Provider appProvider;
	@Inject
	private CurrentUserProvider currentUserProvider;

	/**
	 * Always completes with OK; failures are reported only through result and the reject file.
	 */
	@Asynchronous
	@JpaAmpNewTx
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Future<String> processGroupedLinesAsyncInOneTx(JobExecutionResultImpl result, ScriptInterface script, String reference, List<CSVProcessor.LineData> rtLinesData,
			CyberixUser lastCurrentUser, String recordVariableName, String fileName, String filenameVariableName, PrintWriter rejectFileWriter, PrintWriter outputFileWriter)
			throws BusinessException {

		try {
			Map<String, Object> context = new HashMap<>();
			context.put("reference", reference);
			context.put("rtsLines", rtLinesData); // Passer le groupe de lignes au script
			context.put(Script.CONTEXT_CURRENT_USER, lastCurrentUser);

			// The asynchronous call runs on another thread, so the caller's user must be
			// re-established before the script runs.
			currentUserProvider.reestablishAuthentication(lastCurrentUser);

			unitFlatFileProcessingJobBean.execute(script, context);

			synchronized (outputFileWriter) {
				for (CSVProcessor.LineData line : rtLinesData) {
					outputFileWriter.print(mapToCharArray(line.getData()));
				}
			}
			result.registerSucces();
		} catch (Exception e) {

			// Any exception rejects the whole group, not only the row that caused it, and the
			// exception message becomes the recorded error reason.
			String errorReason = e.getMessage();
			synchronized (rejectFileWriter) {
				for (CSVProcessor.LineData line : rtLinesData) {
					rejectFileWriter.print(mapToCharArray(line.getData()));
				}
			}

			result.registerError("file=" + fileName + " : " + errorReason);
		}
		return new AsyncResult<>("OK");
	}

	/**
	 * Writes the map's values in insertion order joined by semicolons, without the keys, and ends
	 * with a newline, so {a=1, b=2} gives 1;2 followed by a newline; a null or empty map gives an
	 * empty array.
	 */
	public static char[] mapToCharArray(LinkedHashMap<String, String> map) {
		if (map == null || map.isEmpty()) {
			return new char[0];
		}

		// Joindre les valeurs par un point-virgule
		String resultString = map.entrySet().stream()
				.map(entry -> entry.getValue()) // Récupérer uniquement les valeurs
				.collect(Collectors.joining(";")); // Les joindre avec ";"

		resultString += '\n';
		// Convertir la chaîne en tableau de caractères
		return resultString.toCharArray();
	}

}
