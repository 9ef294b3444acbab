// Stand-in for the billing platform's custom table ct_job_keyword_equivalence (keyword of an upload -> input folder of its job): the mapping that creates it.
package org.cyberix.model.customtables;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ct_job_keyword_equivalence")
public class CtJobKeywordEquivalence {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "aje_keyword")
    private String keyword;

    @Column(name = "aje_input_dir")
    private String inputDir;

    public CtJobKeywordEquivalence() {
    }

    public CtJobKeywordEquivalence(String keyword, String inputDir) {
        this.keyword = keyword;
        this.inputDir = inputDir;
    }
}
