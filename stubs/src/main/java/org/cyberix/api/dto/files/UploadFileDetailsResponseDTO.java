// Stand-in for the billing platform's UploadFileDetailsResponseDTO (outcome of one uploaded file): only the members this project uses.
package org.cyberix.api.dto.files;

public class UploadFileDetailsResponseDTO {

    private String fileName;
    private String status;
    private String fileDirectory;
    private String errorMessage;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
