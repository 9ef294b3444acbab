// Stand-in for the billing platform's FileFormat entity: only the members this project uses.
package org.cyberix.model.admin;

import javax.persistence.*;

@Entity
@Table(name = "file_format")
public class FileFormat extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "input_directory")
    private String inputDirectory;

    @Column(name = "output_directory")
    private String outputDirectory;

    @Column(name = "reject_directory")
    private String rejectDirectory;

    public String getInputDirectory() {
        return inputDirectory;
    }

    public void setInputDirectory(String inputDirectory) {
        this.inputDirectory = inputDirectory;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public String getRejectDirectory() {
        return rejectDirectory;
    }

    public void setRejectDirectory(String rejectDirectory) {
        this.rejectDirectory = rejectDirectory;
    }
}
