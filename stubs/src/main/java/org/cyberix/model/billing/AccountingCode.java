// Stand-in for the billing platform's AccountingCode entity (a general-ledger account): only the members this project uses.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "billing_accounting_code")
public class AccountingCode extends org.cyberix.model.BusinessEntity {

    private static final long serialVersionUID = 1L;
}
