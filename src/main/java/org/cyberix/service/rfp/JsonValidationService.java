/*
 * Checks a JSON file on disk against a JSON Schema file, using the networknt validator for the
 * requested draft and Jackson to parse the data. validateJson resolves the draft through
 * getSpecVersion first, so an unsupported version fails before any file is opened. Schema
 * violations and read failures both surface as BusinessException.
 */
package org.cyberix.service.rfp;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.networknt.schema.JsonSchema;
import com.networknt.schema.JsonSchemaFactory;
import com.networknt.schema.SpecVersion;
import com.networknt.schema.ValidationMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Set;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;

@Stateless
public class JsonValidationService {

	public void validateJson(String jsonFilePath, String jsonSchemaFilePath, String specVersion)
			throws BusinessException {
		try {
			// Create a schema factory with the specified specVersion
			JsonSchemaFactory factory = JsonSchemaFactory.getInstance(getSpecVersion(specVersion));

			// Load the JSON schema
			JsonSchema jsonSchema;
			// try-with-resources closes the schema stream once the schema is built, before the
			// data file is read.
			try (FileInputStream schemaInputStream = new FileInputStream(jsonSchemaFilePath)) {
				jsonSchema = factory.getSchema(schemaInputStream);
			}

			// Load the JSON file
			ObjectMapper mapper = new ObjectMapper();
			JsonNode jsonNode = mapper.readTree(new File(jsonFilePath));

			// Validate the JSON file
			Set<ValidationMessage> validationMessages = jsonSchema.validate(jsonNode);

			if (!validationMessages.isEmpty()) {
				// All messages are joined one per line after the header, so two violations produce
				// a three-line message.
				StringBuilder errorMessage = new StringBuilder("JSON validation failed:");
				for (ValidationMessage message : validationMessages) {
					errorMessage.append("\n").append(message.getMessage());
				}
				throw new BusinessException(errorMessage.toString());
			}

		} catch (IOException e) {
			throw new BusinessException("Failed to read JSON or schema file: " + e.getMessage(), e);
		}
	}

	private SpecVersion.VersionFlag getSpecVersion(String specVersion) {
		// Accepts only the five listed strings. A null argument makes the switch throw
		// NullPointerException.
		switch (specVersion) {
		case "2020-12":
			return SpecVersion.VersionFlag.V202012;
		case "2019-09":
			return SpecVersion.VersionFlag.V201909;
		case "07":
			return SpecVersion.VersionFlag.V7;
		case "06":
			return SpecVersion.VersionFlag.V6;
		case "04":
			return SpecVersion.VersionFlag.V4;
		default:
			throw new BusinessException("Unsupported specVersion: " + specVersion);
		}
	}
}
