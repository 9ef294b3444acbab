// Stand-in for the billing platform's custom table ct_declaration_commune (a quarter's commune tax declarations): the mapping that creates it.
package org.cyberix.model.customtables;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "ct_declaration_commune")
public class CtDeclarationCommune {

    @Id
    @SequenceGenerator(name = "ct_declaration_commune_seq", sequenceName = "ct_declaration_commune_seq", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ct_declaration_commune_seq")
    @Column(name = "id")
    private Long id;

    @Column(name = "code_insee", columnDefinition = "text")
    private String codeInsee;

    @Column(name = "conso", precision = 23, scale = 6)
    private BigDecimal conso;

    @Column(name = "taux_taxe", precision = 23, scale = 6)
    private BigDecimal tauxTaxe;

    @Column(name = "type_taxe", columnDefinition = "text")
    private String typeTaxe;

    @Column(name = "montant_taxe", precision = 23, scale = 6)
    private BigDecimal montantTaxe;

    @Column(name = "num_trimestre")
    private Long numTrimestre;

    @Column(name = "annee")
    private Long annee;

    @Column(name = "coeff_multiplicateur", precision = 23, scale = 6)
    private BigDecimal coeffMultiplicateur;

    @Column(name = "nom_structure", columnDefinition = "text")
    private String nomStructure;

    @Column(name = "libelle", columnDefinition = "text")
    private String libelle;

    @Column(name = "adresse", columnDefinition = "text")
    private String adresse;

    @Column(name = "code_postal", columnDefinition = "text")
    private String codePostal;

    @Column(name = "ville", columnDefinition = "text")
    private String ville;

    @Column(name = "iban_classique", columnDefinition = "text")
    private String ibanClassique;

    @Column(name = "iban_auto", columnDefinition = "text")
    private String ibanAuto;

    @Column(name = "mail_comptable", columnDefinition = "text")
    private String mailComptable;

    @Column(name = "mail_benef", columnDefinition = "text")
    private String mailBenef;

    @Column(name = "siren_collec_benef", columnDefinition = "text")
    private String sirenCollecBenef;

    @Column(name = "nom_collev_bened", columnDefinition = "text")
    private String nomCollevBened;

    @Column(name = "nom_commune_membre", columnDefinition = "text")
    private String nomCommuneMembre;

    @Column(name = "mail_commune", columnDefinition = "text")
    private String mailCommune;

    @Column(name = "siren_commune_membre", columnDefinition = "text")
    private String sirenCommuneMembre;

    @Column(name = "code", columnDefinition = "text")
    private String code;

    @Column(name = "pourcentage_frais_declaration", precision = 23, scale = 6)
    private BigDecimal pourcentageFraisDeclaration;

    @Column(name = "frais_declaration", precision = 23, scale = 6)
    private BigDecimal fraisDeclaration;

    @Column(name = "taxe_a_reverser", precision = 23, scale = 6)
    private BigDecimal taxeAReverser;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "date_integration")
    private Date dateIntegration;

    @Column(name = "sent")
    private Boolean sent;
}
