/*
 * Builds quarterly tax declaration rows in one of three tables, chosen by the job parameter
 * target_tax_entity, for the quarter and year given as job parameters. execute runs four steps in
 * order, all as native SQL through the EntityManager of CustomTableService. step1 deletes the
 * period's unsent rows. step2 inserts aggregated rows, from ct_taxes_locales for communes and
 * departments or from ct_declaration_commune for beneficiaries. step3 copies configuration data
 * from cust_cei, or merges totals into existing beneficiary rows, and step4 computes fees, amounts
 * to pay back and declaration codes. The bcIds field carries the ids inserted by step2 into step3,
 * and one ReportingDto collects every step's messages and counts before jobReporting copies it
 * into the job context.
 */
package com.obroto.taxes;

import com.obroto.factu.ReportingDto;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;

/**
 * A Script run as a job; apart from the service handle, its only state is the bcIds list, so the
 * step order set in execute matters.
 */
public class CreateTaxEntityDeclarationScript extends Script {
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;
    /** jobprop target_tax_entity */
    protected static final String JOB_PARAM_TARGET_TAX_ENTITY = "target_tax_entity";
    /** possible value of the jobprop target_tax_entity  */
    protected static final String CT_DECLARATION_DEPARTEMENT = "ct_declaration_departement";
    /** possible value of the jobprop target_tax_entity  */
    protected static final String CT_DECLARATION_COMMUNE = "ct_declaration_commune";
    /** possible value of the jobprop target_tax_entity  */
    protected static final String CT_DECLARATION_BENEFICIAIRE_COMMUNE = "ct_declaration_beneficiaire_commune";
    /** Num Trimestre param name. */
    private static final String JOB_PARAM_NUM_TRIMESTRE = "num_trimestre";
    /** Annee param name. */
    private static final String JOB_PARAM_NUM_ANNEE = "annee";

    /**
     * step4 completes this by appending the year and " and num_trimestre=<quarter>". The fee
     * percentage is 1.5 when the beneficiary SIREN equals the member commune SIREN, else 1; for
     * montant_taxe 200.00 that gives frais 3.00 and taxe_a_reverser 197.00, or 2.00 and 198.00.
     */
    private static String STEP_BC_4_QUERY =
            "update ct_declaration_beneficiaire_commune set pourcentage_frais_declaration=(case when siren_collec_benef=siren_commune_membre then 1.5 else 1 end), frais_declaration=round((montant_taxe*(case when siren_collec_benef=siren_commune_membre then 1.5 else 1 end)/100),2), taxe_a_reverser=round(montant_taxe-(montant_taxe*(case when siren_collec_benef=siren_commune_membre then 1.5 else 1 end)/100),2), date_integration=CURRENT_TIMESTAMP where annee=";

    /**
     * step2 replaces the placeholders. It sums commune rows per beneficiary and its descriptive
     * columns, skipping beneficiaries that already have a row for that year and quarter. nextval
     * runs once per result row, so ids are drawn even for rows later folded together in Java.
     * step2 reads the columns by index: 0 id, 1 SIREN, 3 conso, 4 rate, 6 amount.
     */
    private static String STEP_BC_2_SELECT_QUERY =
            "SELECT Nextval('target_table_seq_param'), siren_collec_benef, nom_collev_bened, round(Sum(conso),2) as conso, round(Sum(montant_taxe) / Sum(conso),6) as taux_taxe, type_taxe, round(Sum(montant_taxe),2) as montant_taxe, num_trimestre, annee, nom_commune_membre, coeff_multiplicateur, mail_commune, mail_benef, mail_comptable, nom_structure, libelle, adresse, code_postal, ville, siren_commune_membre, iban_classique, iban_auto FROM ct_declaration_commune WHERE type_taxe = 'tax_type_param' AND annee = yearParam AND num_trimestre = trimestreParam AND (annee, num_trimestre, siren_collec_benef) not in (select annee, num_trimestre, siren_collec_benef from ct_declaration_beneficiaire_commune) GROUP BY type_taxe, annee, num_trimestre, siren_collec_benef, nom_collev_bened, nom_commune_membre, coeff_multiplicateur, mail_commune, mail_benef, mail_comptable, nom_structure, libelle, adresse, code_postal, ville, siren_commune_membre, iban_classique, iban_auto";

    /**
     * Holds only the column list; step2 appends one parenthesised VALUES tuple per beneficiary, in
     * the same column order as the select above.
     */
    private static String STEP_BC_2_QUERY =
            "INSERT INTO target_table_name_param (id, siren_collec_benef, nom_collec_benef, conso, taux_taxe, type_taxe, montant_taxe, num_trimestre, annee, nom_commune_membre, coeff_multiplicateur, mail_commune, mail_benef, mail_comptable, nom_structure, libelle, adresse, code_postal, ville, siren_commune_membre, iban_classique, iban_auto) VALUES ";
    /**
     * Inserts one row per code_insee, summing consumption and tax from ct_taxes_locales for the
     * type, year and quarter. Only communes with a ce_communal_data entry whose JSON blocage flag
     * is false or absent are kept, and the mail and IBAN fields come from that entry's cf_values.
     * The rate is the rounded tax total divided by the consumption total, to 6 decimals.
     */
    private static String STEP_DC_2_QUERY =
            "INSERT INTO target_table_name_param (id, code_insee, conso, taux_taxe, type_taxe, montant_taxe, num_trimestre, annee, mail_comptable, mail_benef, iban_classique, iban_auto) SELECT Nextval('target_table_seq_param'), tl.code_insee, round(Sum(tl.conso),2), round(Round(Sum(tl.montant_taxe), 2) / Sum(tl.conso),6), tl.type_taxe, Round(Sum(tl.montant_taxe), 2), tl.num_trimestre, tl.annee, cast(cei.cf_values as json)#>>'{mail_comptable,0,string}', cast(cei.cf_values as json)#>>'{mail_benef,0,string}', cast(cei.cf_values as json)#>>'{iban_classique,0,string}', cast(cei.cf_values as json)#>>'{iban_auto,0,string}'  FROM ct_taxes_locales tl join cust_cei cei on (tl.code_insee=cei.code and cei.cet_code='ce_communal_data' and (cast(cei.cf_values as json)#>>'{blocage,0,boolean}'='false' or cast(cei.cf_values as json)#>>'{blocage,0,boolean}' is null)) WHERE tl.type_taxe = 'tax_type_param' AND tl.annee = yearParam AND tl.num_trimestre = trimestreParam GROUP BY tl.type_taxe, tl.annee, tl.num_trimestre, tl.code_insee, tl.type_taxe, tl.num_trimestre, tl.annee, cast(cei.cf_values as json)#>>'{mail_comptable,0,string}', cast(cei.cf_values as json)#>>'{mail_benef,0,string}', cast(cei.cf_values as json)#>>'{iban_classique,0,string}', cast(cei.cf_values as json)#>>'{iban_auto,0,string}'";

    /**
     * Department counterpart: one row per num_departement, joined to ce_departmental_data by
     * casting the department number to text, with the same blocage filter; here the rate divides
     * the unrounded tax sum.
     */
    private static String STEP_DD_2_QUERY =
            "INSERT INTO target_table_name_param (id, num_departement, conso, taux_taxe, type_taxe, montant_taxe, num_trimestre, annee) SELECT nextval('target_table_seq_param'), tl.num_departement, round(sum(tl.conso),2), round(sum(tl.montant_taxe)/sum(tl.conso),6), tl.type_taxe, round(sum(tl.montant_taxe),2), tl.num_trimestre, tl.annee FROM ct_taxes_locales tl JOIN cust_cei cei ON (cast(tl.num_departement as character varying(50))=cei.code AND cei.cet_code='ce_departmental_data' AND (cast(cei.cf_values AS JSON)#>>'{blocage,0,boolean}'='false' OR cast(cei.cf_values AS JSON)#>>'{blocage,0,boolean}' IS NULL)) WHERE tl.type_taxe='tax_type_param' AND tl.annee=yearParam AND tl.num_trimestre=trimestreParam GROUP BY tl.type_taxe, tl.annee, tl.num_trimestre, tl.type_taxe, tl.num_trimestre, tl.annee, tl.num_departement";

    /**
     * step3 replaces the placeholders, including whereClause. It totals commune rows per
     * beneficiary, but only for beneficiaries already present in
     * ct_declaration_beneficiaire_commune, returning year, quarter, SIREN, conso, rate and amount
     * at indexes 0 to 5.
     */
    private static String STEP_BC_3_1_QUERY =
            "SELECT annee, num_trimestre, siren_collec_benef, round(Sum(conso),2) as conso, round(Sum(montant_taxe) / Sum(conso),6) as taux_taxe, round(Sum(montant_taxe),2) as montant_taxe FROM ct_declaration_commune WHERE type_taxe = 'tax_type_param' AND annee = yearParam AND num_trimestre = trimestreParam AND (annee, num_trimestre, siren_collec_benef) in (select annee, num_trimestre, siren_collec_benef from ct_declaration_beneficiaire_commune whereClause) group by annee, num_trimestre, siren_collec_benef";
    /**
     * step3 appends the year and quarter. Copies member, beneficiary and address fields from the
     * ce_communal_data entry whose JSON code_insee matches the row; rows with no match stay
     * unchanged and are found by the next query.
     */
    private static String STEP_DC_3_1_QUERY =
            "update ct_declaration_commune dc set siren_commune_membre=cast(ce.cf_values as json)#>>'{siren_commune_membre,0, string}', nom_commune_membre=cast(ce.cf_values as json)#>>'{nom_commune_membre,0, string}', siren_collec_benef=cast(ce.cf_values as json)#>>'{siren_collec_benef,0, string}', nom_collev_bened=cast(ce.cf_values as json)#>>'{nom_collec_benef,0, string}', coeff_multiplicateur=cast(cast(ce.cf_values as json)#>>'{coeff_multiplicateur,0,double}' as numeric), mail_commune=cast(ce.cf_values as json)#>>'{mail_commune,0, string}', nom_structure=cast(ce.cf_values as json)#>>'{nom_structure,0, string}', libelle=cast(ce.cf_values as json)#>>'{libelle,0, string}', adresse=cast(ce.cf_values as json)#>>'{adresse,0, string}', code_postal=cast(ce.cf_values as json)#>>'{code_postal,0, string}', ville=cast(ce.cf_values as json)#>>'{ville,0, string}' from cust_cei ce where ce.cet_code = 'ce_communal_data' and cast(ce.cf_values as json)#>>'{code_insee,0, string}'=dc.code_insee and dc.code_insee is not null and dc.annee=";
    /**
     * The LEFT JOIN returns a row even when it has no communal configuration, with null in the
     * third column (ce.id); step3 deletes those rows.
     */
    private static String STEP_DC_3_2_QUERY =
            "SELECT dc.id as id_dc, dc.code_insee as insee_dc, ce.id as id_cd FROM ct_declaration_commune dc LEFT JOIN cust_cei ce ON ( ce.cet_code = 'ce_communal_data' AND Cast(ce.cf_values AS JSON)#>>'{code_insee,0, string}'=dc.code_insee ) WHERE dc.annee=";
    /**
     * Department counterpart of the commune update: it matches on the JSON num_departement and
     * also copies the IBAN, mail and SIRET fields.
     */
    private static String STEP_DD_3_1_QUERY =
            "update ct_declaration_departement dd set coeff_multiplicateur=cast(cast(ce.cf_values as json)#>>'{coeff_multiplicateur,0,double}' as numeric), nom_structure=cast(ce.cf_values as json)#>>'{nom_structure,0, string}', libelle=cast(ce.cf_values as json)#>>'{libelle,0, string}', adresse=cast(ce.cf_values as json)#>>'{adresse,0, string}', code_postal=cast(ce.cf_values as json)#>>'{code_postal,0, string}', ville=cast(ce.cf_values as json)#>>'{ville,0, string}', iban_classique=cast(ce.cf_values as json)#>>'{iban_classique,0, string}', iban_auto=cast(ce.cf_values as json)#>>'{iban_auto,0, string}', mail_comptable=cast(ce.cf_values as json)#>>'{mail_comptable,0, string}', siret_comptable=cast(ce.cf_values as json)#>>'{siret_comptable,0, string}' from cust_cei ce where ce.cet_code = 'ce_departmental_data' and cast(ce.cf_values as json)#>>'{num_departement,0, long}'=dd.num_departement and dd.num_departement is not null and dd.annee=";
    /**
     * A null third column means no departmental configuration; the JSON number is cast to text
     * because num_departement is compared as a string.
     */
    private static String STEP_DD_3_2_QUERY =
            "SELECT dd.id as dd_id, dd.num_departement as dd_deptno, ce.id as ddd_deptno FROM ct_declaration_departement dd LEFT JOIN cust_cei ce ON ( ce.cet_code = 'ce_departmental_data' AND Cast(Cast(ce.cf_values AS JSON)#>>'{num_departement,0, long}' AS CHARACTER VARYING(50))=dd.num_departement) WHERE dd.annee=";

    /**
     * step4 completes this with the year and quarter. It applies the same fee rule as the
     * beneficiary query and builds a declaration code from code_insee, quarter and year, which
     * step4 then copies onto the source lines.
     */
    private static String STEP_DC_4_QUERY =
            "update ct_declaration_commune set pourcentage_frais_declaration = case when siren_collec_benef=siren_commune_membre then 1.5 else 1 end, frais_declaration = round(montant_taxe * ((case when siren_collec_benef=siren_commune_membre then 1.5 else 1 end)/100),2), taxe_a_reverser=round(montant_taxe-(montant_taxe * (( CASE WHEN siren_collec_benef=siren_commune_membre THEN 1.5 ELSE 1 END)/100)), 2), date_integration=CURRENT_TIMESTAMP, code=concat('ALP-TCCFE-', code_insee, '_', num_trimestre, '_', annee) where annee=";

    /**
     * Department fees use a fixed 1.5 percent: montant_taxe 1000.00 gives frais 15.00 and
     * taxe_a_reverser 985.00. The update also refreshes the configuration fields from
     * ce_departmental_data and builds code_declaration; rows without a configuration entry are not
     * matched by the FROM join and stay unchanged.
     */
    private static String STEP_DD_4_QUERY =
            "UPDATE ct_declaration_departement dd SET date_integration=CURRENT_TIMESTAMP, code_declaration=Concat('ALP-TDCFE-', num_departement, '_', num_trimestre, '_', annee), nom_departement=Cast(ce.cf_values AS JSON)#>>'{nom_departement,0, string}', coeff_multiplicateur=Cast(Cast(ce.cf_values AS JSON)#>>'{coeff_multiplicateur,0, double}' AS NUMERIC), nom_structure=Cast(ce.cf_values AS JSON)#>>'{nom_structure,0, string}', libelle=Cast(ce.cf_values AS JSON)#>>'{libelle,0, string}', adresse=Cast(ce.cf_values AS JSON)#>>'{adresse,0, string}', code_postal=Cast(ce.cf_values AS JSON)#>>'{code_postal,0, string}', ville=Cast(ce.cf_values AS JSON)#>>'{ville,0, string}', mail_departement=Cast(ce.cf_values AS JSON)#>>'{mail_departement,0, string}', iban_classique=Cast(ce.cf_values AS JSON)#>>'{iban_classique,0, string}', iban_auto=Cast(ce.cf_values AS JSON)#>>'{iban_auto,0, string}', mail_comptable=Cast(ce.cf_values AS JSON)#>>'{mail_comptable,0, string}', siret_comptable=Cast(ce.cf_values AS JSON)#>>'{siret_comptable,0, string}', pourcentage_frais_declaration = 1.5, frais_declaration = round(montant_taxe * (1.5/100),2), taxe_a_reverser=round(montant_taxe-(montant_taxe * (1.5/100)),2) FROM cust_cei ce WHERE ce.cet_code = 'ce_departmental_data' AND dd.num_departement = Cast(Cast(ce.cf_values AS JSON)#>>'{num_departement,0, long}' AS CHARACTER VARYING(50)) AND dd.annee=";

    /**
     * Resolved when the instance is built, through the Script service lookup; execute takes from
     * it the EntityManager used by every native query.
     */
    private CustomTableService customTableService = (CustomTableService) this.getServiceInterface(CustomTableService.class.getSimpleName());
    /**
     * Text ids of beneficiary rows inserted by step2; step3 excludes them so that freshly created
     * totals are not added a second time.
     */
    List<String> bcIds = new ArrayList<>();

    /**
     * Steps run only when quarter, year and target are all present. A failure inside a step stops
     * the remaining steps, and its message is reported and logged instead of propagating, so
     * jobReporting still runs.
     */
    public void execute(Map<String, Object> context) throws BusinessException {
        ReportingDto report = new ReportingDto();

        Long numTrimestre = this.getLongJobParam(context, JOB_PARAM_NUM_TRIMESTRE);
        Long annee = this.getLongJobParam(context, JOB_PARAM_NUM_ANNEE);
        String targetTaxEntity = this.getStringJobParam(context, JOB_PARAM_TARGET_TAX_ENTITY);

        // Any non-blank target passes this check; step1 reports one that is not among the three
        // supported tables.
        if (numTrimestre != null && annee != null && StringUtils.isNotBlank(targetTaxEntity)) {
            try {

                // All four steps share this EntityManager, so each step sees the rows written by
                // the earlier ones.
                EntityManager entityManager = customTableService.getEntityManager();
                // Etape 1
                step1(targetTaxEntity, numTrimestre, annee, entityManager, report);
                // Etape 2
                step2(targetTaxEntity, numTrimestre, annee, entityManager, report);
                // Etape 3
                step3(targetTaxEntity, numTrimestre, annee, entityManager, report);
                // Etape 4
                step4(targetTaxEntity, report, numTrimestre, annee, entityManager);

            } catch (Exception e) {
                report.rep(e.getLocalizedMessage());
                log.error(e.getLocalizedMessage(), e);
            }
        } else {
            // Each missing numeric parameter gets its own message, so both appear when both are
            // absent.
            if (numTrimestre == null) {
                report.rep("Le paramètre num_trimestre est obligatoire (type long)");
            }
            if (annee == null) {
                report.rep("Le paramètre annee est obligatoire (type long)");
            }
        }


        // Reached after a caught step failure as well as after a normal run.
        this.jobReporting(context, report);

    }

    /**
     * Final pass: sets fees and amounts to pay back on the period's rows of the chosen table, and
     * for communes and departments also writes declaration codes; any other target does nothing.
     */
    private void step4(String targetTaxEntity, ReportingDto report, Long numTrimestre, Long annee,
            EntityManager entityManager) {
        String query;
        int executeUpdate = 0;
        switch (targetTaxEntity) {
            case CT_DECLARATION_COMMUNE:
                // The year and quarter go in unquoted, as numbers, since both come from Long
                // parameters.
                query = STEP_DC_4_QUERY + annee + " and num_trimestre=" + numTrimestre;
                log.info("query step 4 : {}", query);
                executeUpdate = entityManager.createNativeQuery(query).executeUpdate();
                report.rep(executeUpdate + " " + "ligne(s) de la table ct_declaration_commune mise(s) à jour");
                // Copies the declaration code onto TCCFE source lines by code_insee, year and
                // quarter. This statement has no period filter of its own, so it covers matching
                // lines of every period present in ct_declaration_commune.
                entityManager.createNativeQuery("update ct_taxes_locales tl set code_declaration=dc.code from ct_declaration_commune dc where tl.type_taxe='TCCFE' and tl.code_insee=dc.code_insee and tl.annee=dc.annee and tl.num_trimestre=dc.num_trimestre").executeUpdate();
                break;
            case CT_DECLARATION_DEPARTEMENT:
                query = STEP_DD_4_QUERY + annee + " and num_trimestre=" + numTrimestre;
                log.info("query step 4 : {}", query);
                executeUpdate = entityManager.createNativeQuery(query).executeUpdate();
                report.rep(executeUpdate + " " + "ligne(s) de la table ct_declaration_departement mise(s) à jour");
                // Department counterpart; the source num_departement is cast to varchar to match
                // the declaration's text column.
                entityManager.createNativeQuery("update ct_taxes_locales tl set code_declaration=dct.code_declaration from ct_declaration_departement dct where tl.type_taxe='TDCFE' and cast(tl.num_departement as varchar)=dct.num_departement and tl.annee=dct.annee and tl.num_trimestre=dct.num_trimestre").executeUpdate();
                break;
            case CT_DECLARATION_BENEFICIAIRE_COMMUNE:
                // Beneficiary rows get fees only; no code is written back to ct_taxes_locales.
                query = STEP_BC_4_QUERY + annee + " and num_trimestre=" + numTrimestre;
                log.info("query step 4 : {}", query);
                executeUpdate = entityManager.createNativeQuery(query).executeUpdate();
                report.rep(executeUpdate + " " + "ligne(s) de la table ct_declaration_beneficiaire_commune mise(s) à jour");

            default:
                break;
        }
    }

    /**
     * For communes and departments, copies configuration columns and then removes rows that have
     * no configuration; for beneficiaries, adds commune totals to existing unsent beneficiary
     * rows.
     */
    private void step3(String targetTaxEntity, Long numTrimestre, Long annee, EntityManager entityManager,
            ReportingDto report) {
        String query;
        int createdLines = 0;
        switch (targetTaxEntity) {
            case CT_DECLARATION_COMMUNE:
                // Fills siren_collec_benef and the other columns that the beneficiary run's step2
                // later groups ct_declaration_commune rows by.
                query = STEP_DC_3_1_QUERY + annee + " and dc.num_trimestre="+ numTrimestre;
                log.info("Step 3.1 {}", query);
                createdLines = entityManager.createNativeQuery(query).executeUpdate();
                report.rep(createdLines + " ligne(s) mise(s) à jour de la table ct_declaration_commune");
                // The OK count is the number of configured rows updated above.
                report.setNbItemsCorrectlyProcessed((long) createdLines);

                // Lists every row of the period with its configuration id, or null when no
                // configuration exists.
                query = STEP_DC_3_2_QUERY + annee + " and dc.num_trimestre="+ numTrimestre;
                log.info("Step 3.2 {}", query);
                @SuppressWarnings("unchecked")
                List<Object[]> resultList = entityManager.createNativeQuery(query).getResultList();

                // Builds the id list as text: if ids 12 and 15 are unmatched, the loop makes
                // "(12," then "(12,15,", and the lines below strip the trailing comma and close it
                // to "(12,15)".
                if (CollectionUtils.isNotEmpty(resultList)) {
                    // contient les id des lignes à supprimer
                    String inClause = "(";
                    boolean atLeastOne = false;
                    for (Object[] res : resultList) {
                        if (res[2] == null) {
                            report.rep("Code insee " + res[1] + " non configuré");
                            inClause += res[0] + ",";
                            atLeastOne = true;
                        }
                    }
                    // Runs only when an id was added, so the substring never cuts the lone "(" and
                    // no empty "in ()" is sent.
                    if (atLeastOne) {
                        inClause = inClause.substring(0, inClause.length() - 1);
                        inClause += ")";
                        int ko = entityManager.createNativeQuery("delete from ct_declaration_commune where id in " + inClause).executeUpdate();
                        report.rep(ko + " ligne(s) avec un code insee non configuré est/sont retirée(s) de la table ct_declaration_commune");
                        report.setNbItemsProcessedWithError((long) resultList.size());
                    }
                }
                break;

            case CT_DECLARATION_DEPARTEMENT:
                // Same two-phase pattern as the commune case: copy configuration, then remove rows
                // that have none.
                query = STEP_DD_3_1_QUERY + annee + " and dd.num_trimestre=" + numTrimestre;
                log.info("query 3 {}", query);
                createdLines = entityManager.createNativeQuery(query).executeUpdate();
                report.rep(createdLines + " ligne(s) mise(s) à jour de la table ct_declaration_departement");
                report.setNbItemsCorrectlyProcessed((long) createdLines);

                query = STEP_DD_3_2_QUERY + annee + " and dd.num_trimestre="+ numTrimestre;
                log.info("query 3 {}", query);

                @SuppressWarnings("unchecked")
                List<Object[]> resultList2 = entityManager.createNativeQuery(query).getResultList();

                if (CollectionUtils.isNotEmpty(resultList2)) {
                    String inClause = "(";
                    boolean atLeastOne = false;

                    // res[0] is the row id, res[1] the department number and res[2] the
                    // configuration id.
                    for (Object[] res : resultList2) {
                        if (res[2] == null) {
                            report.rep("Numéro de département " + res[1] + " non configuré");
                            inClause += res[0] + ",";
                            atLeastOne = true;
                        }
                    }
                    if (atLeastOne) {
                        inClause = inClause.substring(0, inClause.length() - 1);
                        inClause += ")";
                        query = "delete from ct_declaration_departement where id in " + inClause;
                        log.info("query5 {}" , query);
                        int ko = entityManager.createNativeQuery(query).executeUpdate();
                        report.rep(ko + " ligne(s) avec un numéro de département non configuré est/sont retirée(s) de la table ct_declaration_departement");
                        report.setNbItemsProcessedWithError((long) resultList2.size());
                    }
                }
                break;

            case CT_DECLARATION_BENEFICIAIRE_COMMUNE:
                // whereClause limits the merge to unsent beneficiary rows, and, when step2 created
                // rows, to rows other than those ids. The tax type is fixed to TCCFE.
                query = STEP_BC_3_1_QUERY.replace("tax_type_param", "TCCFE").replace("yearParam", String.valueOf(annee)).replace("trimestreParam", String.valueOf(numTrimestre)).replace("whereClause", CollectionUtils.isNotEmpty(bcIds) ? " where id not in ("+ String.join(",", bcIds) +") and (sent is null or not sent)" : " where (sent is null or not sent)");
                log.info("Step 3.1 {}", query);
                @SuppressWarnings("unchecked")
                List<Object[]> linesToUpdate = entityManager.createNativeQuery(query).getResultList();
                createdLines = 0;
                // Each line is one beneficiary's commune total for the period, which is added to
                // its existing row.
                for (Object[] line : linesToUpdate) {
                    // A line with any null column, such as a sum taken over only null values, is
                    // skipped and not counted.
                    if (!isAnyFieldsNull(line)) {
                        // taux_taxe is computed from the merged totals, adding the new amounts
                        // explicitly because in SQL the right-hand side of SET reads the old row.
                        // Single quotes in the SIREN are doubled so the literal stays valid.
                        query = "update ct_declaration_beneficiaire_commune set conso = conso + " + line[3] + ", taux_taxe = round((montant_taxe + " + line[5] + ")/(conso + " + line[3] + "), 6), montant_taxe = montant_taxe + " + line[5] + " where annee = " + line[0] + " and num_trimestre = " + line[1] + " and siren_collec_benef = '" + String.valueOf(line[2]).replace("'", "''") + "'";
                        // The update above turns an existing conso 100, montant 3.00 plus a line
                        // with conso 50, montant 1.50 into conso 150, montant 4.50, taux 0.030000;
                        // counts of updated rows are summed.
                        createdLines += entityManager.createNativeQuery(query).executeUpdate();
                    }
                }

                report.rep(createdLines + " ligne(s) mise(s) à jour de la table ct_declaration_beneficiaire_commune");
                report.setNbItemsCorrectlyProcessed((long) createdLines);
                break;

            default:
                break;
        }
    }

    /**
     * Clears the period so the job can be rerun: only unsent rows are deleted, and rows marked
     * sent stay in place.
     */
    private void step1(String targetTaxEntity, Long numTrimestre, Long annee, EntityManager entityManager,
            ReportingDto report) {
        // The table name is concatenated into SQL, so only the three known names are accepted. Any
        // other name is reported and nothing is deleted, and the later steps fall through to their
        // default cases.
        if (!(CT_DECLARATION_BENEFICIAIRE_COMMUNE.equals(targetTaxEntity) || CT_DECLARATION_COMMUNE.equals(targetTaxEntity) || CT_DECLARATION_DEPARTEMENT.equals(targetTaxEntity))) {
            report.rep("Table cible non prise en charge : " + targetTaxEntity);
            return;
        }
        // "sent is null or not sent" keeps rows already flagged as sent.
        String nativeQuery = "delete from " + targetTaxEntity + " where num_trimestre=" + numTrimestre + " and annee=" + annee;
        nativeQuery += " and (sent is null or not sent)";
        log.info("step 1 query {}", nativeQuery);
        int deletedLinesCount = entityManager.createNativeQuery(nativeQuery).executeUpdate();
        // One summary line, worded differently when nothing was deleted.
        report.rep((deletedLinesCount == 0 ? "Aucune ligne suprimée " : deletedLinesCount + " ligne(s) suprimée(s) avec succès ") + "de la table "+targetTaxEntity);
    }

    /**
     * Inserts the period's aggregated rows into the target table; ids come from the table's own
     * sequence, and the tax type is TCCFE for communes and beneficiaries and TDCFE for
     * departments.
     */
    private void step2(String targetTaxEntity, Long numTrimestre, Long annee, EntityManager entityManager,
            ReportingDto report) {
        String sequenceName = null;
        String taxType = null;
        String query = null;
        int createdLinesCount = 0;
        switch (targetTaxEntity) {
            case CT_DECLARATION_COMMUNE:
                sequenceName = "ct_declaration_commune_seq";
                taxType = "TCCFE";
                // Placeholders are swapped by plain text replacement, so the year and quarter land
                // in the SQL as bare numbers.
                query = STEP_DC_2_QUERY.replace("yearParam", String.valueOf(annee)).replace("trimestreParam", String.valueOf(numTrimestre)).replace("target_table_name_param", targetTaxEntity).replace("target_table_seq_param", sequenceName)
                        .replace("tax_type_param", taxType);
                log.info("step 2 query {}", query);
                createdLinesCount = entityManager.createNativeQuery(query).executeUpdate();
                break;
            case CT_DECLARATION_DEPARTEMENT:
                sequenceName = "ct_declaration_departement_seq";
                taxType = "TDCFE";
                query = STEP_DD_2_QUERY.replace("yearParam", String.valueOf(annee)).replace("trimestreParam", String.valueOf(numTrimestre)).replace("target_table_name_param", targetTaxEntity).replace("target_table_seq_param", sequenceName)
                        .replace("tax_type_param", taxType);
                log.info("step 2 query {}", query);
                createdLinesCount = entityManager.createNativeQuery(query).executeUpdate();
                break;

            case CT_DECLARATION_BENEFICIAIRE_COMMUNE:
                try {
                    sequenceName = "ct_declaration_beneficiaire_commune_seq";
                    taxType = "TCCFE";

                    // Selects rather than inserts, so the rows can be merged per SIREN in Java
                    // before one multi-row insert.
                    query = STEP_BC_2_SELECT_QUERY.replace("yearParam", String.valueOf(annee)).replace("trimestreParam", String.valueOf(numTrimestre)).replace("target_table_seq_param", sequenceName).replace("tax_type_param", taxType);
                    log.info("step 2 query {}", query);
                    @SuppressWarnings("unchecked")
                    List<Object[]> linetoCreate = entityManager.createNativeQuery(query).getResultList();

                    query = STEP_BC_2_QUERY.replace("target_table_name_param", targetTaxEntity);
                    boolean firstline = true;
                    // Groups by SIREN (column 1). A beneficiary returns several rows when its
                    // descriptive columns differ between commune rows, and these become one insert
                    // tuple whose id and descriptive values come from the group's first row.
                    for (List<Object[]> line : linetoCreate.stream().collect(Collectors.groupingBy(line1 -> line1[1])).values()) {
                        Object[] newLine = line.get(0);
                        // Records the kept id so step3 leaves this row out of its merge.
                        bcIds.add(String.valueOf((BigInteger)newLine[0]));
                        // Adds conso (column 3) and montant (column 6) of the group's other rows
                        // into the first row.
                        for (int i = 1; i < line.size(); i++) {
                            Object[] subLine = line.get(i);
                            newLine[3] = ((BigDecimal)newLine[3]).add((BigDecimal) subLine[3]);
                            newLine[6] = ((BigDecimal)newLine[6]).add((BigDecimal) subLine[6]);
                        }
                        // Recomputes the rate from the merged totals: conso 100.00 + 50.00 and
                        // montant 3.00 + 1.50 give 4.50 / 150.00 = 0.030000 at scale 6 with
                        // HALF_EVEN. A zero consumption total makes divide throw
                        // ArithmeticException, which is rethrown below.
                        newLine[4] = ((BigDecimal)newLine[6]).divide((BigDecimal) newLine[3], MathContext.DECIMAL64).setScale(6, RoundingMode.HALF_EVEN);
                        // Text columns are wrapped in single quotes, with inner quotes doubled.
                        // The id, the numbers, the quarter, the year and coeff_multiplicateur
                        // (column 10) go in unquoted, so a null coeff is written as SQL null.
                        query += (!firstline ? ", " : "") + " (" + newLine[0] + ",'" + ((String)newLine[1]).replaceAll("'", "''") + "','" + ((String)newLine[2]).replaceAll("'", "''") + "'," + newLine[3] + "," + newLine[4] + ",'" + ((String)newLine[5]).replaceAll("'", "''") + "'," + newLine[6] + "," + newLine[7] + "," + newLine[8] + ",'" + ((String)newLine[9]).replaceAll("'", "''") + "'," + newLine[10] + ",'" + ((String)newLine[11]).replaceAll("'", "''") + "','" + ((String)newLine[12]).replaceAll("'", "''") + "','" + ((String)newLine[13]).replaceAll("'", "''") + "','" + ((String)newLine[14]).replaceAll("'", "''") + "','" + ((String)newLine[15]).replaceAll("'", "''") + "','" + ((String)newLine[16]).replaceAll("'", "''") + "','" + ((String)newLine[17]).replaceAll("'", "''") + "','" + ((String)newLine[18]).replaceAll("'", "''") + "','" + ((String)newLine[19]).replaceAll("'", "''") + "','" + ((String)newLine[20]).replaceAll("'", "''") + "','" + ((String)newLine[21]).replaceAll("'", "''") + "')";
                        firstline = false;
                    }
                    // With no beneficiary to create, no insert is run, so the count stays 0.
                    if (CollectionUtils.isNotEmpty(linetoCreate)) {
                        createdLinesCount = entityManager.createNativeQuery(query).executeUpdate();
                    }
                } catch (Exception e) {
                    // Logs only the message, then rethrows so that execute reports the failure and
                    // skips the later steps.
                    log.error(e.getMessage());
                    throw e;
                }

                break;

            default:
                break;
        }
        // One summary line per call, also when the target matched no case.
        report.rep((createdLinesCount == 0 ? "Aucune ligne créée " : createdLinesCount + " ligne(s) créée(s) avec succès ") + "dans la table "+targetTaxEntity);
    }


    /**
     * Retourne la valeur du paramètre de job, ou null s'il est absent ou vide
     *
     * @param context    map of context parameters of the Script
     * @param pName      parameter name
     * @return value of the parameter
     * @throws BusinessException
     */
    private String getStringJobParam(Map<String, Object> context, String pName) throws BusinessException {
        // The cast expects text in the context; any other type raises ClassCastException here,
        // before execute's try block.
        String param = (String) context.getOrDefault(pName, null);

        if (param == null || StringUtils.isBlank(param.trim())) {
            return null;
        }

        try {
            return param.trim();
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Retourne la valeur du paramètre de job, ou null s'il est absent, vide ou invalide
     *
     * @param context    map of context parameters of the Script
     * @param pName      parameter name
     * @return value of the parameter
     * @throws BusinessException
     */
    private Long getLongJobParam(Map<String, Object> context, String pName) throws BusinessException {
        // Same text-only cast as in getStringJobParam.
        String param = (String) context.getOrDefault(pName, null);

        if (param == null || StringUtils.isBlank(param.trim())) {
            return null;
        }

        // "3 " gives 3 after trimming; "T3" makes valueOf throw NumberFormatException, which is
        // turned into null, so execute reports the parameter as missing.
        try {
            return Long.valueOf(param.trim());
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Fonction pour crée le reporting d'un Job
     *
     * @param context
     * @param report
     */

    private void jobReporting(Map<String, Object> context, ReportingDto report) {

        // Copies the counters and the accumulated report text under the result keys defined by
        // Script; counters that no step set keep whatever value ReportingDto holds.
        context.put(JOB_RESULT_TO_PROCESS, report.getNbItemsToProcess());
        context.put(JOB_RESULT_REPORT, report.getReportBuilder().toString());
        context.put(JOB_RESULT_NB_OK, report.getNbItemsCorrectlyProcessed());
        context.put(JOB_RESULT_NB_KO, report.getNbItemsProcessedWithError());

    }

    /**
     * step3 passes an Object[] row here, which Java uses directly as the varargs array, so each
     * column is checked.
     */
    private boolean isAnyFieldsNull(Object... items) {
        return Arrays.stream(items).anyMatch(Objects::isNull);
    }

}
