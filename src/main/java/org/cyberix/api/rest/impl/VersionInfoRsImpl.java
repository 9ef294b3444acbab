/*
 * Serves version details read from the classpath resource version_overlay.json. Jackson parses the
 * file into a map of named sections, each holding string key-value pairs.
 */
package org.cyberix.api.rest.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.ejb.Stateless;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.api.rest.VersionInfoRs;

@Stateless
public class VersionInfoRsImpl extends BaseRs implements VersionInfoRs {

	ObjectMapper mapper = new ObjectMapper();

	@Override
	public Response getVersion() {
		// The map starts empty, so if reading or parsing fails the endpoint still answers 200 with
		// an empty JSON object.
		Map<String, Map<String, String>> version = new HashMap<String, Map<String, String>>();
		try (InputStream stream = getClass().getClassLoader().getResourceAsStream("version_overlay.json")) {
			// The file must be an object of objects with string values, such as {"a":{"b":"c"}}.
			// Any other shape makes Jackson throw, and the empty map is kept.
			version = mapper.readValue(stream, new TypeReference<Map<String, Map<String, String>>>() { });
		} catch (Exception e) {
			log.error("There was a problem loading version information : {}", e.getMessage());
			log.debug(e.getLocalizedMessage(), e);
		}

		return Response.ok()
				.entity(version)
				.type(MediaType.APPLICATION_JSON_TYPE)
				.build();

	}

}
