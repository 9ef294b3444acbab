/*
 * Serializes a TerminalDecLostSwapRequestDTO to JSON, writes it to a file under the current
 * provider's chroot GEMS directory in a subfolder named after the event date, then registers that
 * file in the GEMS_FILE custom table with status RECEIVED. actPrelude drives the flow and does
 * nothing when serialization yields null or empty text.
 */
package org.cyberix.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.dto.terminal.action.declostswap.TerminalDecLostSwapRequestDTO;
import org.cyberix.exception.IngenicoBusinessApiException;
import org.cyberix.service.utils.DateUtils;

@Stateless
public class DecSwapLostAPI extends BaseApi	{

	@Inject
	private CustomTableApi customTableApi;

	public void actPrelude(TerminalDecLostSwapRequestDTO terminals) throws IngenicoBusinessApiException {
		
		String json = generateStringV2(terminals);

		if(json != null && !json.isEmpty()) {
			// The name is "event", the event date and the current time in the pattern's format,
			// joined by underscores, so requests for the same event date get separate files.
			String filename = String.join("_", "event", terminals.getEventDate(),
				DateUtils.formatDateWithPattern(new Date(), DateUtils.DATE_TIME_MS_NOZONE_PATTERN));

			// The record is created only when the file was written, because saveDataToFile rethrows
			// its IOException as an unchecked exception.
			saveDataToFile(json, filename, terminals.getEventDate());
			createGEMSFile(filename, terminals.getEventDate());
		}
	}

	private String generateStringV2 (TerminalDecLostSwapRequestDTO reportRequestDTO) {
		
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(reportRequestDTO);

		} catch (JsonProcessingException e) {
			log.error("error while preparing json. eventDate=" + reportRequestDTO.getEventDate());
			e.printStackTrace();
		}
		// Returning null on a serialization failure makes actPrelude skip both the file and the
		// table record.
		return null;
	}

	private void saveDataToFile(String data, String filename, String eventDate) {

		try {
			ParamBean parambean = paramBeanFactory.getInstance();
			String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
			String dir = providerRoot + "/GEMS";
			File directory = new File(dir);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			String dirCust = dir + "/" + eventDate;
			File directoryCustomer = new File(dirCust);
			// Both the event date and the file name come from the request, so both canonical paths
			// must stay under the GEMS directory; an event date of "../x" resolves outside it and
			// raises the IOException below.
			if (!isInsideDirectory(directory, directoryCustomer)
					|| !isInsideDirectory(directory, new File(dirCust + "/" + filename))) {
				throw new IOException("Path is outside of " + dir);
			}
			if (!directoryCustomer.exists()) {
				directoryCustomer.mkdirs();
			}
			filename = dirCust + "/" + filename;
			// FileWriter replaces any existing file with the same name.
			BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
			writer.write(data);
			writer.close();

		} catch (IOException e) {
			log.warn("Unable to create file based on " + filename + " " + e.getMessage());
			e.printStackTrace();
			// Wrapping in an unchecked exception stops actPrelude before the table record is
			// created.
			throw new IllegalStateException("Unable to create file based on " + filename, e);
		}
	}

	private static boolean isInsideDirectory(File base, File file) throws IOException {
		// Canonical paths resolve ".." and links, and Path.startsWith compares whole name
		// elements, so a sibling such as "GEMS2" is not treated as inside "GEMS".
		return file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
	}

	public void createGEMSFile(String filename, String eventDate) {

		UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
		Date createdDate = new Date();
		CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
		LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
		// Only the bare file name is stored, not the directory it was written to.
		properties.put("FILENAME", filename);
		properties.put("STATUS", "RECEIVED");
		properties.put("CREATED", createdDate);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// If the event date does not parse as yyyy-MM-dd, event_date is left out but the record is
		// still created.
		try {	Date d = df.parse(eventDate);
			properties.put("event_date", d);
		} catch (ParseException e) {			}
		
		customTableRecordDto.setValues(properties);
		unitaryCustomTableDataDto.setValue(customTableRecordDto);
		unitaryCustomTableDataDto.setCustomTableCode("GEMS_FILE");
		customTableApi.create(unitaryCustomTableDataDto);
	}
}
