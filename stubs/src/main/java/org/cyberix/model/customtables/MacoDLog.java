// Stand-in for the billing platform's table maco_d_log (load log of the grid-operator flow files): the mapping that creates it.
package org.cyberix.model.customtables;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "maco_d_log")
public class MacoDLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "flux", columnDefinition = "text")
    private String flux;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "creation_date")
    private Date creationDate;

    @Column(name = "user_code", columnDefinition = "text")
    private String userCode;

    @Column(name = "file_name", columnDefinition = "text")
    private String fileName;

    @Column(name = "status", columnDefinition = "text")
    private String status;

    @Column(name = "error_code", columnDefinition = "text")
    private String errorCode;
}
