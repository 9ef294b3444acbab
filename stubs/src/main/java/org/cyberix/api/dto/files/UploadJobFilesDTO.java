// Stand-in for the billing platform's UploadJobFilesDTO (one uploaded job file): only the members this project uses.
package org.cyberix.api.dto.files;

public class UploadJobFilesDTO {

    private byte[] fileContent;
    private String fileName;
    private String fileFormat;
    private String keyword;

    public UploadJobFilesDTO(byte[] fileContent, String fileName, String fileFormat, String keyword) {
        this.fileContent = fileContent;
        this.fileName = fileName;
        this.fileFormat = fileFormat;
        this.keyword = keyword;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public String getKeyword() {
        return keyword;
    }
}
