// Stand-in for the billing platform's Document entity (a stored file with its category): only the members this project uses.
package org.cyberix.model.document;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.admin.FileType;

@Entity
@Table(name = "document")
// The project's native SQL reads cf_values as text (compares it with '', casts it to json).
@javax.persistence.AttributeOverride(name = "cfValues", column = @Column(name = "cf_values", columnDefinition = "text"))
public class Document extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "file_name")
    private String fileName;

    @ManyToOne
    @JoinColumn(name = "file_type_id")
    private FileType fileType;

    @ManyToOne
    @JoinColumn(name = "document_category_id")
    private DocumentCategory category;

    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private DocumentStatus documentStatus;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "creation_date")
    private Date creationDate;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public DocumentCategory getCategory() {
        return category;
    }

    public void setCategory(DocumentCategory category) {
        this.category = category;
    }

    public DocumentStatus getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(DocumentStatus documentStatus) {
        this.documentStatus = documentStatus;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
