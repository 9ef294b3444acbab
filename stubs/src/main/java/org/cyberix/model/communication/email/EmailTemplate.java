// Stand-in for the billing platform's EmailTemplate entity: only the members this project uses.
package org.cyberix.model.communication.email;

import javax.persistence.*;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "email_template")
public class EmailTemplate extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "subject")
    private String subject;

    @Column(name = "textcontent", columnDefinition = "text")
    private String textContent;

    @Column(name = "htmlcontent", columnDefinition = "text")
    private String htmlContent;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}
