// Stand-in for the billing platform's WalletInstance entity: only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.*;

@Entity
@Table(name = "wallet_instance")
public class WalletInstance extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;
}
