/*
 * Computes simulated billing totals per requested period for one subscription. getSimulatedBilling
 * validates the request and looks up the subscription. It then runs one native SQL query over
 * simulated operations joined to their flagged simulated charges, limited to the span covering all
 * periods. Each returned row is assigned to every period it overlaps; with a charge code, rows are
 * also grouped by unit amount without tax. calculatePeriod then turns each group into one response
 * by prorating rows to the period by day counts, summing the flagged totals and deriving a status.
 * Any exception becomes a FAILED status carrying the root-cause message.
 */
package org.cyberix.api;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.api.dto.simulation.SimulatedBillingResponseDto;
import org.cyberix.api.dto.simulation.SimulatedBillingStatusEnum;
import org.cyberix.commons.utils.ExceptionUtils;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.SubscriptionService;

@Stateless
public class ObrotoSimulatedBillingApi extends BaseApi {

	private static final String YYYY_MM_DD = "yyyy-MM-dd";
	/**
	 * The select column order fixes the row indices read in getSimulatedBilling, and only charges
	 * with sc.simulated true are joined. The text ends inside an open quote, so buildNativeQuery
	 * must append the subscription code and the closing quote next.
	 */
	private final String QUERY_PART_0 = "select so.start_date, so.end_date, so.quantity, so.amount_with_tax, so.amount_without_tax, so.creation_date, sc.simulation_quantity, sc.simulation_amount,sc.simulation_day_number_abo,so.unit_amount_without_tax from ct_simulated_operation so join ct_simulated_charges sc on (so.code=sc.charge_code and sc.simulated) where so.subscription='";
	/**
	 * P_CHARGE_CODE is replaced textually in buildNativeQuery; the backslash-escaped colons in the
	 * date fragments keep the query parser from reading the :: casts as named parameters.
	 */
	private static String QUERY_CHARGE = " and sc.charge_code='P_CHARGE_CODE'";
	private static String QUERY_CREATION_DATE = " and so.creation_date\\:\\:date <= 'P_CREATION_DATE'\\:\\:date";

	/**
	 * Supplies the EntityManager used by both the subscription lookup and the native query.
	 */
	@Inject
	private SubscriptionService subscriptionService;

	/**
	 * Returns FAILED for a null request, blank subscription code, unknown subscription or empty
	 * periods, and SUCCESS with message no_data and no data when the query returns no rows.
	 * Otherwise data holds one response per period, or one per period and unit amount when a
	 * charge code is given.
	 */
	public SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto) {
		try {
			if (simulatedBillingDto == null) {
				return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter simulatedBillingDto");
			}
			String subscriptionCode = simulatedBillingDto.getSubscriptionCode();
			if (StringUtils.isBlank(subscriptionCode)) {
				return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter subscriptionCode");
			}
			Subscription subscription = findSubscriptionByCode(subscriptionCode);
			if (subscription == null) {
				return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "No subscription found with code " + subscriptionCode);
			}

			String chargeCode = simulatedBillingDto.getChargeCode();

			List<PeriodDto> periods = simulatedBillingDto.getPeriods();
			if (CollectionUtils.isEmpty(periods)) {
				return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods");
			}

			// Sorts the caller's list in place by numeric id; a non-numeric periodId throws
			// NumberFormatException, which the outer catch turns into FAILED.
			periods.sort(Comparator.comparingLong(period -> Long.parseLong(period.getPeriodId())));

			String query = buildNativeQuery(subscriptionCode, chargeCode, periods, simulatedBillingDto.getCreationDate());

			EntityManager entityManager = subscriptionService.getEntityManager();

			// Each row is an Object[] whose indices follow the select order in QUERY_PART_0.
			ArrayList<Object[]> resultList = (ArrayList<Object[]>) entityManager.createNativeQuery(query).getResultList();

			if (CollectionUtils.isEmpty(resultList)) {
				return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "no_data");
			}

			List<SimulatedBillingResponseDto> data = new ArrayList<SimulatedBillingResponseDto>();

			// Keys are period id, then unit amount as plain text. Amounts compare as strings, so
			// equal values written with different scales form separate groups.
			Map<String, Map<String, List<ResultLine>>> linesByPeriodAndAmount = new HashMap();
			Map<String, List<ResultLine>> linesByPeriod = new HashMap();

			for (Object[] line : resultList) {
				Date startDate = (Date) line[0];
				Date endDate = (Date) line[1];
				BigDecimal quantity = (BigDecimal) line[2];
				BigDecimal montantTtc = (BigDecimal) line[3];
				BigDecimal montantHtc = (BigDecimal) line[4];
				Date creationDate = (Date) line[5];
				Boolean simulationQuantity = (Boolean) line[6];
				Boolean simulationAmount = (Boolean) line[7];
				Boolean simulationDayNumberAbo = (Boolean) line[8];
				// A null unit amount becomes zero so grouping by toPlainString never sees null;
				// such rows share the group keyed "0".
				BigDecimal unitAmountWithoutTax = line[9] != null ? (BigDecimal) line[9] : BigDecimal.ZERO;
				ResultLine resultLine = new ResultLine(startDate, endDate, quantity, montantTtc, montantHtc, creationDate, simulationQuantity, simulationAmount,
						simulationDayNumberAbo, unitAmountWithoutTax);

				// A line overlapping several periods is added to each of them and prorated per
				// period.
				for (PeriodDto period : periods) {
					String periodId = period.getPeriodId();
					Date periodStartDate = period.getFromDate();
					Date periodEndDate = period.getToDate();

					if (StringUtils.isNotBlank(chargeCode)) {
						// Inclusive overlap test: the row starts on or before the period end and
						// ends on or after the period start. A row from day 25 of one month to day
						// 5 of the next joins both monthly periods.
						if (resultLine.getStartDate().compareTo(periodEndDate) <= 0 && resultLine.getEndDate().compareTo(periodStartDate) >= 0) {
							linesByPeriodAndAmount.computeIfAbsent(periodId, k -> new HashMap<>())
									.computeIfAbsent(unitAmountWithoutTax.toPlainString(), k -> new ArrayList())
									.add(resultLine);
						}
					} else {
						if (resultLine.getStartDate().compareTo(periodEndDate) <= 0 && resultLine.getEndDate().compareTo(periodStartDate) >= 0) {
							linesByPeriod.computeIfAbsent(periodId, k -> new ArrayList())
									.add(resultLine);
						}
					}
				}

			}
			// Every requested period yields at least one response; a period with no rows is sent
			// an empty list, which calculatePeriod reports as no_data with zero totals.
			for (PeriodDto period : periods) {
				String periodId = period.getPeriodId();
				Date periodStartDate = period.getFromDate();
				Date periodEndDate = period.getToDate();

				if (StringUtils.isNotBlank(chargeCode)) {
					if (linesByPeriodAndAmount.containsKey(periodId)) {
						// One response per distinct unit amount in this period, with that amount
						// returned as the unit price.
						linesByPeriodAndAmount.get(periodId).forEach((amountString, linesGroup) -> data.add(calculatePeriod(linesGroup, new BigDecimal(amountString),
								subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate)));
					} else {
						data.add(calculatePeriod(Collections.emptyList(), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
					}
				} else {
					if (linesByPeriod.containsKey(periodId)) {
						data.add(calculatePeriod(linesByPeriod.get(periodId), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
					} else {
						data.add(calculatePeriod(Collections.emptyList(), null, subscription.getSubscriptionDate(), period, periodStartDate, periodEndDate));
					}
				}
			}
			// Amount groups come from a HashMap in no set order, so responses are re-sorted by
			// period id; the stable sort keeps same-period groups in their insertion order.
			data.sort(Comparator.comparingLong(SimulatedBillingResponseDto::getPeriodId));
			SimulatedBillingActionStatus simulatedBillingActionStatus = new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "");
			simulatedBillingActionStatus.setData(data);
			return simulatedBillingActionStatus;
		} catch (Exception e) {
			// Any failure, including bad casts of row columns, ends here instead of propagating.
			log.error(e.getLocalizedMessage(), e);
			return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, getMessageError(e));
		}
	}

	/**
	 * Matches the code in upper case and reads at most one row; returns null for a null code or
	 * when nothing matches.
	 */
	private Subscription findSubscriptionByCode(String code) {
		if (code == null) {
			return null;
		}

		TypedQuery<Subscription> query = subscriptionService.getEntityManager().createQuery("select be from " + Subscription.class.getSimpleName() + " be where be.code=:code", Subscription.class)
				.setParameter("code", code.toUpperCase()).setMaxResults(1);

		try {
			return query.getSingleResult();
		} catch (NoResultException e) {
			log.debug("No {} with code {} found", Subscription.class.getSimpleName(), code);
			return null;
		}
	}

	/**
	 * Sums the given rows into one response for the period. Only rows with at least one simulation
	 * flag add to the totals, but every row updates creationDate, so the last row's creation date
	 * is reported. unitAmount is null except for charge-code groups.
	 */
	SimulatedBillingResponseDto calculatePeriod(List<ResultLine> periodLines, BigDecimal unitAmount, Date dateSubscription, PeriodDto period, Date periodStartDate,
			Date periodEndDate) {
		Date creationDate = null;
		String status = null;

		BigDecimal periodQuantity = BigDecimal.ZERO;
		BigDecimal periodNbDayAbo = BigDecimal.ZERO;

		BigDecimal periodMontantTtc = BigDecimal.ZERO;
		BigDecimal periodMontantHtc = BigDecimal.ZERO;
		Date minDate = null;
		Date maxDate = null;

		if (CollectionUtils.isNotEmpty(periodLines)) {
			// Earliest start and latest end among the rows; they drive the all_data status and the
			// reported bounds.
			minDate = periodLines.stream().map(ResultLine::getStartDate).min(Comparator.comparing(Date::getTime)).get();
			maxDate = periodLines.stream().map(ResultLine::getEndDate).max(Comparator.comparing(Date::getTime)).get();

			for (ResultLine resLine : periodLines) {
				creationDate = resLine.getCreationDate();
				BigDecimal tmpQuantity = BigDecimal.ZERO;
				BigDecimal tmpMontantTtc = BigDecimal.ZERO;
				BigDecimal tmpMontantHtc = BigDecimal.ZERO;
				if (isSimulationQuantity(resLine) || isSimulationAmount(resLine) || isSimulationDayNumberAbo(resLine)) {

					Date soStartDate = resLine.getStartDate();
					Date soEndDate = resLine.getEndDate();
					BigDecimal soQuantity = resLine.getQuantity();
					BigDecimal soMontantTtc = resLine.getMontantTtc();
					BigDecimal soMontantHtc = resLine.getMontantHtc();

					// we calculate the proratas if the dates are outside the period
					if (soStartDate != null && soEndDate != null) {
						// Inclusive day count of the whole operation, the denominator of each
						// prorata below; the zero checks that follow keep it out of a division by
						// zero.
						BigDecimal daysBetweenOpEndStart = daysBetweenPlusOne(soEndDate, soStartDate);
						// The operation starts before the period, so only the days inside the
						// period count.
						if (soStartDate.before(periodStartDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {
							// The operation covers the whole period: the prorata is period days
							// over operation days. With 12 operation days of which 5 fall in the
							// period, the prorata is 0.4166667 at 7 decimals, and a quantity of 12
							// becomes 5.0000004.
							if (soEndDate.after(periodEndDate)) {
								BigDecimal daysBetweenEndAndStartPeriodPlusOne = daysBetweenPlusOne(periodEndDate, periodStartDate);

								BigDecimal prorata = daysBetweenEndAndStartPeriodPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);

								if (soQuantity != null) {
									tmpQuantity = soQuantity.multiply(prorata);
								}
								if (soMontantTtc != null) {
									tmpMontantTtc = soMontantTtc.multiply(prorata);
								}
								if (soMontantHtc != null) {
									tmpMontantHtc = soMontantHtc.multiply(prorata);
								}

							} else {
								// Starts before the period and ends inside it: the days from
								// period start to operation end are counted.
								BigDecimal daysBetweenSoEndStartDatesPlusOne = daysBetweenPlusOne(soEndDate, periodStartDate);

								BigDecimal prorata = daysBetweenSoEndStartDatesPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);

								if (soQuantity != null) {
									tmpQuantity = soQuantity.multiply(prorata);
								}
								if (soMontantTtc != null) {
									tmpMontantTtc = soMontantTtc.multiply(prorata);
								}
								if (soMontantHtc != null) {
									tmpMontantHtc = soMontantHtc.multiply(prorata);
								}

							}

						} else if (soEndDate.after(periodEndDate) && BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {
							// Case (Start2 (Start1 End2) End1)
							BigDecimal daysBetweenPeriodEndSoStartPlusOne = daysBetweenPlusOne(periodEndDate, soStartDate);

							// Starts inside the period and ends after it: the days from operation
							// start to period end are counted.
							BigDecimal prorata = daysBetweenPeriodEndSoStartPlusOne.divide(daysBetweenOpEndStart, 7, RoundingMode.HALF_UP);

							if (soQuantity != null) {
								tmpQuantity = soQuantity.multiply(prorata);
							}
							if (soMontantTtc != null) {
								tmpMontantTtc = soMontantTtc.multiply(prorata);
							}
							if (soMontantHtc != null) {
								tmpMontantHtc = soMontantHtc.multiply(prorata);
							}

						} else if (!soEndDate.after(periodEndDate) || BigDecimal.ZERO.compareTo(daysBetweenOpEndStart) != 0) {
							// Rows not prorated above are taken whole, except a row ending after
							// the period with a zero day count, which adds nothing.
							if (soQuantity != null) {
								tmpQuantity = soQuantity;
							}
							if (soMontantTtc != null) {
								tmpMontantTtc = soMontantTtc;
							}
							if (soMontantHtc != null) {
								tmpMontantHtc = soMontantHtc;
							}
						}
					}

					// The same prorated quantity feeds the day-count total and the quantity total,
					// so a row flagged for both adds to each.
					if (isSimulationDayNumberAbo(resLine)) {
						periodNbDayAbo = periodNbDayAbo.add(tmpQuantity);
					}
					if (isSimulationQuantity(resLine)) {
						periodQuantity = periodQuantity.add(tmpQuantity);
					}
					if (isSimulationAmount(resLine)) {
						periodMontantTtc = periodMontantTtc.add(tmpMontantTtc);
						periodMontantHtc = periodMontantHtc.add(tmpMontantHtc);
					}
				}
			}

		} else {
			// A non-blank status here skips the status derivation below.
			status = "no_data";
		}

		if (StringUtils.isBlank(status)) {
			// err_date wins when the period starts before the subscription date, even if data
			// covers it. all_data needs the period bounds to equal the earliest row start and
			// latest row end exactly, time included; anything else is partial_data.
			if (dateSubscription != null && period.getFromDate().before(dateSubscription)) {
				status = "err_date";
			} else if (minDate != null && period.getFromDate().compareTo(minDate) == 0 && maxDate != null && period.getToDate().compareTo(maxDate) == 0) {
				status = "all_data";
			} else {
				status = "partial_data";
			}
		}

		Date minD = period.getFromDate();
		Date maxD = period.getToDate();
		// Reported bounds are the overlap of the period and the rows' span, or the period itself
		// when there are no rows. A period from day 1 to day 31 with rows spanning day 10 to day 5
		// of the next month reports day 10 to day 31.
		if (minDate != null) {
			minD = periodStartDate.compareTo(minDate) >= 0 ? periodStartDate : minDate;
		}
		if (maxDate != null) {
			maxD = periodEndDate.compareTo(maxDate) >= 0 ? maxDate : periodEndDate;
		}

		SimulatedBillingResponseDto periodResponse = new SimulatedBillingResponseDto();
		// Parses the id again; the earlier sort has already thrown on a non-numeric id.
		periodResponse.setPeriodId(Long.valueOf(period.getPeriodId()));
		periodResponse.setMinSimulatedOpeartionDate(DateUtils.formatAsDate(minD));
		periodResponse.setMaxSimulatedOpeartionDate(DateUtils.formatAsDate(maxD));
		periodResponse.setQuantity(periodQuantity);
		periodResponse.setAmountWithoutTax(periodMontantHtc);
		periodResponse.setAmountWithTax(periodMontantTtc);
		periodResponse.setStatus(status);
		periodResponse.setNumberDayAbo(periodNbDayAbo);
		periodResponse.setUnitPrice(unitAmount);

		// SimpleDateFormat is not thread-safe, so a new instance is made per call.
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
		// With no rows, creationDate stays null and the response creation date is left unset. A
		// formatting failure falls back to DateUtils, then to an empty string.
		if (null == creationDate) {
			log.error("creation date is null");
		} else {
			try {
				periodResponse.setCreationDate(sdf.format(creationDate));
			} catch (Exception e) {
				log.error(e.getLocalizedMessage(), e);
				try {
					periodResponse.setCreationDate(DateUtils.formatAsDate(creationDate));
				} catch (Exception e2) {
					log.error(e.getLocalizedMessage(), e2);
					periodResponse.setCreationDate("");
				}

			}
		}
		return periodResponse;
	}

	/**
	 * Builds the SQL text with values inlined instead of bound. Rows are kept when they overlap
	 * the span from the earliest period start to the latest period end, compared as dates. The
	 * caller has already rejected an empty period list.
	 */
	private String buildNativeQuery(String subscriptionCode, String chargeCode, List<PeriodDto> periods, String creationDate) {
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);

		StringBuilder queryBuilder = new StringBuilder(QUERY_PART_0);
		if (CollectionUtils.isNotEmpty(periods)) {

			// With monthly periods for two consecutive months, the filter becomes start_date on or
			// before the second month's end and end_date on or after the first month's start.
			Date minFromDate = periods.parallelStream().map(PeriodDto::getFromDate).min(Date::compareTo).get();
			Date maxToDate = periods.parallelStream().map(PeriodDto::getToDate).max(Date::compareTo).get();
			// values are embedded in SQL literals, so single quotes are doubled
			queryBuilder.append(subscriptionCode.toUpperCase().replace("'", "''"));

			queryBuilder.append("' and so.start_date\\:\\:date <= '");
			queryBuilder.append(sdf.format(maxToDate));
			queryBuilder.append("'\\:\\:date and so.end_date\\:\\:date >= '");
			queryBuilder.append(sdf.format(minFromDate));
			queryBuilder.append("'\\:\\:date");

			if (StringUtils.isNotBlank(chargeCode)) {
				queryBuilder.append(QUERY_CHARGE.replace("P_CHARGE_CODE", chargeCode.replace("'", "''")));
			}
			// The creation-date filter is added only when the value parses strictly as yyyy-MM-dd;
			// any other value is dropped without an error.
			if (isValidDateFormat(creationDate, YYYY_MM_DD)) {
				queryBuilder.append(QUERY_CREATION_DATE.replace("P_CREATION_DATE", creationDate.replace("'", "''")));
			}

			// Rows arrive ordered by start date, and lines inside each period group keep that
			// order.
			queryBuilder.append(" order by so.start_date\\:\\:date asc");
		}
		// The full query text, including the inlined values, is logged at info level.
		log.info("{}", queryBuilder.toString());
		return queryBuilder.toString();
	}

	/**
	 * Prefers the root cause's message whenever the exception wraps another.
	 */
	private String getMessageError(Exception e) {
		if (e.getCause() != null) {
			return ExceptionUtils.getRootCause(e).getLocalizedMessage();
		}
		return e.getLocalizedMessage();
	}

	/**
	 * A null flag from the database counts as false; the next two helpers follow the same rule.
	 */
	private boolean isSimulationQuantity(ResultLine resLine) {
		return resLine.getSimulationQuantity() != null ? resLine.getSimulationQuantity() : false;
	}

	private boolean isSimulationAmount(ResultLine resLine) {
		return resLine.getSimulationAmount() != null ? resLine.getSimulationAmount() : false;
	}

	private boolean isSimulationDayNumberAbo(ResultLine resLine) {
		return resLine.getSimulationDayNumberAbo() != null ? resLine.getSimulationDayNumberAbo() : false;
	}

	/**
	 * Passes the dates to DateUtils.daysBetween in reverse order (later first here, earlier first
	 * there) and adds one so both end days are counted.
	 */
	private BigDecimal daysBetweenPlusOne(Date date1, Date date2) {
		return BigDecimal.ONE.add(BigDecimal.valueOf(DateUtils.daysBetween(date2, date1)));
	}

	/**
	 * Non-lenient parsing rejects values such as day 30 of February instead of rolling them into
	 * the next month; blank input or format returns false.
	 */
	private boolean isValidDateFormat(final String dateValue, final String format) {
		if (StringUtils.isNoneBlank(dateValue, format)) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setLenient(false);
			try {
				sdf.parse(dateValue);
			} catch (ParseException e) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Holds one query row as typed columns. The eight-argument constructor leaves the day-number
	 * flag and unit amount null, and isSimulationDayNumberAbo then treats that flag as false.
	 */
	class ResultLine implements Serializable {

		private static final long serialVersionUID = 1L;

		public ResultLine() {

		}

		public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc, BigDecimal montantHtc, Date creationDate, Boolean simulationQuantity,
				Boolean simulationAmount, Boolean simulationDayNumberAbo, BigDecimal unitAmountWithoutTax) {
			this.startDate = startDate;
			this.endDate = endDate;
			this.quantity = quantity;
			this.montantTtc = montantTtc;
			this.montantHtc = montantHtc;
			this.creationDate = creationDate;
			this.simulationQuantity = simulationQuantity;
			this.simulationAmount = simulationAmount;
			this.simulationDayNumberAbo = simulationDayNumberAbo;
			this.unitAmountWithoutTax = unitAmountWithoutTax;
		}

		public ResultLine(Date startDate, Date endDate, BigDecimal quantity, BigDecimal montantTtc, BigDecimal montantHtc, Date creationDate, Boolean simulationQuantity,
				Boolean simulationAmount) {
			this.startDate = startDate;
			this.endDate = endDate;
			this.quantity = quantity;
			this.montantTtc = montantTtc;
			this.montantHtc = montantHtc;
			this.creationDate = creationDate;
			this.simulationQuantity = simulationQuantity;
			this.simulationAmount = simulationAmount;
		}

		Date startDate;
		Date endDate;
		BigDecimal quantity;
		BigDecimal montantTtc;
		BigDecimal montantHtc;
		Date creationDate;
		Boolean simulationQuantity;
		Boolean simulationAmount;
		Boolean simulationDayNumberAbo;
		BigDecimal unitAmountWithoutTax;

		public Date getStartDate() {
			return startDate;
		}

		public void setStartDate(Date startDate) {
			this.startDate = startDate;
		}

		public Date getEndDate() {
			return endDate;
		}

		public void setEndDate(Date endDate) {
			this.endDate = endDate;
		}

		public BigDecimal getQuantity() {
			return quantity;
		}

		public void setQuantity(BigDecimal quantity) {
			this.quantity = quantity;
		}

		public BigDecimal getMontantTtc() {
			return montantTtc;
		}

		public void setMontantTtc(BigDecimal montantTtc) {
			this.montantTtc = montantTtc;
		}

		public Date getCreationDate() {
			return creationDate;
		}

		public void setCreationDate(Date creationDate) {
			this.creationDate = creationDate;
		}

		public Boolean getSimulationQuantity() {
			return simulationQuantity;
		}

		public void setSimulationQuantity(Boolean simulationQuantity) {
			this.simulationQuantity = simulationQuantity;
		}

		public Boolean getSimulationAmount() {
			return simulationAmount;
		}

		public void setSimulationAmount(Boolean simulationAmount) {
			this.simulationAmount = simulationAmount;
		}

		public BigDecimal getMontantHtc() {
			return montantHtc;
		}

		public void setMontantHtc(BigDecimal montantHtc) {
			this.montantHtc = montantHtc;
		}

		public Boolean getSimulationDayNumberAbo() {
			return simulationDayNumberAbo;
		}

		public void setSimulationDayNumberAbo(Boolean simulationDayNumberAbo) {
			this.simulationDayNumberAbo = simulationDayNumberAbo;
		}

		public BigDecimal getUnitAmountWithoutTax() {
			return unitAmountWithoutTax;
		}

		public void setUnitAmountWithoutTax(BigDecimal unitAmountWithoutTax) {
			this.unitAmountWithoutTax = unitAmountWithoutTax;
		}

	}

}
