/*
 * Carries the code and description of an accounting article as a serializable transfer object,
 * filled through setters or copied from a model article in one step; JAXB reads and writes the
 * fields directly instead of through the accessors.
 */
package org.cyberix.api.dto.payment;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.io.Serializable;

import org.cyberix.model.article.AccountingArticle;

/**
 * Accounting article an account operation was generated for. Returned read-only:
 * linked by the FAE / PCA generation jobs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Schema(description = "Accounting article an account operation was generated for, returned read-only: set by the FAE and PCA generation jobs")
public class AccountingArticleDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read-only applies to the generated API schema; the setters below still allow assignment in
     * code.
     */
    @Schema(description = "Code of the accounting article", accessMode = Schema.AccessMode.READ_ONLY)
    private String code;

    @Schema(description = "Description of the accounting article", accessMode = Schema.AccessMode.READ_ONLY)
    private String description;

    public AccountingArticleDto() {
    }

    /**
     * A null article leaves both fields null instead of throwing, so an absent link can be passed
     * straight in.
     */
    public AccountingArticleDto(AccountingArticle accountingArticle) {
        if (accountingArticle != null) {
            this.code = accountingArticle.getCode();
            this.description = accountingArticle.getDescription();
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
