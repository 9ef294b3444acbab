// Stand-in for the billing platform's table rating_edr_other (EDRs of the "other" partition, read by native SQL): the mapping that creates it.
package org.cyberix.model.rating;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "rating_edr_other")
public class EDROther {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "parameter_5")
    private String parameter5;
}
