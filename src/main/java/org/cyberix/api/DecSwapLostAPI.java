/*
 * Stores a terminal event request as a JSON file and records it in a custom table. actPrelude
 * serializes the request with Jackson and writes it as
 * GEMS/<eventDate>/event_<eventDate>_<timestamp> under the current provider's chroot. It then adds
 * a RECEIVED row to the GEMS_FILE custom table. Paths are checked canonically against the GEMS
 * directory before writing. A request that cannot be serialized is skipped without error.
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
public class DecSwapLostAPI extends BaseApi {

    @Inject
    private CustomTableApi customTableApi;

    public void actPrelude(TerminalDecLostSwapRequestDTO terminals) throws IngenicoBusinessApiException {

        String json = generateStringV2(terminals);

        if (json != null && !json.isEmpty()) {

            // The name joins "event", the request's event date and a millisecond timestamp with
            // underscores; the same event date also names the subdirectory.
            String filename = String.join("_",
                    "event",
                    terminals.getEventDate(),
                    DateUtils.formatDateWithPattern(new Date(), DateUtils.DATE_TIME_MS_NOZONE_PATTERN));


            // save to file system and to table
            saveDataToFile(json,filename,terminals.getEventDate());
            // The table row gets the bare file name, not the full path, and is created only when
            // saveDataToFile has written the file: it rethrows its IOException as an unchecked exception.
            createGEMSFile(filename, terminals.getEventDate());
        }

    }

    private String generateStringV2(TerminalDecLostSwapRequestDTO reportRequestDTO) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(reportRequestDTO);
        } catch (JsonProcessingException e) {
            // The failure is logged with the event date and null is returned, which actPrelude
            // treats as nothing to store.
            log.error("error while preparing json. eventDate="+reportRequestDTO.getEventDate());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The event date becomes a subdirectory of GEMS. Both that directory and the final file are
     * checked against GEMS before anything is written under it. IO errors are logged and
     * rethrown as an unchecked exception.
     */
    private void saveDataToFile(String data, String filename, String eventDate) {

        try {

            ParamBean parambean = paramBeanFactory.getInstance();
            String providerRoot = parambean.getChrootDir(currentUser.getProviderCode());
            // GEMS sits directly under the provider's chroot directory; mkdirs creates any missing
            // parents.
            String dir = String.join(File.separator, providerRoot, "GEMS");
            File directory = new File(dir);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String dirCust = String.join(File.separator, dir, eventDate);
            File directoryCustomer = new File(dirCust);
            // Stops an event date such as "../x" from placing its directory outside GEMS.
            if (!isWithin(directory, directoryCustomer)) {
                throw new IOException("Event directory is outside of the GEMS directory");
            }
            if (!directoryCustomer.exists()) {
                // Uses mkdirs, so an event date containing separators yields nested directories,
                // which the check above keeps within GEMS.
                directoryCustomer.mkdirs();
            }
            // From here on, filename holds the full path, so the log and exception below report
            // the full path for failures after this point.
            filename = String.join(File.separator, dirCust, filename);
            // The file is checked against GEMS itself rather than against the event directory.
            if (!isWithin(directory, new File(filename))) {
                throw new IOException("File is outside of the GEMS directory");
            }

            // There is no existence check: FileWriter overwrites a file at the same path, and it
            // uses the platform default charset.
            BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
            writer.write(data);
            writer.close();

        } catch (IOException e) {
            log.warn("Unable to create file based on {} {}", filename, e.getMessage());
            e.printStackTrace();
            throw new IllegalStateException("Unable to create file based on " + filename, e);

        }
    }

    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    public void createGEMSFile(String filename, String eventDate) {

        UnitaryCustomTableDataDto unitaryCustomTableDataDto = new UnitaryCustomTableDataDto();
        // CREATED is the time of this call, taken separately from the timestamp in the file name.
        Date createdDate = new Date();
        CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
        LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
        properties.put("FILENAME", filename);
        properties.put("STATUS", "RECEIVED");
        properties.put("CREATED", createdDate);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_PATTERN);
        try {
            // The event date is parsed with DateUtils.DATE_PATTERN. parse reads from the start of
            // the text, so trailing text after a matching date is ignored.
            java.util.Date parsedDate = dateFormat.parse(eventDate);
            properties.put("event_date", parsedDate);
        } catch (ParseException e) {
            // event_date is left unset when the event date cannot be parsed
        }
        customTableRecordDto.setValues(properties);
        unitaryCustomTableDataDto.setValue(customTableRecordDto);
        unitaryCustomTableDataDto.setCustomTableCode("GEMS_FILE");
        customTableApi.create(unitaryCustomTableDataDto);
    }
}
