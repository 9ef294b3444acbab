/*
 * Receives a multipart upload of job files, stores each one under a provider folder chosen by
 * keyword, and reports a per-file outcome. After a role check, uploadJobFiles pairs the file,
 * file_name and file_format parts by position, orders them by a date parsed from each name, then
 * checks size and extension, resolves the target folder through a native query and writes the
 * bytes. A failing file is recorded in its own entry without stopping the others. Apart from the
 * forbidden case the HTTP status is always 200, so callers must read each entry's status.
 */
package org.cyberix.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;
import org.jetbrains.annotations.NotNull;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.ApiGenericErrorResponseDTO;
import org.cyberix.api.dto.files.UploadFileDetailsResponseDTO;
import org.cyberix.api.dto.files.UploadFileResponseDTO;
import org.cyberix.api.dto.files.UploadJobFilesDTO;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;

public class UploadJobFilesApi extends BaseApi {

    private static final List<String> ALLOWED_EXTENSIONS = Arrays.asList("xlsx", "xls", "csv", "json");
    private static final int MAX_FILES = 10;
    private static final int MAX_FILE_SIZE = 10;
    private static final String NOMINATIONS = "NOMINATIONS";
    @Inject
    private CustomTableService cteService;
    @Inject
    private ProviderService providerService;
    /**
     * A null user fails the role check, so the upload is refused with 403.
     */
    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    /**
     * Returns 403 only when the role check fails; every other outcome, including missing
     * parameters, is a 200 whose body lists ERROR entries.
     */
    public Response uploadJobFiles(MultipartFormDataInput input) {

        List<UploadFileDetailsResponseDTO> data = new ArrayList<>();
        Map<String, List<InputPart>> formData = input.getFormDataMap();

        try {
            if (isUserNotAllowedToCallApi(NOMINATIONS)) {
                return Response.status(Response.Status.FORBIDDEN)
                    .entity(new ApiGenericErrorResponseDTO("403", "forbidden",
                        "User does not have required role to call this api").toString())
                    .build();
            }
            // Raised as a BusinessException so the outer catch reports it as one ERROR entry with
            // no file name.
            if (formData == null) {
                throw new BusinessException("Missing parameters");
            }

            List<InputPart> fileParts = formData.get("file");
            List<InputPart> fileNameParts = formData.get("file_name");
            List<InputPart> fileFormatParts = formData.get("file_format");
            // Only the first keyword part is used for every file; no check ties the keyword count
            // to the file count.
            List<InputPart> keywords = formData.get("keyword");

            validateParams(fileParts, fileNameParts, fileFormatParts, keywords);

            String keyword = keywords.get(0).getBodyAsString();
            List<FileWrapper> orderedFiles = getFilesInDateOrder(fileParts, fileNameParts, fileFormatParts);

            for (FileWrapper file : orderedFiles) {
                UploadFileDetailsResponseDTO detailsResponseDTO = new UploadFileDetailsResponseDTO();
                // The entry is added before processing, so a file that fails still gets its own
                // place in the response, in sorted order.
                data.add(detailsResponseDTO);
                try {
                    UploadJobFilesDTO dto = new UploadJobFilesDTO(file.content, file.fileName, file.fileFormat, keyword);
                    validateFileSizeAndExtension(dto);
                    // Resolved per file, so an unknown keyword marks each file as ERROR instead of
                    // failing the whole request.
                    String fileLocationPath = getFileDirectoryByKeyword(keyword);
                    // Files.write creates or truncates, so two files with the same name leave only
                    // the later one in sorted order.
                    saveFile(fileLocationPath, file.fileName, file.content);
                    detailsResponseDTO.setFileName(file.fileName);
                    detailsResponseDTO.setStatus("SUCCESS");
                    detailsResponseDTO.setFileDirectory(fileLocationPath + File.separator + file.fileName);
                } catch (Exception e) {
                    detailsResponseDTO.setFileName(file.fileName);
                    detailsResponseDTO.setStatus("ERROR");
                    detailsResponseDTO.setErrorMessage(e.getMessage());
                }
            }
        } catch (Exception e) {
            UploadFileDetailsResponseDTO detailsResponseDTO = new UploadFileDetailsResponseDTO();
            data.add(detailsResponseDTO);
            detailsResponseDTO.setStatus("ERROR");
            detailsResponseDTO.setErrorMessage(e.getMessage());
        }

        UploadFileResponseDTO responseDTO = new UploadFileResponseDTO(data, "200");
        return Response.status(Response.Status.OK).entity(responseDTO).build();
    }

    /**
     * Requires every role in the set: a null user gives false, an empty set gives true for any
     * non-null user.
     */
    public static boolean isUserHasRoles(Set<String> roles, CyberixUser mu) {
        if (mu == null)
            return false;
        for (String role : roles) {
            if (!mu.hasRole(role)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True means the call must be refused.
     */
    public boolean isUserNotAllowedToCallApi(String role) {
        Set<String> roles = Set.of(role);
        if (!isUserHasRoles(roles, currentUser)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the parts at the same index as one file, relying on validateParams having checked
     * equal list sizes. Dated files sort ascending and undated ones go last; the sort is stable,
     * so undated files keep request order. Example: a_D2.csv, b.csv, c_D1_101500.csv, with D1
     * before D2, come out as c, a, b.
     */
    @NotNull
    private List<FileWrapper> getFilesInDateOrder(List<InputPart> fileParts, List<InputPart> fileNameParts, List<InputPart> fileFormatParts) throws IOException {
        List<FileWrapper> orderedFiles = new ArrayList<>();

        for (int i = 0; i < fileParts.size(); i++) {
            byte[] fileContent = fileParts.get(i).getBody(byte[].class, null);
            String fileName = fileNameParts.get(i).getBodyAsString();
            String fileFormat = fileFormatParts.get(i).getBodyAsString();

            // Extraire la date du nom du fichier
            LocalDateTime date = extractDateTime(fileName);
            orderedFiles.add(new FileWrapper(fileContent, fileName, fileFormat, date));
        }

        // Trier la liste si une date est trouvée
        boolean hasDate = orderedFiles.stream().anyMatch(f -> f.extractedDate != null);
        if (hasDate) {
            orderedFiles.sort(Comparator.comparing(f -> f.extractedDate, Comparator.nullsLast(Comparator.naturalOrder())));
        }
        return orderedFiles;
    }


    /**
     * Tries a yyyy-MM-dd date joined by '_' or '-' to six digits read as HHmmss, so 101500 gives
     * 10:15:00. If that is absent or invalid, such as hour 25, it falls back to the first bare
     * date at midnight; null when nothing parses.
     */
    private LocalDateTime extractDateTime(String fileName) {
        Pattern pattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})[_\\-](\\d{6})");
        Matcher matcher = pattern.matcher(fileName);

        if (matcher.find()) {
            try {

                LocalDate date = LocalDate.parse(matcher.group(1));
                String time = matcher.group(2);
                LocalTime localTime = LocalTime.of(
                    Integer.parseInt(time.substring(0, 2)),
                    Integer.parseInt(time.substring(2, 4)),
                    Integer.parseInt(time.substring(4, 6))
                );
                return LocalDateTime.of(date, localTime);
            } catch (Exception e) {
                // Ignorer
            }
        }


        Pattern dateOnlyPattern = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})");
        Matcher dateOnlyMatcher = dateOnlyPattern.matcher(fileName);

        if (dateOnlyMatcher.find()) {
            try {
                return LocalDate.parse(dateOnlyMatcher.group(1)).atStartOfDay();
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Keeps one file's bytes, name, declared format and parsed date together so sorting moves them
     * as a unit.
     */
    private static class FileWrapper {
        byte[] content;
        String fileName;
        String fileFormat;
        LocalDateTime extractedDate;

        public FileWrapper(byte[] content, String fileName, String fileFormat, LocalDateTime extractedDate) {
            this.content = content;
            this.fileName = fileName;
            this.fileFormat = fileFormat;
            this.extractedDate = extractedDate;
        }
    }

    /**
     * Joins the provider root with the first aje_input_dir row for the keyword; extra rows are
     * ignored, and no row raises the error the caller records against the file.
     */
    @NotNull
    private String getFileDirectoryByKeyword(String keyword) {
        String rootDir = getProviderDir();
         List<String> inputDirectories = cteService.getEntityManager().
                createNativeQuery("select aje_input_dir from ct_job_keyword_equivalence where aje_keyword = :keyword").
                setParameter("keyword", keyword).getResultList();
        if (inputDirectories == null || inputDirectories.isEmpty()) {
             throw new BusinessException("invalid value for field keyword");
        }
        return rootDir + File.separator + inputDirectories.get(0);
    }

    /**
     * Checks presence in the order file, file_name, file_format, keyword and stops at the first
     * failure. More than MAX_FILES parts refuses the whole request before any save; an empty file
     * list passes and yields an empty 200 response.
     */
    private static void validateParams(List<InputPart> fileParts, List<InputPart> fileNameParts,
                                       List<InputPart> fileFormatParts, List<InputPart> keywords) {
        if (fileParts == null) {
            throw new BusinessException("Missing parameter : file");
        }
        if (fileNameParts == null) {
            throw new BusinessException("Missing parameter : fileName");
        }
        if (fileFormatParts == null) {
            throw new BusinessException("Missing parameter : fileFormat");
        }
        if (keywords == null) {
            throw new BusinessException("Missing parameter : keyword");
        }
        if (fileParts.size() != fileNameParts.size()) {
            throw new BusinessException("Mismatch between number of files and fileNames");
        }
        if (fileParts.size() != fileFormatParts.size()) {
            throw new BusinessException("Mismatch between number of files and fileFormats");
        }
        if (fileParts.size() > MAX_FILES) {
            throw new BusinessException("Number of files exceed maximum limit");
        }
    }

    /**
     * Separators are unified and Path.normalize removes '.' and '..' before the containment check,
     * so a name like ../x.csv resolves outside filePath and is refused. startsWith compares whole
     * path segments, not characters.
     */
    private void saveFile(String filePath, String fileName, byte[] fileContent) throws Exception {
        if (StringUtils.isBlank(filePath) || StringUtils.isBlank(fileName)) {
            throw new BusinessException("le chemin ou le nom du fichier n'est pas valide.");
        }
        String fileFullPath = filePath + File.separator + fileName;
        fileFullPath = normalizePath(fileFullPath, "/");
        Path outputPath = Paths.get(fileFullPath).normalize();
        // Le fichier doit rester dans le dossier cible
        if (!outputPath.startsWith(Paths.get(normalizePath(filePath, "/")).normalize())) {
            throw new BusinessException("le chemin ou le nom du fichier n'est pas valide.");
        }
        // Any folders inside the name, such as sub/x.csv, are created here.
        String directoryPath = outputPath.getParent().toString();
        createDirIfNotExists(directoryPath);
        Files.write(outputPath, fileContent);
    }

    /**
     * Turns backslashes and slashes into separator and collapses runs, so a\\b//c becomes a/b/c;
     * null or empty input is returned unchanged.
     */
    private static String normalizePath(String path, String separator) {
        if (path == null || path.isEmpty()) {
            return path;
        }

        String normalized = path.replace("\\", separator).replace("/", separator);
        normalized = normalized.replaceAll(Pattern.quote(separator) + "+", separator);
        return normalized;
    }

    /**
     * Throws only when the path is absent and mkdirs reports failure; an existing path is accepted
     * as is.
     */
    private void createDirIfNotExists(String dir) {
        File directory = new File(dir);
        if (!directory.exists()) {
            boolean success = directory.mkdirs();
            if (!success) {
                throw new BusinessException("Impossible de créer le dossier : " + dir);
            }
        }
    }

    /**
     * Resolves the folder from the current provider's code and creates it when absent.
     */
    public String getProviderDir() {
        String providerDir = ParamBean.getInstance().getChrootDir(providerService.getProvider().getCode());
        File f = new File(providerDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return providerDir;
    }


    private void validateFileSizeAndExtension(UploadJobFilesDTO dto) {
        // Size in mebibytes: 10,485,760 bytes gives exactly 10.0 and passes, one byte more exceeds
        // MAX_FILE_SIZE.
        double fileSizeInMo = dto.getFileContent().length / 1024.0 / 1024.0;
        if (fileSizeInMo > MAX_FILE_SIZE) {
            throw new BusinessException("file size exceed maximum limit");
        }
        if (!isValidExtension(dto.getFileName(), dto.getFileFormat())) {
            throw new BusinessException("file format not supported");
        }
    }


    private boolean isValidExtension(String fileName, String fileFormat) {
        // A non-null format is checked even when blank, and a blank format fails. The name's own
        // extension, when it has one, must also be allowed. The comparison is case-sensitive
        // against lower-case entries, so "CSV" is rejected.
        String extension = (fileFormat != null) ? fileFormat : getFileExtension(fileName);
        String nameExtension = getFileExtension(fileName);
        if (StringUtils.isNotBlank(extension)) {
            return ALLOWED_EXTENSIONS.contains(extension)
                && (nameExtension == null || ALLOWED_EXTENSIONS.contains(nameExtension));
        }
        return false;
    }

    /**
     * Takes the text after the last dot, lower-cased, so Data.CSV yields csv. A trailing dot
     * yields an empty string, which isValidExtension rejects; no dot yields null, which skips the
     * name check.
     */
    private String getFileExtension(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }

        int lastDotIndex = fileName.lastIndexOf(".");
        if (lastDotIndex == -1) {
            return null;
        }

        return fileName.substring(lastDotIndex + 1).toLowerCase();
    }
}
