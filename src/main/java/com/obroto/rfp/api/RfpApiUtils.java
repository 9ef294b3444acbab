package com.obroto.rfp.api;

import com.obroto.rfp.api.dto.GenericErrorResponseDTO;
import com.obroto.rfp.api.dto.RfpFilterDto;
import com.obroto.rfp.api.exceptions.UnrecognizedFieldException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.notification.InboundRequest;
import org.cyberix.security.CyberixUser;
import org.cyberix.service.script.Script;

/*
  RfpApiUtils is a utility class that contains some utility methods used by the RFP API.
 */

public class RfpApiUtils {

    /*
      CREATED_AT is the name of the createdAt field.
     */
    public static final String CREATED_AT = "createdAt";
    /*
      UPDATED_AT is the name of the updatedAt field.
     */
    public static final String UPDATED_AT = "updatedAt";
    /*
      FROM is the name of the lower bound key in a date range filter.
     */
    public static final String FROM = "from";
    /*
      TO is the name of the upper bound key in a date range filter.
     */
    public static final String TO = "to";
    /*
      DEFAULT_OFFSET is a constant that is used to get the default offset value.
     */
    public static final Integer DEFAULT_OFFSET = 0;
    /*
      DEFAULT_LIMIT is a constant that is used to get the default limit value.
     */
    public static final Integer DEFAULT_LIMIT = 10;
    /*
      DEFAULT_SORT_BY is a constant that is used to get the default sort by value.
     */
    public static final String DEFAULT_SORT_BY = CREATED_AT;
    /*
      DEFAULT_SORT_ORDER is a constant that is used to get the default sort order value.
     */
    public static final String DEFAULT_SORT_ORDER = "desc";
    /*
      UNAUTHORIZED_ERROR_CODE is a constant that is used to get the unauthorized error code.
     */
    private static final Integer UNAUTHORIZED_ERROR_CODE = 403;
    /*
      DATE_TIME_FORMATTER is a constant that is used to get the date time formatter.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /*
      DATE_FORMATTER is a constant that is used to get the date formatter.
     */
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");


    /*
      validateDate method checks if the given rfpFilterDto contains the fieldName as a filter and if it does it gets the fieldName filter 
      then checks if the filter contains FROM and TO fields and if it does it gets them after that it checks if the FROM and TO fields are in a valid date format.
    */
    public static void validateDate(RfpFilterDto rfpFilterDto, String fieldName) {
        // A missing or null filter entry skips validation entirely; the filter is treated as
        // optional. The value must be a map, otherwise the cast throws outside the try block.
        if (rfpFilterDto.getFilters().containsKey(fieldName) && rfpFilterDto.getFilters().get(fieldName) != null) {
            Map<String, Object> createdAt = (Map<String, Object>) rfpFilterDto.getFilters().get(fieldName);
            // Both bounds are required; a range with only one end is rejected.
            if (!createdAt.containsKey(FROM) || !createdAt.containsKey(TO)) {
                throw new UnrecognizedFieldException(fieldName + " filter should contain '" + FROM + "' and '" + TO + "' fields");
            }
            try {
                // A date-only value such as 2024-01-31 passes through the second formatter, and a
                // full value such as 2024-01-31 10:00:00 passes through the first; only a value
                // matching neither is rejected.
                if (!isValidDate(createdAt.get(FROM).toString(), DATE_TIME_FORMATTER) && !isValidDate(createdAt.get(FROM).toString(), DATE_FORMATTER)) {
                    throw new UnrecognizedFieldException(fieldName + " filter should contain '" + FROM + "' field with format 'yyyy-MM-dd (HH:mm:ss)'");
                }
                if (!isValidDate(createdAt.get(TO).toString(), DATE_TIME_FORMATTER) && !isValidDate(createdAt.get(TO).toString(), DATE_FORMATTER)) {
                    throw new UnrecognizedFieldException(fieldName + " filter should contain '" + TO + "' field with format 'yyyy-MM-dd (HH:mm:ss)'");
                }
            } catch (Exception e) {
                throw new UnrecognizedFieldException(fieldName + " filter should contain '" + FROM + "' and '" + TO + "' fields with format 'yyyy-MM-dd HH:mm:ss'");
            }
        }
    }

    /*
      isValidDate method checks if the given date is in a valid date format.
    */
    public static boolean isValidDate(String dateStr, DateTimeFormatter dateTimeFormatter) {
        try {
            // The check compares references, so only the DATE_FORMATTER constant itself selects
            // date-only parsing. Any other formatter, even one with an equal pattern, parses as a
            // date-time and fails on a value without a time part.
            if (dateTimeFormatter == DATE_FORMATTER) {
                LocalDate.parse(dateStr, dateTimeFormatter);
            } else {
                LocalDateTime.parse(dateStr, dateTimeFormatter);
            }
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /*
      classContainsField method checks if the given class contains the fieldName as a field 
      and if it does it returns true otherwise it returns false.
    */
    public static boolean classContainsField(Class<?> c, String fieldName) {
        // Only fields declared on this class are checked; inherited fields are not found.
        return Arrays.stream(c.getDeclaredFields()).anyMatch(field -> field.getName().equals(fieldName));
    }

    /*
      isUserHasRoles method checks if the current user in the context has all the given roles and if it does it returns true otherwise it returns false.
    */
    public static boolean isUserHasRoles(Set<String> roles, Map<String, Object> context) {

        // A missing current user gives false rather than an exception.
        CyberixUser mu = (CyberixUser) context.get(Script.CONTEXT_CURRENT_USER);

        if (mu == null) {
            return false;
        }

        // Every role must be held; an empty set returns true for any present user.
        for (String role : roles) {
            if (!mu.hasRole(role)) {
                return false;
            }
        }
        return true;
    }

    /*
      isUserNotAllowedToCallApi method checks if the current user has the given role and if it does it returns false,
      otherwise it sets a 403 response on the inbound request and returns true.
    */
    public static boolean isUserNotAllowedToCallApi(Map<String, Object> context, InboundRequest inboundRequest, String role) {

        // Set.of rejects a null role with an exception, which the catch below turns into the same
        // 403 response.
        Set<String> roles = Set.of(role);

        // Every failure, including a bad cast of the context user, is reported as 403. The method
        // returns true when the caller must stop, and by then the response has already been
        // written.
        try {
            if (!isUserHasRoles(roles, context)) {
                throw new BusinessException("User does not have required role to call this api");
            }
        } catch (Exception e) {
            inboundRequest.setResponseStatus(UNAUTHORIZED_ERROR_CODE);
            inboundRequest.setResponseBody(new GenericErrorResponseDTO(UNAUTHORIZED_ERROR_CODE.toString(), "forbidden", "User does not have required role to call this api").toString());
            return true;
        }
        return false;
    }
}
