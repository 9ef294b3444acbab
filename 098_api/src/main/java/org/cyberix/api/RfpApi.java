/*
 * Creates, partially updates and archives RFP records for a REST layer, and turns each outcome
 * into a JAX-RS Response. Most bodies are an RfpResponseDto; a successful create instead returns a
 * map of selected fields. Each public entry first checks its input, through a validateRfpDto
 * overload or an id pattern check, and answers 400 when that fails. Update and archive then load
 * the entity through RfpService and answer 404 when it is absent. Updates also pass rebuilt
 * ActivePrmTotal rows to ActivePrmTotalService, archiving cascades to PrmService, and a
 * BusinessException raised while saving becomes a 500 carrying the root cause message.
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
import org.cyberix.model.rfp.Rfp;
import org.cyberix.model.rfp.RfpCommercialStatusEnum;
import org.cyberix.service.rfp.ActivePrmTotalService;
import org.cyberix.service.rfp.PrmService;
import org.cyberix.service.rfp.RfpService;

public class RfpApi extends BaseApi {

    public static final String PARAM_JSON_PARAM = "params";

    // HTTP ERROR CODE
    public static final Integer HTTP_SUCCESS_CODE = Response.Status.OK.getStatusCode();//200
    public static final Integer TECHNICAL_HTTP_ERROR_CODE = Response.Status.BAD_REQUEST.getStatusCode(); //400
    public static final Integer FUNCTIONAL_HTTP_ERROR_CODE = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(); // 500
    public static final Integer HTTP_NOT_FOUND_CODE=Response.Status.NOT_FOUND.getStatusCode(); // 404
    public static final Integer UNAUTHORIZED_ERROR_CODE=Response.Status.FORBIDDEN.getStatusCode(); //403

    /**
     * parseDate tries these in list order. The first two carry a time of day and the last only a
     * calendar day, and a string must match a whole pattern to be accepted.
     */
    private static final List<DateTimeFormatter> FORMATTERS = Arrays.asList(
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd")
    );

    /**
     * These are the allowed temporal class codes. Validation upper-cases the input before
     * comparing, so lower-case codes pass and updateRfp stores them upper-cased.
     */
    private static final List<String> TEMPORAL_CLASSES = Arrays.asList("BASE", "HP", "HC", "HPH", "HCH", "HPE", "HCE");

    @Inject
    private RfpService rfpService;

    @Inject
    private PrmService prmService;

    @Inject
    private ActivePrmTotalService activePrmTotalService;

    /**
     * Applies a partial update: only DTO fields that are non-null and non-blank overwrite the
     * stored RFP, so sending just a prospect name leaves the supply year, status and account
     * manager as they were. A validation failure gives 400 with the exception message, an unknown
     * id gives 404, and a BusinessException while saving gives 500.
     */
    public Response updateRfp(String strId, RfpDto rfpDto) {
        // Validate the DTO
        try {
            validateRfpDto(strId, rfpDto);
        } catch (BusinessException e) {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(new RfpResponseDto(Response.Status.BAD_REQUEST, e.getLocalizedMessage())).build();
        }
        // The id is converted only after validation has checked that it holds nothing but digits.
        Long id = Long.valueOf(strId);
        Rfp rfp = rfpService.findById(id);
        if (rfp == null) {
            return Response.status(Response.Status.NOT_FOUND).entity(new RfpResponseDto(Response.Status.NOT_FOUND, "Rfp not found")).build();
        }
        try {
            if (rfpDto.getAccountManager() != null && !rfpDto.getAccountManager().isBlank()) {
                rfp.setAccountManager(rfpDto.getAccountManager());
            }
            if (rfpDto.getCommercialStatus() != null && !rfpDto.getCommercialStatus().isBlank()) {
                rfp.setCommercialStatus(RfpCommercialStatusEnum.fromString(rfpDto.getCommercialStatus()));
            }
            if (rfpDto.getProspectName() != null && !rfpDto.getProspectName().isBlank()) {
                rfp.setProspectName(rfpDto.getProspectName());
            }
            if (rfpDto.getSupplyYear() != null && !rfpDto.getSupplyYear().isBlank()) {
                rfp.setSupplyYear(rfpDto.getSupplyYear());
            }
            // A non-empty list is rebuilt as new ActivePrmTotal objects linked to this RFP and
            // handed to the service as a whole. A missing or empty list leaves the stored totals
            // untouched.
            if (rfpDto.getActivePrmTotals() != null && !rfpDto.getActivePrmTotals().isEmpty()) {
                List<ActivePrmTotal> activePrmTotals = rfpDto.getActivePrmTotals().stream()
                        .map(activePrmTotalDto -> {
                            ActivePrmTotal activePrmTotal = new ActivePrmTotal();
                            // Upper-cased to match the form that validation accepted, e.g. 'hpe'
                            // is stored as 'HPE'.
                            activePrmTotal.setTemporalClass(activePrmTotalDto.getTemporalClass().toUpperCase());
                            if (activePrmTotalDto.getConsommationDate() != null && !activePrmTotalDto.getConsommationDate().isBlank()) {
                                // Goes through parseDate, so a value with only year, month and day
                                // becomes midnight Paris time.
                                ZonedDateTime consommationDate = parseDate(activePrmTotalDto.getConsommationDate());
                                activePrmTotal.setConsommationDateManual(consommationDate);
                            }
                            // Only supplied values are set as manual values; validation ensures
                            // each entry has a date, a total or both.
                            if (activePrmTotalDto.getActivePrmTotal() != null) {
                                activePrmTotal.setActivePrmTotalManual(activePrmTotalDto.getActivePrmTotal());
                            }
                            activePrmTotal.setRfp(rfp);
                            return activePrmTotal;
                        })
                        .collect(Collectors.toList());

                activePrmTotalService.updateActivePrmTotals(rfp, activePrmTotals);
            }

            // Saves the scalar field changes, whether or not totals were sent.
            rfpService.update(rfp);
            return Response.status(Response.Status.OK)
                    .entity(new RfpResponseDto(Response.Status.OK, "Rfp updated successfully")).build();
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(new RfpResponseDto(Response.Status.INTERNAL_SERVER_ERROR, this.getMessageError(e))).build();
        }
    }

    /**
     * Builds a new RFP from the DTO and saves it. Unlike updateRfp, every DTO field is copied as
     * it stands, except the commercial status, which is converted only when non-blank. On success
     * the body is a map that includes the id and reference read back from the entity after create.
     */
    public Response createRfp(RfpDto rfpDto) {

        // Validate the DTO
        try {
            // Create uses the stricter overload, which requires a supply year and a prospect name.
            validateRfpDto(rfpDto);
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(new RfpResponseDto(Response.Status.BAD_REQUEST, this.getMessageError(e))).build();
        }

        Rfp rfp = new Rfp();

        // Set the attributes from the DTO
        rfp.setProspectName(rfpDto.getProspectName());
        rfp.setSupplyYear(rfpDto.getSupplyYear());
        if (rfpDto.getCommercialStatus() != null && !rfpDto.getCommercialStatus().isBlank()) {
            rfp.setCommercialStatus(RfpCommercialStatusEnum.fromString(rfpDto.getCommercialStatus()));
        }
        rfp.setAccountManager(rfpDto.getAccountManager());

        try {
            // Save the Rfp
            rfpService.create(rfp);

            //creating new hash map to display only some fields

            Map<String,Object> result = new HashMap<String, Object>();

            result.put("id",rfp.getId());
            result.put("supplyYear", rfp.getSupplyYear());
            result.put("prospectName",rfp.getProspectName());
            result.put("reference", rfp.getReference());
            // Reads the status only when a status id exists; otherwise the map holds null for
            // commercialStatus.
            result.put("commercialStatus",rfp.getCommercialStatusId() == null ? null : rfp.getCommercialStatus().toString());
            result.put("accountManager",rfp.getAccountManager());

            return Response.status(Response.Status.OK).entity(result).build();
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new RfpResponseDto(Response.Status.INTERNAL_SERVER_ERROR, this.getMessageError(e))).build();
        }
    }

    /**
     * Create-time rules, checked in this order so the first failing rule's message is the one
     * returned. The DTO must not be empty, the status must be a recognised value, the account
     * manager must not exceed 100 characters, the supply year must be present and exactly four
     * digits ('1234' passes, '12' or '1234a' fails), and the prospect name must be present.
     */
    private void validateRfpDto(RfpDto rfpDto) {
        if (isRfpDtoEmpty(rfpDto)) {
            throw new BusinessException("At least one field should be provided");
        }
        if (rfpDto.getCommercialStatus() != null && !RfpCommercialStatusEnum.isValidStatusParam(rfpDto.getCommercialStatus())) {
            throw new BusinessException("Invalid commercial status");
        }
        // Only lengths above 100 fail, so a value of exactly 100 characters is accepted.
        if (rfpDto.getAccountManager() != null && rfpDto.getAccountManager().length() > 100) {
            throw new BusinessException("Account manager should be less than 100 characters");
        }
        if(rfpDto.getSupplyYear() == null || rfpDto.getSupplyYear().isEmpty()) {
            throw new BusinessException("Supply year is required");
        }
        if (rfpDto.getSupplyYear() != null && !rfpDto.getSupplyYear().matches("\\d{4}")) {
            throw new BusinessException("Incorrect format for the supply year");
        }

        if(rfpDto.getProspectName() == null || rfpDto.getProspectName().isEmpty()) {
            throw new BusinessException("Prospect name is required");
        }
    }


    /**
     * Update-time rules. They repeat the create checks, except that the supply year and prospect
     * name are optional and a blank supply year is ignored. The path id must consist of digits,
     * and each active PRM total entry is checked as well.
     */
    private void validateRfpDto(String strId, RfpDto rfpDto) {
        if (isRfpDtoEmpty(rfpDto)) {
            throw new BusinessException("At least one field should be provided");
        }
        // Runs after the emptiness check, so an empty body is reported before a malformed id.
        if (!strId.matches("^\\d*$")) {//id should be a Long
            throw new BusinessException("The id should be a Long");
        }


        if (rfpDto.getCommercialStatus() != null && !RfpCommercialStatusEnum.isValidStatusParam(rfpDto.getCommercialStatus())) {
            throw new BusinessException("Invalid commercial status");
        }

        if (rfpDto.getAccountManager() != null && rfpDto.getAccountManager().length() > 100) {
            throw new BusinessException("Account manager should be less than 100 characters");
        }

        if (rfpDto.getSupplyYear() != null && !rfpDto.getSupplyYear().isBlank() && !rfpDto.getSupplyYear().matches("\\d{4}")) {
            throw new BusinessException("Incorrect format for the supply year");
        }

        // With no list there are no per-entry checks to run.
        if (rfpDto.getActivePrmTotals() == null) {
            return;
        }
        for (ActivePrmTotalDto activePrmTotalDto : rfpDto.getActivePrmTotals()) {
            if (activePrmTotalDto.getTemporalClass() == null || activePrmTotalDto.getTemporalClass().isBlank()) {
                throw new BusinessException("Temporal class is required");
            }
            // 'hp' passes as HP, while any code outside TEMPORAL_CLASSES fails with the raw value
            // in the message.
            if (!TEMPORAL_CLASSES.contains(activePrmTotalDto.getTemporalClass().toUpperCase())) {
                throw new BusinessException("Invalid temporal class " + activePrmTotalDto.getTemporalClass());
            }
            // An entry must carry a consumption date, a total, or both, and a blank date counts as
            // absent.
            if (activePrmTotalDto.getConsommationDate() == null || activePrmTotalDto.getConsommationDate().isBlank()) {
                if (activePrmTotalDto.getActivePrmTotal() == null) {
                    throw new BusinessException("At least one of consommation date or active prm total should be provided");
                }
            }

        }
    }

    // Function to parse a date string using multiple formats
    public static ZonedDateTime parseDate(String dateString) {
        // The first pattern that parses wins; each failure is swallowed so the next pattern gets a
        // chance.
        for (DateTimeFormatter formatter : FORMATTERS) {
            try {
                // Spots the time-bearing patterns through the formatter's text form, which names
                // the hour field HourOfDay. Those patterns are parsed with the Paris zone
                // attached, and the day-only one goes through LocalDate.
                if (formatter.toString().contains("HourOfDay")) {
                    // If the pattern includes time, parse as ZonedDateTime
                    return ZonedDateTime.parse(dateString, formatter.withZone(ZoneId.of("Europe/Paris"))); // Adjust the zone as needed
                } else {
                    // If no time is included, parse as LocalDate and convert to ZonedDateTime
                    LocalDate localDate = LocalDate.parse(dateString, formatter);
                    // A day-only value becomes the start of that day in Paris time, i.e. 00:00
                    // local.
                    return localDate.atStartOfDay(ZoneId.of("Europe/Paris")); // Adjust the zone as needed
                }
            } catch (DateTimeParseException e) {
                // Ignore and try the next format
            }
        }
        // Reached only when no pattern matches; the error index 0 points at the start of the
        // input.
        throw new DateTimeParseException("Unable to parse date: " + dateString, dateString, 0);
    }


    /**
     * Sets or clears the archived flag, saves the RFP, then applies the same flag to its PRM
     * records through PrmService. The result is 400 for a non-digit id, 404 for an unknown RFP,
     * and 500 if either save raises BusinessException.
     */
    public Response archiveRfp(String strId, boolean archive) {
        if (!strId.matches("^\\d*$")) {//id should be a Long
            return Response.status(Response.Status.BAD_REQUEST).entity(new RfpResponseDto(Response.Status.BAD_REQUEST, "The id should be a Long")).build();
        }
        Long id = Long.valueOf(strId);

        Rfp rfp = rfpService.findById(id);
        if (rfp == null) {
            return Response.status(Response.Status.NOT_FOUND).entity(new RfpResponseDto(Response.Status.NOT_FOUND, "Rfp not found")).build();
        }
        try {
            rfp.setArchived(archive);
            rfpService.update(rfp);
            prmService.archiveByRfp(rfp, archive);
            return Response.status(Response.Status.OK).entity(new RfpResponseDto(Response.Status.OK, "Rfp updated successfully")).build();
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(new RfpResponseDto(Response.Status.INTERNAL_SERVER_ERROR, this.getMessageError(e))).build();
        }
    }
    /**
     * Because && binds tighter than ||, this is true for a null DTO or for one whose five fields
     * are all null or blank; a list counts as blank when it has no entries.
     */
    private boolean isRfpDtoEmpty(RfpDto rfpDto) {
        return rfpDto == null ||
                (rfpDto.getSupplyYear() == null || rfpDto.getSupplyYear().isBlank()) &&
                        (rfpDto.getProspectName() == null || rfpDto.getProspectName().isBlank()) &&
                        (rfpDto.getCommercialStatus() == null || rfpDto.getCommercialStatus().isBlank()) &&
                        (rfpDto.getAccountManager() == null || rfpDto.getAccountManager().isBlank()) &&
                        (rfpDto.getActivePrmTotals() == null || rfpDto.getActivePrmTotals().isEmpty());
    }

    /**
     * When the exception wraps another, this returns the deepest cause's message, so the client
     * sees the underlying error text rather than the wrapper's.
     */
    private String getMessageError(Exception e) {
        if (e.getCause() != null) {
            return ExceptionUtils.getRootCause(e).getLocalizedMessage();
        } else {
            return e.getLocalizedMessage();
        }
    }
}
