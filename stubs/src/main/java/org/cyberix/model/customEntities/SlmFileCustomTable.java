// Stand-in for the platform's custom table SLM_FILE (a custom table definition the platform turns into table slm_file): its columns, so the schema holds it.
package org.cyberix.model.customEntities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "slm_file")
public class SlmFileCustomTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "filename")
    private String filename;

    @Column(name = "status", length = 50)
    private String status;

    @Column(name = "created")
    private Date created;

    @Column(name = "updated")
    private Date updated;

    @Column(name = "self_declaration")
    private Boolean selfDeclaration;

    @Column(name = "billing_account_code")
    private String billingAccountCode;

    @Column(name = "execution_count")
    private Long executionCount;

    @Column(name = "error_history", columnDefinition = "TEXT")
    private String errorHistory;
}
