package com.obroto.rfp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.JsonR63;
import org.cyberix.service.rfp.JsonR63Service;

/**
 * Loads the R63 flow files (load curves) that the grid operator returns for the M023 requests:
 * files named like *_R63_*.json (or the "fileNameRegex" of the context) under baseDir/in, checked
 * against the JSON schema "jsonSchemaFile" (draft "specVersion", default 07). Each valid file is
 * stored as one payload to process (ao_json_r63, no status yet), logged TREATED and moved to
 * baseDir/out; an unreadable one is logged ERR_CHAR_900 and moved to baseDir/rejected.
 */
public class M023R63FlowLoadingScript extends M023FlowLoadingScript {

	private static final long serialVersionUID = 1L;

	private static final String R63_FLOW_CODE = "R63";
	private static final String R63_FILE_NAME_REGEX = ".*_R63_.*\\.json";
	private static final String DEFAULT_SPEC_VERSION = "07";

	private final transient JsonR63Service r63Service = (JsonR63Service) getServiceInterface(JsonR63Service.class.getSimpleName());

	@Override
	public void execute(Map<String, Object> methodContext) throws BusinessException {
		// The parent's execute reads these fields, so they are set first.
		this.flowCode = R63_FLOW_CODE;
		// A key that is present with a null value gives null, not the default. A value that is not
		// a String throws ClassCastException.
		this.fileNameRegex = (String) methodContext.getOrDefault("fileNameRegex", R63_FILE_NAME_REGEX);
		this.specVersion = (String) methodContext.getOrDefault("specVersion", DEFAULT_SPEC_VERSION);
		super.execute(methodContext);
	}

	@Override
	public void extractDataFromFile(Path path) {
		try {
			JsonR63 jsonR63 = new JsonR63();
			// The whole file is read into memory. Malformed UTF-8 bytes are replaced rather than
			// rejected, so only read or store failures reach the catch.
			jsonR63.setPayload(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
			r63Service.createPayload(jsonR63);
		} catch (Exception e) {
			moveToDirectory(path, rejectedDir);
			saveLogRow(flowCode, path.getFileName().toString(), ERR_CHAR_900, REJECTED);
			throw new BusinessException("Chargement impossible : " + e.getMessage());
		}
		// The log row and the move happen only after the payload is stored. A failure in either
		// one happens outside the catch, so the file is not moved to rejected.
		saveLogRow(flowCode, path.getFileName().toString(), null, TREATED);
		moveToDirectory(path, outputDir);
		report.ok();
		report.rep("Fichier chargé : " + path.getFileName());
	}
}
