/*
 * Create, update and archive operations for Rfp records, each answering with a JAX-RS Response.
 * Each of the three request methods checks its input first and answers 400 on failure. It then
 * looks the Rfp up or builds it through the injected services, answering 404 when an id has no
 * record and 500 with an RfpResponseDto when a BusinessException comes out of saving. Create and
 * update share createOrUpdatePricingOffre to attach a commercial status to the Rfp's pricing
 * offer, and update maps active PRM totals whose dates go through parseDate.
 */
package org.cyberix.api;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.ws.rs.core.Response;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.rfp.ActivePrmTotalDto;
import org.cyberix.api.dto.rfp.RfpDto;
import org.cyberix.api.dto.rfp.RfpResponseDto;
import org.cyberix.commons.utils.ExceptionUtils;
import org.cyberix.model.rfp.ActivePrmTotal;
import org.cyberix.model.rfp.CommercialStatus;
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpPricingOffre;
import org.cyberix.service.rfp.ActivePrmTotalService;
import org.cyberix.service.rfp.CommercialStatusService;
import org.cyberix.service.rfp.RfpDetailService;
import org.cyberix.service.rfp.RfpPricingOffreService;
import org.cyberix.service.rfp.RfpService;

public class RfpApi extends BaseApi {

	public static final String PARAM_JSON_PARAM = "params";
	public static final Integer HTTP_SUCCESS_CODE = 200;
	public static final Integer TECHNICAL_HTTP_ERROR_CODE = 400;
	public static final Integer FUNCTIONAL_HTTP_ERROR_CODE = 500;
	public static final Integer HTTP_NOT_FOUND_CODE = 404;
	public static final Integer UNAUTHORIZED_ERROR_CODE = 403;
	/**
	 * Tried in this order by parseDate; the first pattern that parses the whole input wins.
	 */
	private static final List<DateTimeFormatter> FORMATTERS = Arrays.asList(
			DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
			DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
			DateTimeFormatter.ofPattern("yyyy-MM-dd")
	);

	/**
	 * Allowed temporal class values; input is upper-cased before the check, so "hp" passes and is
	 * stored as "HP".
	 */
	private static final List<String> TEMPORAL_CLASSES = Arrays.asList(
			"BASE",
			"HP",
			"HC",
			"HPH",
			"HCH",
			"HPE",
			"HCE"
	);

	@Inject
	private RfpService rfpService;
	@Inject
	private RfpDetailService rfpDetailService;
	@Inject
	private ActivePrmTotalService activePrmTotalService;
	@Inject
	private RfpPricingOffreService pricingOffreService;
	@Inject
	private CommercialStatusService commercialStatusService;

	/**
	 * Partial update: a field overwrites the stored value only when it is non-blank, and active
	 * PRM totals are passed on only when the list is non-empty. Validation errors answer 400 with
	 * the exception's own message, an unknown id 404, and a BusinessException while saving 500.
	 */
	public Response updateRfp(String strId, RfpDto rfpDto) {
		try {
			validateRfpDto(strId, rfpDto);
		} catch (BusinessException e) {
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(new RfpResponseDto(Response.Status.BAD_REQUEST,
							e.getLocalizedMessage()))
					.build();
		}

		Long id = Long.valueOf(strId);

		Rfp rfp = rfpService.findById(id);

		if (rfp == null) {
			return Response.status(Response.Status.NOT_FOUND)
					.entity(new RfpResponseDto(Response.Status.NOT_FOUND,
							"Rfp not found"))
					.build();
		}

		try {
			if (rfpDto.getAccountManager() != null && !rfpDto.getAccountManager().isBlank()) {
				rfp.setAccountManager(rfpDto.getAccountManager());
			}
			// Runs before the other fields are copied and before rfpService.update; an unknown
			// commercial status throws here, so the response is 500 and update is not reached.
			createOrUpdatePricingOffre(rfpDto, rfp);
			if (rfpDto.getProspectName() != null && !rfpDto.getProspectName().isBlank()) {
				rfp.setProspectName(rfpDto.getProspectName());
			}

			if (rfpDto.getSupplyYear() != null && !rfpDto.getSupplyYear().isBlank()) {
				rfp.setSupplyYear(rfpDto.getSupplyYear());
			}

			if (rfpDto.getActivePrmTotals() != null && !rfpDto.getActivePrmTotals().isEmpty()) {
				List<ActivePrmTotal> activePrmTotals = rfpDto.getActivePrmTotals().stream()
						.map(activePrmTotalDto -> {
							ActivePrmTotal activePrmTotal = new ActivePrmTotal();
							// Upper-cased to the same form that validateRfpDto checked against
							// TEMPORAL_CLASSES.
							activePrmTotal.setTemporalClass(activePrmTotalDto.getTemporalClass().toUpperCase());
							if (activePrmTotalDto.getConsommationDate() != null && !activePrmTotalDto.getConsommationDate().isBlank()) {
								ZonedDateTime consommationDate = parseDate(activePrmTotalDto.getConsommationDate());
								activePrmTotal.setConsommationDateManual(consommationDate);
							}
							if (activePrmTotalDto.getActivePrmTotal() != null) {
								activePrmTotal.setActivePrmTotalManual(activePrmTotalDto.getActivePrmTotal());
							}
							activePrmTotal.setRfp(rfp);
							return activePrmTotal;
						}).collect(Collectors.toList());
				activePrmTotalService.updateActivePrmTotals(rfp, activePrmTotals);
			}

			rfpService.update(rfp);

			return Response.status(Response.Status.OK)
					.entity(new RfpResponseDto(Response.Status.OK,
							"Rfp updated successfully"))
					.build();
		} catch (BusinessException e) {
			log.error(e.getLocalizedMessage(), e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity(new RfpResponseDto(Response.Status.INTERNAL_SERVER_ERROR,
							getMessageError(e)))
					.build();
		}
	}

	/**
	 * Unlike update, this requires the supply year and prospect name, and the 400 message goes
	 * through getMessageError. On success the body is a map of the stored fields rather than an
	 * RfpResponseDto.
	 */
	public Response createRfp(RfpDto rfpDto) {
		try {
			validateRfpDto(rfpDto);
		} catch (BusinessException e) {
			log.error(e.getLocalizedMessage(), e);
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(new RfpResponseDto(Response.Status.BAD_REQUEST,
							getMessageError(e)))
					.build();
		}
		Rfp rfp = new Rfp();
		rfp.setProspectName(rfpDto.getProspectName());
		rfp.setSupplyYear(rfpDto.getSupplyYear());
		rfp.setAccountManager(rfpDto.getAccountManager());

		try {
			rfpService.create(rfp);
			// Runs after rfpService.create so the offer is linked to the Rfp just created; an
			// invalid commercial status throws after that create call, and the response is 500.
			createOrUpdatePricingOffre(rfpDto, rfp);
			Map<String, Object> result = new HashMap<>();
			result.put("id", rfp.getId());
			result.put("supplyYear", rfp.getSupplyYear());
			result.put("prospectName", rfp.getProspectName());
			result.put("reference", rfp.getReference());
			result.put("accountManager", rfp.getAccountManager());

			return Response.status(Response.Status.OK)
					.entity(result)
					.build();
		} catch (BusinessException e) {
			log.error(e.getLocalizedMessage(), e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity(new RfpResponseDto(Response.Status.INTERNAL_SERVER_ERROR,
							getMessageError(e)))
					.build();
		}

	}

	/**
	 * Does nothing when the commercial status is null or blank. Otherwise the status is trimmed
	 * before lookup, so " Won " is searched as "Won". The Rfp's existing offer is reused, or a new
	 * one is linked to it, and a null offer id decides between create and update.
	 */
	private void createOrUpdatePricingOffre(RfpDto rfpDto, Rfp rfp) {
		if (rfpDto.getCommercialStatus() != null && !rfpDto.getCommercialStatus().trim().isBlank()) {
			RfpPricingOffre pricingOffre = pricingOffreService.findByRfp(rfp);
			if (pricingOffre == null) {
				pricingOffre = new RfpPricingOffre();
				pricingOffre.setRfp(rfp);
			}
			CommercialStatus status = commercialStatusService.findByStatus(rfpDto.getCommercialStatus().trim());
			if (status == null) {
				throw new BusinessException("Invalid commercial status");
			}
			pricingOffre.setStatusOffre(status);
			if (pricingOffre.getId() != null) {
				pricingOffreService.update(pricingOffre);
			} else {
				pricingOffreService.create(pricingOffre);
			}

		}
	}

	/**
	 * Checks run in order and the first failure throws: empty DTO, account manager over 100
	 * characters (exactly 100 passes), missing supply year, supply year not exactly four digits
	 * (so "12345" or "abcd" fail), then missing prospect name.
	 */
	private void validateRfpDto(RfpDto rfpDto) {

		if (isRfpDtoEmpty(rfpDto)) {
			throw new BusinessException("At least one field should be provided");
		}

		if (rfpDto.getAccountManager() != null && rfpDto.getAccountManager().length() > 100) {
			throw new BusinessException("Account manager should be less than 100 characters");
		}

		if (rfpDto.getSupplyYear() == null || rfpDto.getSupplyYear().isEmpty()) {
			throw new BusinessException("Supply year is required");
		} else if (rfpDto.getSupplyYear() != null && !rfpDto.getSupplyYear().matches("\\d{4}")) {
			throw new BusinessException("Incorrect format for the supply year");
		}

		if (rfpDto.getProspectName() == null || rfpDto.getProspectName().isEmpty()) {
			throw new BusinessException("Prospect name is required");
		}
	}

	/**
	 * Every field is optional here, but the empty-DTO check comes first, so an empty body with a
	 * bad id reports the empty body. A non-blank supply year must still be four digits, and each
	 * active PRM total needs a known temporal class plus a consommation date or a total.
	 */
	private void validateRfpDto(String strId, RfpDto rfpDto) {
		if (isRfpDtoEmpty(rfpDto)) {
			throw new BusinessException("At least one field should be provided");
		}
		// Only the characters 0-9 pass, so "-5" or "12a" are rejected before Long.valueOf.
		if (!strId.matches("^\\d*$")) {
			throw new BusinessException("The id should be a Long");
		}
		if (rfpDto.getAccountManager() != null && rfpDto.getAccountManager().length() > 100) {
			throw new BusinessException("Account manager should be less than 100 characters");
		}
		if (rfpDto.getSupplyYear() != null && !rfpDto.getSupplyYear().isBlank() && !rfpDto.getSupplyYear().matches("\\d{4}")) {
			throw new BusinessException("Incorrect format for the supply year");
		}

		if (rfpDto.getActivePrmTotals() == null) {
			return;
		}
		for (ActivePrmTotalDto activePrmTotalDto : rfpDto.getActivePrmTotals()) {
			if (activePrmTotalDto.getTemporalClass() == null || activePrmTotalDto.getTemporalClass().isBlank()) {
				throw new BusinessException("Temporal class is required");
			}
			if (!TEMPORAL_CLASSES.contains(activePrmTotalDto.getTemporalClass().toUpperCase())) {
				throw new BusinessException("Invalid temporal class " + activePrmTotalDto.getTemporalClass());
			}
			// Either a date or a total is enough; the date format is not checked here and is only
			// parsed later by parseDate.
			if ((activePrmTotalDto.getConsommationDate() == null ||
					activePrmTotalDto.getConsommationDate().isBlank()) &&
					activePrmTotalDto.getActivePrmTotal() == null) {
				throw new BusinessException("At least one of consommation date or active prm total should be provided");
			}
		}
	}

	/**
	 * Tries each formatter in turn and returns on the first success. A pattern with hours prints
	 * "HourOfDay" in its toString, so those patterns are parsed as ZonedDateTime in Europe/Paris,
	 * while the date-only pattern gives the start of that day in Europe/Paris. An input with hours
	 * and minutes but no seconds fails the first pattern and matches the second; one matching none
	 * ends in a DateTimeParseException with index 0.
	 */
	public static ZonedDateTime parseDate(String dateString) {
		for (DateTimeFormatter formatter : FORMATTERS) {
			try {
				if (formatter.toString().contains("HourOfDay")) {
					return ZonedDateTime.parse(dateString, formatter.withZone(ZoneId.of("Europe/Paris")));
				} else {
					LocalDate localDate = LocalDate.parse(dateString, formatter);
					return localDate.atStartOfDay(ZoneId.of("Europe/Paris"));
				}
			} catch (DateTimeParseException e) {
				// try the next format
			}
		}
		throw new DateTimeParseException("Unable to parse date: " + dateString, dateString, 0);
	}

	/**
	 * Sets the archive flag on the Rfp and then on its details through rfpDetailService; passing
	 * false unarchives both. A non-digit id answers 400, an unknown id 404, and a
	 * BusinessException from either call 500.
	 */
	public Response archiveRfp(String strId, boolean archive) {

		if (!strId.matches("^\\d*$")) {
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(new RfpResponseDto(Response.Status.BAD_REQUEST, "The id should be a Long"))
					.build();
		}

		Long id = Long.valueOf(strId);

		Rfp rfp = rfpService.findById(id);

		if (rfp == null) {
			return Response.status(Response.Status.NOT_FOUND)
					.entity(new RfpResponseDto(Response.Status.NOT_FOUND,
							"Rfp not found"))
					.build();
		}
		try {
			rfp.setArchived(archive);
			rfpService.update(rfp);

			rfpDetailService.archiveByRfp(rfp, archive);

			return Response.status(Response.Status.OK)
					.entity(new RfpResponseDto(Response.Status.OK,
							"Rfp updated successfully"))
					.build();
		} catch (BusinessException e) {
			log.error(e.getLocalizedMessage(), e);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity(new RfpResponseDto(Response.Status.INTERNAL_SERVER_ERROR,
							getMessageError(e)))
					.build();

		}
	}

	/**
	 * True for a null DTO, or when every field is null or blank and the PRM list is null or empty;
	 * a DTO carrying only a commercial status counts as not empty.
	 */
	private boolean isRfpDtoEmpty(RfpDto rfpDto) {
		return rfpDto == null || (
				(rfpDto.getSupplyYear() == null || rfpDto.getSupplyYear().isBlank()) &&
						(rfpDto.getProspectName() == null || rfpDto.getProspectName().isBlank()) &&
						(rfpDto.getCommercialStatus() == null || rfpDto.getCommercialStatus().isBlank()) &&
						(rfpDto.getAccountManager() == null || rfpDto.getAccountManager().isBlank()) &&
						(rfpDto.getActivePrmTotals() == null || rfpDto.getActivePrmTotals().isEmpty())
		);
	}

	/**
	 * When e wraps a cause, the message is taken from ExceptionUtils.getRootCause(e) instead of e
	 * itself; otherwise e's own localized message is used.
	 */
	private String getMessageError(Exception e) {
		if (e.getCause() != null) {
			return ExceptionUtils.getRootCause(e).getLocalizedMessage();
		} else {
			return e.getLocalizedMessage();
		}
	}

}
