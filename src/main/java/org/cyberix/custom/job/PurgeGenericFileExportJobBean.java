/*
 * Purges expired export requests: it reads the job's retention, optional lower date bound and
 * template codes, lists the matching rows of the export request table, then for each row deletes
 * its file under the provider's chroot directory and afterwards the row itself. Parameter problems
 * stop the run before any deletion and end up as the report text. Per-row failures are collected
 * by error code and listed with their request ids. Counts of deleted files, deleted rows and
 * failures go into the job result.
 */
package org.cyberix.custom.job;

import java.io.File;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.BaseJobBean;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;
import org.slf4j.Logger;

@Stateless
public class PurgeGenericFileExportJobBean extends BaseJobBean implements Serializable {

	private static final long serialVersionUID = 2226065462536318649L;

	/**
	 * Same pattern as the one announced in the job's date field description.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String CT_EXPORT_TEMPLATE = "ct_export_templates";
    private static final String CT_EXPORT_REQUESTS = "ct_export_requests";

    /**
     * ERR_001, ERR_002, ERR_005 and ERR_006 abort the run as BusinessException; ERR_003 and
     * ERR_004 are counted per request and listed in the report.
     */
    private static final String ERR_001_MESSAGE = "ERR_001 : Valeur renseignée dans retention_days incorrecte";
    private static final String ERR_002_MESSAGE = "ERR_002 : Valeur renseignée dans template_id incorrecte";
    private static final String ERR_003_MESSAGE = "ERR_003 : Erreur lors de la suppression du fichier physique";
    private static final String ERR_004_MESSAGE = "ERR_004 : Erreur lors de la suppression en base de données";
    private static final String ERR_005_MESSAGE = "ERR_005 : Valeur renseignée dans date_after_which_to_purge mal formatée";
    private static final String ERR_006_MESSAGE = "ERR_006 : Valeur renseignée dans date_after_which_to_purge trop récente";

    @Inject
    private CustomTableService customTableService;

    @Inject
    private ProviderService providerService;
    
    @Inject
    private Logger log;

    @Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {

        // nbOK counts rows removed, nbKO rows left in place, and nbAbsentOK the removed rows that
        // had no file to delete.
        Long nbOK = 0L;
        Long nbKO = 0L;
        Long nbAbsentOK = 0L;

        try {
            // Retention is read first because the date check compares against today minus
            // retentionDays; any exception here skips to the catch, so nothing is deleted and the
            // report holds only the message.
            int retentionDays = getRetentionDays(jobInstance);
            LocalDate dateAfterWhichToPurge = getDateAfterWhichToPurge(jobInstance, retentionDays);
            List<Long> templateIds = getTemplateIds(jobInstance);
            List<Map<String, Object>> requests = getRequestToPurges(retentionDays, templateIds, dateAfterWhichToPurge);

            List<String> err003 = new ArrayList<>();
            List<String> err004 = new ArrayList<>();

            StringBuilder reportStringBuilder = new StringBuilder();
            for (Map<String, Object> request : requests) {
                String filepath = (String) request.get("filepath");
                String requestId = request.get("id").toString();
                boolean purgeSuccess = true;
                boolean fileAbsent = false;

                // A blank filepath or a file that is not on disk counts as absent, and the row is
                // still removed.
                if (StringUtils.isNotBlank(filepath) && checkFileExiste(filepath)) {
                    if (!deleteFile(filepath)) {
                        err003.add(requestId);
                        purgeSuccess = false;
                    }
                } else {
                    fileAbsent = true;
                }

                // The row is removed only after its file is gone, so a file that could not be
                // deleted keeps its request row and is picked up again on a later run.
                if (purgeSuccess && !deleteInDB(requestId)) {
                    err004.add(requestId);
                    purgeSuccess = false;
                }

                if (purgeSuccess) {
                    nbOK++;
                    if (fileAbsent) {
                        nbAbsentOK++;
                    }
                } else {
                    nbKO++;
                }
            }

            // Example: 5 requests, 2 without a file and removed, 1 file delete failing: nbOK 4,
            // nbAbsentOK 2, nbKO 1, giving 2 files and 4 records deleted.
            reportStringBuilder.append(nbOK - nbAbsentOK).append(" fichiers supprimés \n");
            reportStringBuilder.append(nbOK).append(" enregistrements supprimés \n");

            if (!err003.isEmpty()) {
                reportStringBuilder.append(err003.size()).append(" ").append(ERR_003_MESSAGE).append(" id ").append(String.join(", ", err003)).append("\n");
            }

            if (!err004.isEmpty()) {
                reportStringBuilder.append(err004.size()).append(" ").append(ERR_004_MESSAGE).append(" id ").append(String.join(", ", err004)).append("\n");
            }

            result.addNbItemsCorrectlyProcessed(nbOK);
            result.addNbItemsProcessedWithError(nbKO);
            result.addReport(reportStringBuilder.toString());
        } catch (Exception exception) {
            log.error(exception.getMessage(), exception);
            result.addReport(exception.getMessage());
        }

        // Kept outside the try so a run aborted by a parameter error still records a total, then
        // zero.
        result.addNbItemsToProcess(nbOK + nbKO);
    }

    private boolean deleteInDB(String requestId) {
        try {
            // A count of zero removed rows is treated the same as an exception: the id goes to
            // ERR_004.
            int deleted = customTableService.remove(CT_EXPORT_REQUESTS, Long.valueOf(requestId));
            return deleted != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resolves the configured codes to template ids; if any requested code has no matching row the
     * whole run aborts with ERR_002 rather than purging only the known ones.
     */
    private List<Long> getTemplateIds(JobInstance jobInstance) {
        List<String> templateCodes = parseTemplateCodes(jobInstance);
        Map<String, Object> filter = Map.of("inList template_code", templateCodes);
        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        List<Map<String, Object>> templates = customTableService.list(CT_EXPORT_TEMPLATE, paginationConfiguration);
        List<String> existingCodes = templates.stream().map(map -> (String) map.get("template_code")).collect(Collectors.toList());
        List<Long> existingIds = templates.stream().map(map -> ((Number) map.get("id")).longValue()).collect(Collectors.toList());
        List<String> missingCodes = templateCodes.stream().filter(id -> !existingCodes.contains(id)).collect(Collectors.toList());

        if (!missingCodes.isEmpty()) {
            throw new BusinessException(ERR_002_MESSAGE);
        }

        return existingIds;
    }

    private int getRetentionDays(JobInstance jobInstance) {
        try {
            // A non-Long value makes this cast throw ClassCastException, which the catch below
            // does not handle and the caller's catch reports as is.
            Long retentionDays = (Long) getParamOrCFValue(jobInstance, "PurgeGenericFileExportJob_retention_days");
            if (retentionDays == null ||
                    retentionDays.intValue() < 0L) {
                throw new BusinessException(ERR_001_MESSAGE);
            }
            return retentionDays.intValue();
        } catch (NumberFormatException e) {
            throw new BusinessException(ERR_001_MESSAGE);
        }
    }

    private LocalDate getDateAfterWhichToPurge(JobInstance jobInstance, int retentionDays) throws BusinessException {
        String dateAfterWhichToPurge = (String) getParamOrCFValue(jobInstance, "PurgeGenericFileExportJob_date_after_which_to_purge");
        // A blank or absent date means no lower bound is added to the request filter.
        if (dateAfterWhichToPurge == null || dateAfterWhichToPurge.trim().isEmpty()) {
            return null;
        }
        String dateValue = dateAfterWhichToPurge.trim();
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_FORMAT);
            LocalDate datePurge = LocalDate.parse(dateValue, formatter);
            LocalDate today = LocalDate.now();
            // With retentionDays 30 the limit is today minus 30; a date of today minus 10 is after
            // it and raises ERR_006, while today minus 40 is accepted.
            LocalDate limitDate = today.minusDays(retentionDays);
            if (datePurge.isAfter(limitDate)) {
                throw new BusinessException(ERR_006_MESSAGE);
            }
            return datePurge;
        } catch (DateTimeParseException e) {
            throw new BusinessException(ERR_005_MESSAGE);
        }
    }

    private List<String> parseTemplateCodes(JobInstance jobInstance) {
        List<String> templateCodes = (ArrayList<String>) getParamOrCFValue(jobInstance, "PurgeGenericFileExportJob_template_codes");
        if (templateCodes == null) {
            return List.of();
        }
        return templateCodes;
    }

    private List<Map<String, Object>> getRequestToPurges(int retentionDays, List<Long> templateIds, LocalDate dateAfterWhichToPurge) {
        // Cutoff matches the limit used for the date check and is taken at the start of that day
        // in the system time zone.
        LocalDate lastDate = LocalDate.now().minusDays(retentionDays);
        Map<String, Object> filter = new HashMap<>();
        filter.put("inList template_id", templateIds);
        filter.put("toRangeInclusive created", Date.from(lastDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));

        if(dateAfterWhichToPurge != null) {
            // Only added when a date was given, so without one every matching request up to the
            // cutoff is listed.
            filter.put("fromRange created", Date.from(dateAfterWhichToPurge.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }

        PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
        return customTableService.list(CT_EXPORT_REQUESTS, paginationConfiguration);
    }

    private boolean checkFileExiste(String filepath) {
        // filepath is appended to the directory string as is, with no separator inserted between
        // them.
        File file = new File(getProviderDir() + filepath);
        return file.exists();
    }

    private boolean deleteFile(String filepath) {
        try {
            Files.delete(new File(getProviderDir() + filepath).toPath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the chroot directory of the current provider and tries to create it when missing; a
     * failed creation is only logged and the path is still returned. It is resolved again on each
     * existence check and each delete.
     */
    private String getProviderDir() {
        String providerDir = ParamBean.getInstance().getChrootDir(providerService.getProvider().getCode());
        File f = new File(providerDir);
        if (!f.exists()) {
            boolean dirCreated = f.mkdirs();
            if (!dirCreated) {
                log.info("Impossible de création le dossier");
            }
        }
        return providerDir;
    }
}
