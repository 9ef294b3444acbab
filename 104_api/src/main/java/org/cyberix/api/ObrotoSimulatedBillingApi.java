/*
 * Builds and runs one native SQL query that prorates simulated operations of a subscription over a
 * list of caller-given periods, and returns one result row per period and operation creation date
 * as response DTOs. getSimulatedBilling checks the request, looks up the subscription and calls
 * buildNativeQuery, which joins the fixed query parts in a set order: PART_0, one select per
 * period joined by union, PART_2 with the subscription code, PART_3 with the charge code when one
 * is given, then PART_4. The query runs through the entity manager of SubscriptionService, and
 * each row is mapped by column position.
 */
package org.cyberix.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.api.dto.simulation.SimulatedBillingResponseDto;
import org.cyberix.api.dto.simulation.SimulatedBillingStatusEnum;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.SubscriptionService;

@Stateless
public class ObrotoSimulatedBillingApi extends BaseApi {

	/**
	 * Each of the three sums prorates an overlapping operation by inclusive days, as value ×
	 * (overlap days + 1) / (operation days + 1). For example, an operation of 10 days with
	 * quantity 100 that ends on the 5th day of the period gives 100 × 5 / 10 = 50. The quantity
	 * sum counts only when sc.simulation_quantity is true, and both amounts only when
	 * sc.simulation_amount is true; otherwise the row adds 0. The status is NO_DATA when no
	 * operation joined, ERR_DATE when the period starts before the subscription date, ALL_DATA
	 * when the period bounds equal the earliest start and latest end, and PARTIAL_DATA otherwise.
	 * The text ends inside an open FROM, which the period selects fill.
	 */
	private static final String SIMULATED_BILLING_QUERY_PART_0 = 
			"SELECT \r\n" + 
			"       periods.period_id AS id_periode,\r\n" + 
			"       Date(periods.date_debut) AS date_debut,\r\n" + 
			"       Date(periods.date_fin)   AS date_fin,\r\n" + 
			"       Sum(\r\n" + 
			"       CASE\r\n" + 
			"              WHEN sc.simulation_quantity\r\n" + 
			"                     AND Date(so.start_date) < Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) <= Date(periods.date_fin)\r\n" + 
			"                     THEN so.quantity * (Date_part('day', so.end_date - periods.date_debut) + 1)\r\n" + 
			"                                        / (Date_part('day', so.end_date - so.start_date) + 1)\r\n" + 
			"                     \r\n" + 
			"                     WHEN sc.simulation_quantity\r\n" + 
			"                     AND Date(so.start_date) >= Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) <= Date(periods.date_fin)\r\n" + 
			"                     THEN so.quantity\r\n" + 
			"                     WHEN sc.simulation_quantity\r\n" + 
			"                     AND Date(so.start_date) >= Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) > Date(periods.date_fin)\r\n" + 
			"                     THEN so.quantity * (Date_part('day', periods.date_fin - so.start_date) + 1)\r\n" + 
			"                                        / (Date_part('day', so.end_date - so.start_date) + 1)\r\n" + 
			"                     WHEN sc.simulation_quantity\r\n" + 
			"                     AND Date(so.start_date) < Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) > Date(periods.date_fin)\r\n" + 
			"                     THEN so.quantity * (Date_part('day', periods.date_fin - Cast(periods.date_debut AS TIMESTAMP)) + 1)\r\n" + 
			"                                        / (Date_part('day', so.end_date - so.start_date) + 1)\r\n" + 
			"\r\n" + 
			"              ELSE 0\r\n" + 
			"       END\r\n" + 
			") AS quantite,\r\n" + 
			"Sum( \r\n" + 
			"              CASE\r\n" + 
			"                     WHEN sc.simulation_amount\r\n" + 
			"                     AND Date(so.start_date) < Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) <= Date(periods.date_fin)\r\n" + 
			"                     THEN so.amount_with_tax * (Date_part('day', so.end_date - periods.date_debut) + 1)\r\n" + 
			"                                        / (Date_part('day', so.end_date - so.start_date) + 1)\r\n" + 
			 "                     WHEN sc.simulation_amount\r\n" + 
			"                     AND Date(so.start_date) >= Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) <= Date(periods.date_fin)\r\n" + 
			"THEN amount_with_tax \r\n"+ 
			"                     WHEN sc.simulation_amount\r\n" + 
			"                     AND Date(so.start_date) >= Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) > Date(periods.date_fin)\r\n" + 
			"                     THEN so.amount_with_tax * (Date_part('day', periods.date_fin - so.start_date) + 1)\r\n" + 
			"                                        / (Date_part('day', so.end_date - so.start_date) + 1)\r\n" + 
			"                     WHEN sc.simulation_amount\r\n" + 
			"                     AND Date(so.start_date) < Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) > Date(periods.date_fin)\r\n" + 
			"                     THEN so.amount_with_tax * (Date_part('day', periods.date_fin - Cast(periods.date_debut AS TIMESTAMP)) + 1)\r\n" + 
			"                                        / (Date_part('day', so.end_date - so.start_date) + 1)\r\n" + 
			"              ELSE 0\r\n" + 
			"       END\r\n" + 
			") AS montant_ttc,\r\n" + 
			"Sum( \r\n" +  
			"              CASE\r\n" + 
			"                     WHEN sc.simulation_amount\r\n" + 
			"                     AND Date(so.start_date) < Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) <= Date(periods.date_fin)\r\n" + 
			"                     THEN so.amount_without_tax * (Date_part('day', so.end_date - periods.date_debut) + 1)\r\n" + 
			"                                        / (Date_part('day', so.end_date - so.start_date) + 1)\r\n" + 
			 "                     WHEN sc.simulation_amount\r\n" + 
			"                     AND Date(so.start_date) >= Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) <= Date(periods.date_fin)\r\n" + 
			"THEN amount_without_tax \r\n"+ 
			"                     WHEN sc.simulation_amount\r\n" + 
			"                     AND Date(so.start_date) >= Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) > Date(periods.date_fin)\r\n" + 
			"                     THEN so.amount_without_tax * (Date_part('day', periods.date_fin - so.start_date) + 1)\r\n" + 
			"                                        / (Date_part('day', so.end_date - so.start_date) + 1)\r\n" + 
			"                     WHEN sc.simulation_amount\r\n" + 
			"                     AND Date(so.start_date) < Date(periods.date_debut)\r\n" + 
			"                     AND Date(so.end_date) > Date(periods.date_fin)\r\n" + 
			"                     THEN so.amount_without_tax * (Date_part('day', periods.date_fin - Cast(periods.date_debut AS TIMESTAMP)) + 1)\r\n" + 
			"                                        / (Date_part('day', so.end_date - so.start_date) + 1)\r\n" + 
			"              ELSE 0\r\n" + 
			"       END\r\n" + 
			") AS montant_ht,\r\n" + 
			"CASE\r\n" + 
			"       WHEN Min(so.start_date) is null \r\n" + 
			"       THEN 'NO_DATA'\r\n" + 
			"       WHEN Date(periods.date_debut) < Date(sub.subscription_date)\r\n" + 
			"       THEN 'ERR_DATE'\r\n" + 
			"       WHEN Date(periods.date_debut) = Min(so.start_date)\r\n" + 
			"              AND Date(periods.date_fin) = Max(so.end_date)\r\n" + 
			"              THEN 'ALL_DATA'\r\n" + 
			"              ELSE 'PARTIAL_DATA'\r\n" + 
			"END AS statut, \r\n" +
			"date(so.creation_date) \r\n" +
			"FROM\r\n" + 
			"       (\r\n" + 
			"              SELECT period.period_id AS period_id,\r\n" + 
			"       Date(period.date_debut) AS date_debut,\r\n" + 
			"       Date(period.date_fin)   AS date_fin\r\n" + 
			"              FROM   ("; // union....(périodes) ) as period )
	
	/**
	 * Template for one period row. periodIdP, fromP and toP are swapped in by String.replace, and
	 * the dates are parsed with the yyyy-MM-dd pattern.
	 */
	private static String SIMULATED_BILLING_QUERY_PART_1 =" select periodIdP as period_id, to_timestamp('fromP', 'yyyy-MM-dd') as date_debut, to_timestamp('toP', 'yyyy-MM-dd') as date_fin";
	
	/**
	 * Closes the period subquery and opens the string literal for the subscription code, so the
	 * caller must append the code and a closing quote.
	 */
	private static final String SIMULATED_BILLING_QUERY_PART_2 = 
			" ) as period \r\n" + 
			"              ) as periods\r\n" + 
			"       left join ct_simulated_operation so\r\n" + 
			"       on ( \r\n" + 
			"         so.subscription = '"; // subsciptionCode
	
	/**
	 * Opens a literal for the charge code; it is appended only for a non-blank charge code, so
	 * without it operations of every code are joined.
	 */
	private static final String SIMULATED_BILLING_QUERY_PART_3 = 
			 " and so.code ='"; //charge code 
	
	/**
	 * The join keeps only operations that overlap the period, which is why the four CASE branches
	 * cover every joined row. Because it is a left join, a period with no operation still yields a
	 * row with zero sums and NO_DATA. Grouping by creation date can split one period into several
	 * rows, ordered by period id.
	 */
	private static String SIMULATED_BILLING_QUERY_PART_4 = 
			" and date(so.start_date) <= date(periods.date_fin)\r\n" + 
			"                        and date(so.end_date) >= date(periods.date_debut)\r\n" + 
			"              )\r\n" + 
			"left join ct_simulated_charges sc\r\n" + 
			"on (\r\n" + 
			"so.code = sc.charge_code and sc.simulated) left join billing_subscription sub on so.subscription = sub.code\r\n" + 
			"group by periods.period_id,periods.date_debut,periods.date_fin, sub.subscription_date, date(so.creation_date) order by periods.period_id asc";
	@Inject
	private SubscriptionService subscriptionService;
	
	/**
	 * Returns FAILED for a blank subscription code, an unknown subscription, empty periods or any
	 * exception, and SUCCESS with message NO_DATA for a null request or an empty result. SUCCESS
	 * with data is returned only when the query yields rows.
	 */
	public SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto) {
		
		try {
			if(simulatedBillingDto != null) {
				String subscriptionCode = simulatedBillingDto.getSubscriptionCode();
				if (!StringUtils.isNotBlank(subscriptionCode)) {
		            return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode");
		        }
				
				// The subscription is looked up before the periods are checked, so an unknown code
				// is reported even when the periods are also missing.
				Subscription subscription = subscriptionService.findByCode(subscriptionCode);
				if(subscription != null) {
					String chargeCode = simulatedBillingDto.getChargeCode();
					List <PeriodDto> periods = simulatedBillingDto.getPeriods(); 
					if(!CollectionUtils.isNotEmpty(periods)) {
						 return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods");
					}
					
					String query = buildNativeQuery(subscriptionCode, chargeCode, periods);
					
					EntityManager em = subscriptionService.getEntityManager();
					// The mapping below reads columns by position 0 to 7, so the select list in
					// PART_0 and these indexes must change together. A cast that does not match
					// the returned type throws, and the catch turns it into FAILED.
					List<Object[]> resultList = em.createNativeQuery(query).getResultList();

					if(CollectionUtils.isNotEmpty(resultList)) {
						List<SimulatedBillingResponseDto> data = new ArrayList<SimulatedBillingResponseDto>();
						for(Object[] line : resultList) {
							//0 id période, 1 date début, 2 date fin, 3 quantité, 4 montant ttc, 5 montant ht, 6 statut, 7 date création
							Long periodId = line[0] != null ? ((Integer) line[0]).longValue() : null ;
							Date minDate = line[1] != null ? ((Date) line[1]) : null;
							Date maxDate = line[2] != null ? ((Date) line[2]) : null;
							// A null sum becomes ZERO, and a double such as 50.0 becomes the
							// BigDecimal 50.0 through its string form.
							BigDecimal quantity = line[3] != null ? BigDecimal.valueOf( (double) line[3]) : BigDecimal.ZERO;
							BigDecimal montantTtc = line[4] != null ? BigDecimal.valueOf( (double) line[4]) : BigDecimal.ZERO;
							BigDecimal montantHt = line[5] != null ? BigDecimal.valueOf( (double) line[5]) : BigDecimal.ZERO;
							// A null status falls back to N/A.
							String status = line[6] != null ? ((String) line[6])  : "N/A";
							Date creationDate = line[7] != null ? ((Date) line[7])  : null;
							data.add(new SimulatedBillingResponseDto(periodId, minDate, maxDate, quantity, montantTtc, montantHt, status, creationDate));
						}
						SimulatedBillingActionStatus simulatedBillingActionStatus = new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "");
						simulatedBillingActionStatus.setData(data);
						return simulatedBillingActionStatus;
					}
				} else if (subscription == null) {
					return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "No subscription found with code "+subscriptionCode);
				}
			}
		} catch(Exception e) {
			// The exception is logged and its message becomes the FAILED message, so callers see
			// the database or parsing error text.
			log.error(e.getLocalizedMessage(), e);
			return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, e.getLocalizedMessage());
		}
		return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "NO_DATA");
	}

	/**
	 * With two periods of ids 1 and 2, the builder produces PART_0, then "select 1 … union select
	 * 2 …", then the subscription filter, the optional charge filter and the closing PART_4. The
	 * caller passes a non-empty period list; with none, the FROM parenthesis would stay empty.
	 */
	private String buildNativeQuery(String subscriptionCode, String chargeCode, List<PeriodDto> periods) {
		
		StringBuilder queryBuilder = new StringBuilder(SIMULATED_BILLING_QUERY_PART_0);
		
		// Puts union only between period selects, never before the first one.
		boolean  firstTime = true;
		for(PeriodDto p : periods) {
			
			if(!firstTime) {
				queryBuilder.append(" union ");
			}
			String periodQuery = SIMULATED_BILLING_QUERY_PART_1;
			// the period id is inlined unquoted, so only a number is accepted
			periodQuery = periodQuery.replace("periodIdP", String.valueOf(Long.parseLong(p.getPeriodId().trim())));
			// Single quotes in the dates are doubled so the value stays inside its to_timestamp
			// literal. A null date or period id throws NullPointerException here, which the caller
			// reports as FAILED.
			periodQuery = periodQuery.replace("fromP", escapeSqlLiteral(p.getFrom()));
			periodQuery = periodQuery.replace("toP", escapeSqlLiteral(p.getTo()));
			
			queryBuilder.append(periodQuery);
			
			firstTime = false;
		}
		
		queryBuilder.append(SIMULATED_BILLING_QUERY_PART_2);
		// This quote closes the literal that PART_2 leaves open.
		queryBuilder.append(escapeSqlLiteral(subscriptionCode)).append("'");
	
		if(StringUtils.isNotBlank(chargeCode)) {
			queryBuilder.append(SIMULATED_BILLING_QUERY_PART_3);
			queryBuilder.append(escapeSqlLiteral(chargeCode)).append("'");
		}
		
		// PART_4 starts with " and", so it must follow the subscription filter or the charge
		// filter.
		queryBuilder.append(SIMULATED_BILLING_QUERY_PART_4);
		
		String query = queryBuilder.toString();
		
		return query;
	
	}

	/** Doubles single quotes so the value can sit inside an SQL string literal. */
	private static String escapeSqlLiteral(String value) {
		// For example, a'b becomes a''b. A null value throws NullPointerException.
		return value.replace("'", "''");
	}
	
	
	
}
