// Stand-in for the billing platform's DDRequestBuilder entity: only the members this project uses.
package org.cyberix.model.payments;

import javax.persistence.*;

@Entity
@Table(name = "dd_request_builder")
public class DDRequestBuilder extends org.cyberix.model.BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "nb_operation_per_file")
    private Integer nbOperationPerFile;

    public Integer getNbOperationPerFile() {
        return nbOperationPerFile;
    }

    public void setNbOperationPerFile(Integer nbOperationPerFile) {
        this.nbOperationPerFile = nbOperationPerFile;
    }
}
