// Stand-in for the billing platform's AccountingArticle entity: only the members this project uses.
package org.cyberix.model.article;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_accounting_article")
public class AccountingArticle extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "analytic_code_1")
    private String analyticCode1;

    @Column(name = "analytic_code_2")
    private String analyticCode2;

    @Column(name = "analytic_code_3")
    private String analyticCode3;

    public String getAnalyticCode1() {
        return analyticCode1;
    }

    public void setAnalyticCode1(String analyticCode1) {
        this.analyticCode1 = analyticCode1;
    }

    public String getAnalyticCode2() {
        return analyticCode2;
    }

    public void setAnalyticCode2(String analyticCode2) {
        this.analyticCode2 = analyticCode2;
    }

    public String getAnalyticCode3() {
        return analyticCode3;
    }

    public void setAnalyticCode3(String analyticCode3) {
        this.analyticCode3 = analyticCode3;
    }
}
