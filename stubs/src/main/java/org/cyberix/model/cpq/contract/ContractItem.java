// Stand-in for the billing platform's ContractItem entity (a priced line of a CPQ contract): only the members this project uses.
package org.cyberix.model.cpq.contract;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessCFEntity;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name = "contract_item")
@GenericGenerator(name = "ID_GENERATOR", strategy = "org.hibernate.id.enhanced.SequenceStyleGenerator", parameters = {
        @Parameter(name = "sequence_name", value = "contract_item_seq") })
public class ContractItem extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;
}
