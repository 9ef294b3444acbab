/*
 * Builds native SQL to pull sales journal rows for account operations not yet exported, and then
 * marks exported operations so later runs skip them. The static initializer builds the SQL
 * fragments once: shared columns, kind-specific columns for tax, product and header rows, and
 * FROM/WHERE/GROUP BY tails. findAOSalesToExport unions the tax and product rows, and
 * findAOENTETESalesToExport returns the header rows, each as maps keyed by column alias. After
 * writing the export, callers pass the "idAO" values to markAccountOperation, which sets
 * cf_ao_export_compta so the queries' "is null" filter excludes those operations afterwards.
 */
package com.oc.compta;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.service.payments.impl.AccountOperationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComptaScriptHelper {

	/**
	 * Looked up once when the class loads; every method goes through this service's entity
	 * manager.
	 */
	private static final AccountOperationService accountOperationService = (AccountOperationService) EjbUtils
			.getServiceInterface(AccountOperationService.class.getSimpleName());

	private static Logger log = LoggerFactory.getLogger(ComptaScriptHelper.class);

	/**
	 * The fragments are meant to be concatenated in a fixed order: the common part opens "(select"
	 * and ends with a comma, and each FROM tail closes the parenthesis.
	 */
	private static final String SELECT_COMMUN_FIELD;
	private static final String SELECT_FIELD_TVA_PRODUCT;
	private static final String SELECT_FIELD_TVA;
	private static final String SELECT_FIELD_PRODUCT;
	private static final String SELECT_FIELD_ENTETE;
	private static final String FROM_TABLES_TVA;
	private static final String FROM_TABLES_PRODUCT;
	private static final String FROM_TABLES_ENTETE ;

	static {
		
		// SGTXT takes the first three characters of the reference, a dash and the names, then cuts
		// the result to 50 characters; for reference "ABC123" with no first name and last name "X"
		// it gives "ABC-X". BLART maps CREDIT to DI and DEBIT to DF, and any other category gives
		// null.
		SELECT_COMMUN_FIELD = "(select " + "ao.id as \"idAO\", " +
				"ao.reference as \"ID\", " +
				"inv.pdf_filename as \"S_URL_KEY\" , " +
				"ao.reference as \"XBLNR\" ,  " +
				"ao.transaction_date as \"tansactionDate\" ,  " +
				"CASE WHEN ao.transaction_category = 'CREDIT' THEN 'DI' WHEN ao.transaction_category= 'DEBIT' THEN 'DF' END as \"BLART\" , " +
				"CASE WHEN ae.firstname IS NULL THEN substring(CONCAT(substring(ao.reference,1,3),'-',ae.lastname),1,50) "
				+ " WHEN ae.lastname IS NULL THEN substring(CONCAT(substring(ao.reference,1,3) ,'-',ae.firstname),1,50) "
				+ " ELSE substring(CONCAT(substring(ao.reference,1,3) ,'-',ae.firstname,'-',ae.lastname),1,50) END as \"SGTXT\",  "
				+ " inv.invoice_number as \"ZUONR\", " + 
				"TO_CHAR(ao.due_date, 'yyyymmdd') as \"ZFBDT\","; 
		
		
		 // Shared by tax and product rows: the accounting code and ACCTYPE 'S'. It ends with ", "
		 // so the next fragment can follow directly.
		 SELECT_FIELD_TVA_PRODUCT
				= "acc.code as \"HKONT/LIFNR/KUNNR\", " + "'S' as \"ACCTYPE\" , ";
		 // Rates 20.0, 5.5 and 0.0 map to A6, A4 and A1, and any other rate gives null. The sign
		 // of the rounded tax picks BSCHL while the amounts are made positive; for example,
		 // -12.345 rounds to -12.35, giving '40' and WRBTR 12.35.
		 SELECT_FIELD_TVA = "CASE WHEN ROUND(agr.tax_percent,1)=20.0 THEN 'A6' WHEN ROUND(agr.tax_percent,1)=5.5 THEN 'A4'"
				+ " WHEN ROUND(agr.tax_percent,1)=0.0 THEN 'A1' END as \"MWSKZ\", " + "CASE WHEN ROUND(agr.amount_tax,2) >= 0 THEN '50' "
				+ "WHEN ROUND(agr.amount_tax,2) < 0 THEN '40' END as \"BSCHL\", "
				+ "abs(ROUND(agr.amount_tax,2)) as \"WRBTR\", "
				+ "abs(ROUND(agr.amount_tax,2)) as \"DMBTR\", " +
				 "abs(ROUND(agr.amount_tax,2)) as \"MNTTVA\" ";
		
		 
		 // Same rate mapping, but applied to the sum of amount_without_tax over each group, which
		 // is why FROM_TABLES_PRODUCT needs its GROUP BY. MNTTVA is null for these rows.
		 SELECT_FIELD_PRODUCT = "CASE WHEN ROUND(t.tax_percentage,1)=20.0 THEN 'A6' WHEN ROUND(t.tax_percentage,1)=5.5 THEN 'A4' "
				+ "WHEN ROUND(t.tax_percentage,1)=0.0 THEN 'A1' END as \"MWSKZ\", CASE WHEN ROUND(SUM(rt.amount_without_tax),2) >= 0 "
				+ "THEN '50' WHEN ROUND(SUM(rt.amount_without_tax),2) < 0 THEN '40' END as \"BSCHL\", "
				+ "abs(ROUND(SUM(rt.amount_without_tax),2)) as \"WRBTR\", "
				+ "abs(ROUND(SUM(rt.amount_without_tax),2)) as \"DMBTR\", " + "null as \"MNTTVA\" ";
		 
		 // Header rows take BSCHL from the category (CREDIT '11', DEBIT '01') and ACCTYPE 'D'. The
		 // account is the provider prefix joined to the customer id, so the crm_provider subselect
		 // must return at most one row or the query fails.
		 SELECT_FIELD_ENTETE =  "CASE WHEN ao.transaction_category = 'CREDIT' THEN '11' "
						+ "WHEN ao.transaction_category = 'DEBIT' THEN '01' " + "END as \"BSCHL\", " 
						+ "null as \"MWSKZ\", " + "null as \"MNTTVA\" , "
						+ "abs(ROUND(ao.amount,2)) as \"WRBTR\", "
						+ "abs(ROUND(ao.amount,2)) as \"DMBTR\", "
						+ " CONCAT((select prov.cust_no_prefix  from crm_provider prov),ca.customer_id) as \"HKONT/LIFNR/KUNNR\", "
						+ "'D' as \"ACCTYPE\" ";
		 
		// Keeps only tax aggregates that have a tax, from invoice-type operations created before
		// today and not yet exported. Grouping also by amount_tax and tax_percent gives one row
		// per distinct tax aggregate of each operation.
		FROM_TABLES_TVA = " from billing_rated_transaction_other  rt  "
				+ "left join ar_account_operation ao on ao.invoice_id =rt.invoice_id  "
				+ "left join billing_invoice_agregate agr on agr.invoice_id =rt.invoice_id  and agr.tax_id is not null "
				+ "left join ar_customer_account ca on ao.customer_account_id=ca.id left join account_entity ae on ae.id=ca.customer_id "
				+ "left join billing_invoice inv on inv.id=ao.invoice_id "
				+ "left join billing_tax t on agr.tax_id=t.id "
				+ "left join billing_accounting_code acc on t.accounting_code_id=acc.id WHERE ao.transaction_type = 'I' AND ao.created < current_date "
				+ "  and cast(ao.cf_values as json)->> 'cf_ao_export_compta' is null  "
				+ "group by \"MWSKZ\",\"idAO\", \"ID\",\"HKONT/LIFNR/KUNNR\",\"BLART\",\"SGTXT\", \"ZFBDT\",\"ZUONR\", "
				+ "\"S_URL_KEY\",agr.amount_tax, agr.tax_percent)";
		
		// Tax rate comes from the rated transaction and the account from its invoice subcategory,
		// so transactions with the same rate and account sum into one line. The closing ORDER BY
		// "ID" sorts the whole UNION.
		FROM_TABLES_PRODUCT = " from billing_rated_transaction_other  rt  "
				+ "left join ar_account_operation ao on ao.invoice_id =rt.invoice_id  "
				+ "left join ar_customer_account ca on ao.customer_account_id=ca.id "
				+ "left join account_entity ae on ae.id=ca.customer_id "
				+ "left join billing_invoice inv on inv.id=ao.invoice_id "
				+ "left join billing_tax t on rt.tax_id=t.id "
				+ "left join billing_invoice_sub_cat subCat on rt.invoice_sub_category_id=subCat.id "
				+ "left join billing_accounting_code acc on subCat.accounting_code_id =acc.id "
				+ "WHERE ao.transaction_type = 'I' AND ao.created < current_date "
				+ "AND cast(ao.cf_values as json)->> 'cf_ao_export_compta' is null "
				+ "group by \"MWSKZ\",\"idAO\", \"ID\",\"HKONT/LIFNR/KUNNR\",\"BLART\",\"SGTXT\", \"ZFBDT\",\"ZUONR\", \"S_URL_KEY\") ORDER BY \"ID\" ";
		
		// Has no rated transaction join, so it yields one row per operation. No ORDER BY is
		// appended, so row order is not fixed.
		FROM_TABLES_ENTETE = " FROM ar_account_operation ao  "
				+ "left join ar_customer_account ca on ao.customer_account_id=ca.id left join account_entity ae on ae.id=ca.customer_id "
				+ "left join billing_invoice inv on inv.id=ao.invoice_id WHERE ao.transaction_type = 'I'  AND ao.created < current_date "
				+ "AND cast(ao.cf_values as json)->> 'cf_ao_export_compta' is null) ";
		
		
		
	}
	
	/**
	 * UNION, not UNION ALL, so rows that are identical in every column collapse into one.
	 */
	public static List<Map<String, Object>> findAOSalesToExport() {
		
		EntityManager em = accountOperationService.getEntityManager(); 
		StringBuilder request = new StringBuilder(SELECT_COMMUN_FIELD).append(SELECT_FIELD_TVA_PRODUCT).append(SELECT_FIELD_TVA)
				.append(FROM_TABLES_TVA).append(" UNION ").append(SELECT_COMMUN_FIELD).append(SELECT_FIELD_TVA_PRODUCT).append(SELECT_FIELD_PRODUCT)
				.append(FROM_TABLES_PRODUCT);
		
		Query query = em.createNativeQuery(request.toString());
		// Needs Hibernate as the JPA provider. ALIAS_TO_ENTITY_MAP turns each row into a map keyed
		// by the quoted aliases, with their case kept.
		query.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		return query.getResultList();

	}
	
	/**
	 * Returns the header rows, one per operation not yet exported, in no fixed order.
	 */
	public static List<Map<String, Object>> findAOENTETESalesToExport() {
		
		EntityManager em = accountOperationService.getEntityManager(); 
		StringBuilder request = new StringBuilder(SELECT_COMMUN_FIELD).append(SELECT_FIELD_ENTETE)
				.append(FROM_TABLES_ENTETE);
		
		Query query = em.createNativeQuery(request.toString());
		query.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		return query.getResultList();

	}

	/**
	 * Loads the operations by id and sets cf_ao_export_compta to the filename for a period from
	 * now to 31/12/9999. Each operation is updated, then a single commit follows. An empty set
	 * updates nothing, but commit still runs.
	 */
	public static void markAccountOperation(Set<Long> ids, String filename) {
		
		List<Long> listIDS = new ArrayList<>(ids);
		List<AccountOperation> listToMark = accountOperationService.findByIds(listIDS);
		DatePeriod period = new DatePeriod();
		period.setFrom(new Date());
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		try {
			// The fixed string always matches the pattern; if parsing still failed, the period
			// would have no end date.
			period.setTo(formatter.parse("31/12/9999"));
		} catch (ParseException e) {
			log.warn("error parsing date ");
			
		}
		
		listToMark.forEach(ao -> {
			ao.setCfValue("cf_ao_export_compta", period, 1, filename);
			accountOperationService.update(ao);
		});
		// A single commit after the loop.
		accountOperationService.commit();
		
		
	}

	/**
	 * Runs the caller-built SQL exactly as given, with no parameters, and returns rows as maps
	 * like the two finder methods.
	 */
	public static List<Map<String, Object>> getListInvAccountOeration(StringBuilder request) {

		EntityManager em = accountOperationService.getEntityManager(); 
		Query query = em.createNativeQuery(request.toString());
		query.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		
		return query.getResultList();
		
	}
	
	
}
