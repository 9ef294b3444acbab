/*
 * Converts text values into typed custom fields (Long, Double, Boolean, Date, String or a code
 * from a list) and writes them onto order items, delivery points, subscriptions and other
 * BusinessCFEntity types. Every setter trims its input, does nothing when the input is blank, and
 * clears the field when the trimmed text is exactly "NULL". A non-versioned call stores one plain
 * value through setCfValue. A versioned call rebuilds the field's entry in the entity's
 * CustomFieldValues so that it holds exactly one dated CustomFieldValue, and it refuses any field
 * that already holds more than one. Parse and validation failures are raised as BusinessException
 * with an "ERR_" code built from the upper-cased key; list codes are checked against a template
 * fetched through the shared CustomFieldTemplateService.
 */
package com.obroto.contrat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.HomeInfo;
import org.cyberix.model.PointOfDelivery;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.order.OrderItem;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.crm.impl.CustomFieldTemplateService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProPostNewOrderUtilities {

    /**
     * Prefix of the error code for a value that cannot be parsed or validated. The upper-cased key
     * follows it, so key "power" gives "ERR_POWER", and some catch blocks also append " : " and
     * the cause's message.
     */
    private static final String ERR = "ERR_";
    /**
     * Start of the message raised when a versioned field already holds several values. Callers
     * append a space, the upper-cased key, " : " and an entity or delivery-point code.
     */
    private static final String ERR_CHAMP_VERSION = "\"ERR_CHAMP_VERSION\" (\"Plusieurs versions pour le champs, code cl\u00e9 : ";
    /**
     * Sentinel input that clears a field. It is compared case-sensitively after trimming, so "
     * NULL " clears the field, while "null" is treated as an ordinary value: it is stored as text
     * by the string setters and rejected by the numeric and Boolean ones.
     */
    private static final String DO_EMPTY_FIELD = "NULL";

    /**
     * Date fields must arrive as yyyy/MM/dd, for example "2024/03/15". SimpleDateFormat is lenient
     * by default, so an out-of-range day such as "2024/02/30" rolls over into the next month
     * rather than being rejected. SimpleDateFormat is also not thread-safe, so every parse goes
     * through parseDate, which lets only one caller at a time use this instance.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    private static final Logger log = LoggerFactory.getLogger(ProPostNewOrderUtilities.class);
    /**
     * Looked up once, when the class is initialised, and shared by every call to isValidListValue;
     * no other method in this class uses it.
     */
    private static CustomFieldTemplateService customFieldTemplateService = (CustomFieldTemplateService) EjbUtils.getServiceInterface(CustomFieldTemplateService.class.getSimpleName());

    /**
     * Shortcut that delegates with versionnable set to false, so the value goes straight through
     * setCfValue.
     */
    public static void setLongCf(final OrderItem orderItem, String cfKey, String cfValue) {
        setLongCf(orderItem, cfKey, cfValue, false);
    }

    /**
     * Stores a whole number on an order item. Long.valueOf accepts only an optional sign followed
     * by decimal digits, so "42" and "-7" pass, while "12.5", "1e3" or "9223372036854775808" (one
     * past Long.MAX_VALUE) throw NumberFormatException, which becomes ERR_<KEY>. A
     * duplicate-version error names the order item's own code.
     */
    public static void setLongCf(final OrderItem entity, String cfKey, String cfValue, boolean versionnable) {

        // The try covers both paths, so a NumberFormatException from any of the Long.valueOf calls
        // becomes ERR_<KEY>. Other runtime exceptions from the entity calls are not caught here
        // and pass through unchanged.
        try {
            // Blank or null input leaves the field untouched. "NULL", by contrast, actively clears
            // it.
            if (StringUtils.isNotBlank(cfValue)) {
                // Trimming happens before the sentinel check, so surrounding spaces never stop
                // "NULL" from matching or a number from parsing.
                cfValue = cfValue.trim();
                if(!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else{
                        entity.setCfValue(cfKey, Long.valueOf(cfValue));
                    }
                }
                else {


                    // On the versioned path the field's entry in the value map is rebuilt so that
                    // it carries exactly one CustomFieldValue with a validity period.
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    // MapUtils.isEmpty is true for both null and empty maps. In either case a new
                    // HashMap is used, so the put below always has a mutable map to write into.
                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    // getOrDefault runs only after containsKey has succeeded, so its empty-list
                    // default is never returned. A key mapped to null leaves allCfValues null, and
                    // the code below treats that like an absent key.
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        // More than one stored value means several dated versions already exist.
                        // Rather than pick one to overwrite, the call fails with the version
                        // message naming the order item's code.
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + entity.getCode());
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    // When no value exists yet, a new one is created with a period that starts now
                    // and ends in the year 9999, passing 1 as the second constructor argument.
                    // "NULL" still creates the entry, with a null value.
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : Long.valueOf(cfValue));
                    }
                    else {
                        // When exactly one value exists, it is updated in place, so its period and
                        // other settings are kept and only the value changes.
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : Long.valueOf(cfValue));
                    }

                    // Neither branch above can leave customFieldValue null without an exception
                    // first, so this block always runs on this path. It swaps in a single-element
                    // list and wraps the map in a new CustomFieldValues, which is then set on the
                    // entity.
                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        // Arrays.asList returns a fixed-size list. Any later code that tries to
                        // add a second version to this entry's list will get an
                        // UnsupportedOperationException.
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }

                }
            }
        } catch (NumberFormatException e) {
            // The parse failure is logged here and rethrown as ERR_<KEY> without the original
            // exception as its cause, so the stack trace survives only in this log entry.
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(ERR + cfKey.toUpperCase());
        }
        catch (BusinessException b ) {
            // Business errors, including the duplicate-version one, are logged and rethrown
            // unchanged.
            log.error(b.getLocalizedMessage(), b);
            throw b;
        }
    }

    /**
     * Shortcut for any BusinessCFEntity that delegates with versionnable set to false.
     */
    public static <T extends BusinessCFEntity> void setLongCf(final T entity, String cfKey, String cfValue) {
        setLongCf(entity, cfKey, cfValue, false);
    }

    /**
     * Applies the same Long conversion as the order-item overload to any BusinessCFEntity. The one
     * difference is that a duplicate-version error names the code chosen by
     * extractPodCodeFromIfHomeInfoEntity. For example, "NULL" clears the field, "15" stores 15L,
     * and "abc" raises ERR_<KEY>.
     */
    public static <T extends BusinessCFEntity> void setLongCf(final T entity, String cfKey, String cfValue, boolean versionnable) {

        try {
            if (StringUtils.isNotBlank(cfValue)) {
                cfValue = cfValue.trim();
                if(!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else{
                        entity.setCfValue(cfKey, Long.valueOf(cfValue));
                    }
                }
                else {


                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            // For a HomeInfo, the message carries its delivery point's code when
                            // that code is set. For any other entity it carries the entity's own
                            // code.
                            String errCodeEntity = extractPodCodeFromIfHomeInfoEntity(entity);
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + errCodeEntity);
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    // The value is converted only after the version check. With two stored
                    // versions, a malformed number therefore reports the version error rather than
                    // ERR_<KEY>.
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : Long.valueOf(cfValue));
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : Long.valueOf(cfValue));
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        // setCfValues replaces the entity's values with this map as a whole.
                        // Entries for other keys survive only because they are still held in the
                        // same map.
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }

                }
            }
        } catch (NumberFormatException e) {
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(ERR + cfKey.toUpperCase());
        }
        catch (BusinessException b ) {
            log.error(b.getLocalizedMessage(), b);
            throw b;
        }
    }

    /**
     * Chooses the code shown in duplicate-version errors. For a HomeInfo whose delivery point is
     * present and has a non-blank code, it returns that code. In every other case, including any
     * entity that is not a HomeInfo, it returns the entity's own getCode().
     */
    private static <T extends BusinessCFEntity> String extractPodCodeFromIfHomeInfoEntity(T entity) {
        if (entity instanceof HomeInfo) {
            HomeInfo hi = (HomeInfo)entity;
            PointOfDelivery pod = hi.getPointOfDelivery();
            if(pod != null && StringUtils.isNotBlank(pod.getCode())) {
                return pod.getCode();
            }
        }
        return entity.getCode();
    }

    /**
     * Shortcut that delegates with versionnable set to false. appliesTo is the target passed to
     * the template lookup that validates the list code.
     */
    public static <T extends BusinessCFEntity> void setListCf(final T entity, String cfKey, String cfValue, String appliesTo) {
        setListCf(entity, cfKey, cfValue, appliesTo, false);
    }

    /**
     * Stores a list-type field as its code string, after checking that the code is one of the
     * template's list keys. With a template whose keys are "A" and "B", "A" is stored, "C" raises
     * ERR_<KEY>, and "NULL" clears the field without any lookup. When no template matches cfKey
     * and appliesTo, any code is accepted.
     */
    public static <T extends BusinessCFEntity> void setListCf(final T entity, String cfKey, String cfValue, String appliesTo, boolean versionnable) {
        try {
            if (StringUtils.isNotBlank(cfValue)) {
                cfValue = cfValue.trim();
                if(!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else {
                        // Validation runs before setCfValue, so a rejected code leaves the
                        // previous value in place.
                        isValidListValue(cfKey, cfValue, appliesTo);
                        entity.setCfValue(cfKey, cfValue);
                    }
                }
                else{
                    // On the versioned path, validation is skipped for the "NULL" sentinel, so
                    // clearing works as on the non-versioned path.
                    if(!DO_EMPTY_FIELD.equals(cfValue)) { isValidListValue(cfKey, cfValue, appliesTo); }
                    // Validation has already run at this point, so an invalid code throws before
                    // the value map is read or rebuilt.
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        // This overload also routes the error code through
                        // extractPodCodeFromIfHomeInfoEntity, so a HomeInfo is reported by its
                        // delivery point's code.
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            String errCodeEntity = extractPodCodeFromIfHomeInfoEntity(entity);
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + errCodeEntity);
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        // The stored value is the trimmed code itself, not the value mapped to
                        // that key in the template's list.
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : cfValue);
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : cfValue);
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }

                }
            }
        } catch (BusinessException be ) {
            // Business errors, both the rejected code and the duplicate-version one, are logged
            // and rethrown as they are.
            log.error(be.getLocalizedMessage(), be);
            throw be;
        }catch (Exception e) {
            // Any other failure, such as one in the template lookup or the entity calls, is
            // wrapped as ERR_<KEY> followed by " : " and the cause's message, and the cause stays
            // attached.
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(ERR + cfKey.toUpperCase() + " : " + e.getLocalizedMessage(), e);
        }
    }


    /**
     * Subscription version of the list setter. It uses the same validation, sentinel handling and
     * versioning, but a duplicate-version error names the subscription's own code.
     */
    public static void setListCf(final Subscription subscription, String cfKey, String cfValue, String appliesTo, boolean versionnable) {
        try {
            if (StringUtils.isNotBlank(cfValue)) {
                cfValue = cfValue.trim();
                if(!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        subscription.setCfValue(cfKey, null);
                    }
                    else {
                        isValidListValue(cfKey, cfValue, appliesTo);
                        subscription.setCfValue(cfKey, cfValue);
                    }
                }
                else {
                    // As in the generic overload, this validation is skipped for the "NULL"
                    // sentinel.
                    if(!DO_EMPTY_FIELD.equals(cfValue)) { isValidListValue(cfKey, cfValue, appliesTo); }
                    CustomFieldValues customFieldValues = subscription.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            // The subscription's code is used directly here; no delivery-point
                            // lookup is made.
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + subscription.getCode());
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        // As in the generic overload, the code is stored as given, and "NULL"
                        // creates a versioned entry with a null value.
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : cfValue);
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : cfValue);
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        subscription.setCfValues(customFieldValues);
                    }

                }
            }
        } catch (BusinessException be ) {
            log.error(be.getLocalizedMessage(), be);
            throw be;
        }catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(ERR + cfKey.toUpperCase() + " : " + e.getLocalizedMessage(), e);
        }
    }


    /**
     * Throws ERR_<KEY> when the template found for cfKey and appliesTo does not have cfValue among
     * its list keys. It returns normally when no template is found, so the check only constrains
     * fields that have a template. The lookup runs on every call, and the key match is an exact
     * string comparison, so "a" does not match "A".
     */
    private static void isValidListValue(String cfKey, String cfValue, String appliesTo) {
        CustomFieldTemplate possiblesCustSectorValues = customFieldTemplateService.findByCodeAndAppliesTo(cfKey, appliesTo);
        if(possiblesCustSectorValues != null && !possiblesCustSectorValues.getListValues().keySet().contains(cfValue)) {
            throw new BusinessException(ERR + cfKey.toUpperCase());
        }
    }

    /**
     * Parses a yyyy/MM/dd date with the shared DATE_FORMAT, one caller at a time.
     */
    private static Date parseDate(String value) throws ParseException {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.parse(value);
        }
    }

    /**
     * Shortcut for Boolean fields that delegates with versionnable set to false.
     */
    public static <T extends BusinessCFEntity> void setBooleanCf(final T entity, String cfKey, String cfValue) {
        setBooleanCf(entity, cfKey, cfValue, false);
    }

    /**
     * Stores a Boolean. The blank check sits outside the try. Inside it, the ERR_<KEY> raised by
     * stringToBoolean passes through unchanged, and any other exception is wrapped as ERR_<KEY> :
     * message. For example, "TRUE" and " false " are accepted, while "1" or "yes" fail.
     */
    public static <T extends BusinessCFEntity> void setBooleanCf(final T entity, String cfKey, String cfValue, boolean versionnable) {
        if (StringUtils.isNotBlank(cfValue)) {
            cfValue = cfValue.trim();
            try {
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else {
                        // "NULL" is tested first, so the sentinel never reaches stringToBoolean
                        // and is never rejected as non-Boolean text.
                        entity.setCfValue(cfKey, stringToBoolean(cfValue, cfKey));
                    }
                } else {
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        // The same duplicate-version rule as the other versioned setters, with
                        // HomeInfo entities reported by their delivery point's code.
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            String errCodeEntity = extractPodCodeFromIfHomeInfoEntity(entity);
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + errCodeEntity);
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        // stringToBoolean is evaluated inside the conditional only when the value
                        // is not "NULL". When it fails, no entry is created and the map is left as
                        // it was.
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : stringToBoolean(cfValue, cfKey));
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : stringToBoolean(cfValue, cfKey));
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }
                }
            } catch (BusinessException be) {
                log.error(be.getLocalizedMessage(), be);
                throw be;
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                throw new BusinessException(ERR + cfKey.toUpperCase() + " : " + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Accepts "true" or "false" in any letter case and nothing else. Any other text throws
     * BusinessException ERR_<KEY>, which every caller lets through as a business error.
     */
    private static Boolean stringToBoolean(String input, String cfKey) throws IllegalArgumentException {
        if ("true".equalsIgnoreCase(input)) {
            return Boolean.TRUE;
        } else if ("false".equalsIgnoreCase(input)) {
            return Boolean.FALSE;
        } else {
            throw new BusinessException(ERR + cfKey.toUpperCase());
        }
    }

    /**
     * String setter for PointOfDeliveryElec. It stores the trimmed text without any format check
     * and names the entity's own code in duplicate-version errors.
     */
    public static <T extends BusinessCFEntity> void setStringCf(final PointOfDeliveryElec entity, String cfKey, String cfValue, boolean versionnable) {
        try {
            if (StringUtils.isNotBlank(cfValue)) {
                cfValue = cfValue.trim();
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else {
                        // Any non-blank text other than "NULL" is stored as it is, including
                        // lower-case "null".
                        entity.setCfValue(cfKey, cfValue);
                    }
                }
                else {
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            // This overload reports the delivery point's own getCode() directly.
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + entity.getCode());
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        // With no conversion step, the only failures on this path are the
                        // duplicate-version check and exceptions from the entity or
                        // CustomFieldValues calls, which the generic catch below wraps.
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : cfValue);
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : cfValue);
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }
                }
            }
        } catch (BusinessException be ) {
            log.error(be.getLocalizedMessage(), be);
            throw be;
        }catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(ERR + cfKey.toUpperCase() + " : " + e.getLocalizedMessage(), e);
        }
    }
    /**
     * Generic string setter with the same trimming, clearing and versioning as the other setters.
     * It has no conversion step, so it fails only on a duplicate-version conflict or on an
     * exception from the entity calls.
     */
    public static <T extends BusinessCFEntity> void setStringCf(final T entity, String cfKey, String cfValue, boolean versionnable) {
        try {
            if (StringUtils.isNotBlank(cfValue)) {
                cfValue = cfValue.trim();
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else {
                        entity.setCfValue(cfKey, cfValue);
                    }
                }
                else {
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            // Duplicate versions are reported with the code chosen by
                            // extractPodCodeFromIfHomeInfoEntity, as in the other generic
                            // overloads.
                            String errCodeEntity = extractPodCodeFromIfHomeInfoEntity(entity);
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + errCodeEntity);
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : cfValue);
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        // The single existing value keeps its period; only its content is replaced
                        // with the new text or with null.
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : cfValue);
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }
                }
            }
        } catch (BusinessException be ) {
            log.error(be.getLocalizedMessage(), be);
            throw be;
        }catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(ERR + cfKey.toUpperCase() + " : " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Order-item string setter with no versioned path: any non-blank input goes straight to
     * setCfValue. Every exception, including runtime ones from the entity, is logged and reported
     * as ERR_<KEY> without the cause.
     */
    public static void setStringCf(final OrderItem orderItem, String cfKey, String cfValue) {
        try {
            if (StringUtils.isNotBlank(cfValue)) {
                cfValue = cfValue.trim();
                if(DO_EMPTY_FIELD.equals(cfValue)) {
                    orderItem.setCfValue(cfKey, null);
                }
                else {
                    orderItem.setCfValue(cfKey, cfValue);
                }
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            throw new BusinessException(ERR + cfKey.toUpperCase());
        }
    }

    /**
     * Shortcut for date fields that delegates with versionnable set to false.
     */
    public static <T extends BusinessCFEntity> void setDateCf(final T entity, String cfKey, String cfValue) {
        setDateCf(entity, cfKey, cfValue, false);
    }

    /**
     * Stores a Date parsed by parseDate from yyyy/MM/dd text. "2024/03/15" becomes that day at
     * midnight in the JVM's default time zone. "2024-03-15" fails because "/" is expected after
     * the year. DateFormat.parse(String) stops at the end of the pattern, so trailing text such as
     * "2024/03/15 10:00" is ignored.
     */
    public static <T extends BusinessCFEntity> void setDateCf(final T entity, String cfKey, String cfValue, boolean versionnable) {
        try {
            if (StringUtils.isNotBlank(cfValue)) {
                cfValue = cfValue.trim();
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else {
                        // A ParseException here is caught below and turned into ERR_<KEY>; the
                        // parse error is not kept as the cause.
                        entity.setCfValue(cfKey, parseDate(cfValue));
                    }
                }
                else {
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            String errCodeEntity = extractPodCodeFromIfHomeInfoEntity(entity);
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + errCodeEntity);
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        // Dates are parsed only after the version check, so a field with several
                        // versions reports the version error even when the date text is malformed.
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : parseDate(cfValue));
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : parseDate(cfValue));
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }
                }
            }
        } catch (BusinessException b) {
            // Only business and parse errors are caught here, so a runtime exception from the
            // entity or CustomFieldValues calls propagates unwrapped and unlogged.
            log.error(b.getLocalizedMessage(), b);
            throw b;
        } catch (ParseException pe) {
            log.error(pe.getLocalizedMessage(), pe);
            throw new BusinessException(ERR + cfKey.toUpperCase());
        }
    }

    /**
     * Order-item shortcut that delegates with versionnable set to false.
     */
    public static void setDateCf(final OrderItem entity, String cfKey, String cfValue) {
        setDateCf(entity, cfKey, cfValue, false);
    }

    /**
     * Order-item date setter. Parsing and versioning are the same as in the generic overload, with
     * the order item's own code in duplicate-version errors.
     */
    public static void setDateCf(final OrderItem entity, String cfKey, String cfValue, boolean versionnable) {
        try {
            if (StringUtils.isNotBlank(cfValue)) {
                cfValue = cfValue.trim();
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else {
                        entity.setCfValue(cfKey, parseDate(cfValue));
                    }
                }
                else {
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            // The order item's code is used directly in the message; no
                            // delivery-point lookup is made.
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + entity.getCode());
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : parseDate(cfValue));
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        // parseDate holds the shared format's lock only for the parse itself, so
                        // the map work around it runs without that lock.
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : parseDate(cfValue));
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }

                }
            }
        } catch (BusinessException b) {
            log.error(b.getLocalizedMessage(), b);
            throw b;
        } catch (ParseException pe) {
            log.error(pe.getLocalizedMessage(), pe);
            throw new BusinessException(ERR + cfKey.toUpperCase());
        }
    }

    /**
     * Shortcut for Double fields that delegates with versionnable set to false.
     */
    public static <T extends BusinessCFEntity> void setDoubleCf(final T entity, String cfKey, String cfValue) {
        setDoubleCf(entity, cfKey, cfValue, false);
    }

    /**
     * Stores a Double. Double.valueOf accepts forms such as "3.5", "-0.25", "1e3", "NaN" and
     * "Infinity", but not a comma as decimal separator, so "3,5" raises ERR_<KEY>.
     */
    public static <T extends BusinessCFEntity> void setDoubleCf(final T entity, String cfKey, String cfValue, boolean versionnable) {
        if (StringUtils.isNotBlank(cfValue)) {
            cfValue = cfValue.trim();
            try {
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else {
                        // On the non-versioned path, the inner catch turns any failure of the
                        // conversion or of setCfValue into ERR_<KEY>. The outer BusinessException
                        // handler then logs it and rethrows it.
                        try {
                            entity.setCfValue(cfKey, Double.valueOf(cfValue));
                        }
                        catch (Exception e) {
                            throw new BusinessException(ERR + cfKey.toUpperCase());
                        }
                    }
                } else {
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            // The version conflict is checked before any number is parsed, and
                            // HomeInfo entities are reported by their delivery point's code.
                            String errCodeEntity = extractPodCodeFromIfHomeInfoEntity(entity);
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + errCodeEntity);
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        // On the versioned path a bad number throws NumberFormatException
                        // directly, and the outer catch turns it into the same ERR_<KEY>.
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : Double.valueOf(cfValue));
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : Double.valueOf(cfValue));
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }
                }
            } catch (BusinessException b) {
                log.error(b.getLocalizedMessage(), b);
                throw b;
            } catch (NumberFormatException pe) {
                log.error(pe.getLocalizedMessage(), pe);
                throw new BusinessException(ERR + cfKey.toUpperCase());
            }
        }
    }

    /**
     * Order-item Double setter. It follows the same conversion rules, with the order item's own
     * code in duplicate-version errors.
     */
    public static void setDoubleCf(final OrderItem orderItem, String cfKey, String cfValue, boolean versionnable) {
        if (StringUtils.isNotBlank(cfValue)) {
            cfValue = cfValue.trim();
            try {
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        orderItem.setCfValue(cfKey, null);
                    }
                    else {
                        try {
                            orderItem.setCfValue(cfKey, Double.valueOf(cfValue));
                        }
                        catch (Exception e) {
                            throw new BusinessException(ERR + cfKey.toUpperCase());
                        }
                    }
                }
                else {
                    CustomFieldValues customFieldValues = orderItem.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            // The order item's code is used directly in the message; no
                            // delivery-point lookup is made.
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + orderItem.getCode());
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : Double.valueOf(cfValue));
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        // The existing single value is overwritten in place, so it keeps the
                        // period it was created with on an earlier versioned call.
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : Double.valueOf(cfValue));
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        orderItem.setCfValues(customFieldValues);
                    }
                }
            } catch (BusinessException b) {
                log.error(b.getLocalizedMessage(), b);
                throw b;
            } catch (NumberFormatException pe) {
                log.error(pe.getLocalizedMessage(), pe);
                throw new BusinessException(ERR + cfKey.toUpperCase());
            }
        }
    }


    /**
     * Order-item shortcut for Boolean fields that delegates with versionnable set to false.
     */
    public static void setBooleanCf(final OrderItem orderItem, String cfKey, String cfValue) {
        setBooleanCf(orderItem, cfKey, cfValue, false);
    }

    /**
     * Order-item Boolean setter. Invalid text still yields ERR_<KEY> from stringToBoolean, but
     * only BusinessException is caught, so any other exception from the entity calls propagates
     * without being logged here.
     */
    public static void setBooleanCf(final OrderItem orderItem, String cfKey, String cfValue, boolean versionnable) {
        if (StringUtils.isNotBlank(cfValue)) {
            cfValue = cfValue.trim();
            try {
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        orderItem.setCfValue(cfKey, null);
                    }
                    else {
                        orderItem.setCfValue(cfKey, stringToBoolean(cfValue, cfKey));
                    }
                }
                else {
                    CustomFieldValues customFieldValues = orderItem.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + orderItem.getCode());
                        }
                    }
                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        // "NULL" yields a new entry with a null value; any other text must be
                        // "true" or "false" in any letter case.
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : stringToBoolean(cfValue, cfKey));
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : stringToBoolean(cfValue, cfKey));
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        orderItem.setCfValues(customFieldValues);
                    }
                }
            } catch (BusinessException b) {
                log.error(b.getLocalizedMessage(), b);
                throw b;
            }
        }
    }

    /**
     * Delivery-point Boolean setter. It matches the order-item version: the entity's own code
     * appears in duplicate-version errors, and only business errors are caught and logged.
     */
    public static void setBooleanCf(final PointOfDeliveryElec entity, String cfKey, String cfValue, boolean versionnable) {
        if (StringUtils.isNotBlank(cfValue)) {
            cfValue = cfValue.trim();
            try {
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else {
                        entity.setCfValue(cfKey, stringToBoolean(cfValue, cfKey));
                    }
                }
                else {
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            // Duplicate versions are reported with the delivery point's own code.
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + entity.getCode());
                        }
                    }

                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        // The conversion happens inside the constructor argument, so invalid text
                        // throws before any entry is created.
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : stringToBoolean(cfValue, cfKey));
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : stringToBoolean(cfValue, cfKey));
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }
                }
            } catch (BusinessException b) {
                log.error(b.getLocalizedMessage(), b);
                throw b;
            }
        }
    }

    /**
     * Delivery-point Long setter with the same whole-number rules as the other Long setters.
     * Decimal or overflowing input such as "3.0" or "99999999999999999999" becomes ERR_<KEY>.
     */
    public static void setLongCf(final PointOfDeliveryElec entity, String cfKey, String cfValue, boolean versionnable) {
        try {
            if (StringUtils.isNotBlank(cfValue)) {
                cfValue = cfValue.trim();
                if (!versionnable) {
                    if(DO_EMPTY_FIELD.equals(cfValue)) {
                        entity.setCfValue(cfKey, null);
                    }
                    else {
                        entity.setCfValue(cfKey, Long.valueOf(cfValue));
                    }
                }
                else {
                    CustomFieldValues customFieldValues = entity.getCfValuesNullSafe();

                    Map<String, List<CustomFieldValue>> valuesByCode = customFieldValues.getValuesByCode();

                    if(MapUtils.isEmpty(valuesByCode)) {
                        valuesByCode = new HashMap<String, List<CustomFieldValue>>();
                    }
                    List<CustomFieldValue> allCfValues = null;
                    if(valuesByCode.containsKey(cfKey)) {
                        allCfValues = valuesByCode.getOrDefault(cfKey, Collections.<CustomFieldValue>emptyList());
                        if(CollectionUtils.isNotEmpty(allCfValues) && allCfValues.size() > 1) {
                            // The delivery point's own code is used in the version message.
                            throw new BusinessException(ERR_CHAMP_VERSION + " " + cfKey.toUpperCase() + " : " + entity.getCode());
                        }
                    }

                    CustomFieldValue customFieldValue = null;
                    DatePeriod period = null;
                    if(CollectionUtils.isEmpty(allCfValues)) {
                        period = new DatePeriod(new Date(), DateUtils.newDate(9999, 11, 31, 23, 59, 59));
                        customFieldValue = new CustomFieldValue(period, 1, DO_EMPTY_FIELD.equals(cfValue) ? null : Long.valueOf(cfValue));
                    }
                    else {
                        customFieldValue = allCfValues.get(0);
                        // A NumberFormatException thrown here leaves the existing value unchanged,
                        // because setValue is never reached.
                        customFieldValue.setValue(DO_EMPTY_FIELD.equals(cfValue) ? null : Long.valueOf(cfValue));
                    }

                    if(customFieldValue != null) {
                        if(valuesByCode.containsKey(cfKey)) {
                            valuesByCode.remove(cfKey);
                        }
                        valuesByCode.put(cfKey, Arrays.asList(customFieldValue));
                        customFieldValues = new CustomFieldValues(valuesByCode);
                        entity.setCfValues(customFieldValues);
                    }
                }
            }
        } catch (BusinessException b) {
            log.error(b.getLocalizedMessage(), b);
            throw b;
        } catch (NumberFormatException pe) {
            log.error(pe.getLocalizedMessage(), pe);
            throw new BusinessException(ERR + cfKey.toUpperCase());
        }
    }

}
