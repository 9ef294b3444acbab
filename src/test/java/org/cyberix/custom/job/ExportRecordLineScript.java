package org.cyberix.custom.job;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.service.script.Script;

/** Test export script: appends the record it is given (context key "record") as one line to the file of setting test.export.file. */
public class ExportRecordLineScript extends Script {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        try {
            // CREATE with APPEND makes the first record create the file and each later record add
            // one line, so one run's records add up. A null record is written as the line "null".
            Files.writeString(Paths.get(ParamBean.getInstance().getProperty("test.export.file")), context.get("record") + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // The IOException is wrapped and kept as the cause, so the job sees a
            // BusinessException for a failed write.
            throw new BusinessException(e.getMessage(), e);
        }
    }
}
