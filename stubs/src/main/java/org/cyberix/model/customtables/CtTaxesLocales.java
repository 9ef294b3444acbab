// Stand-in for the billing platform's custom table ct_taxes_locales (local electricity taxes per commune and departement, by quarter): the mapping that creates it.
package org.cyberix.model.customtables;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ct_taxes_locales")
public class CtTaxesLocales {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "code_insee", columnDefinition = "text")
    private String codeInsee;

    @Column(name = "num_departement")
    private Long numDepartement;

    @Column(name = "conso", precision = 23, scale = 6)
    private BigDecimal conso;

    @Column(name = "montant_taxe", precision = 23, scale = 6)
    private BigDecimal montantTaxe;

    @Column(name = "type_taxe", columnDefinition = "text")
    private String typeTaxe;

    @Column(name = "num_trimestre")
    private Long numTrimestre;

    @Column(name = "annee")
    private Long annee;

    @Column(name = "code_declaration", columnDefinition = "text")
    private String codeDeclaration;
}
