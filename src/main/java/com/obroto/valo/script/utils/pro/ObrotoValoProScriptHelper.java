/*
 * Resolves the business objects linked to a wallet operation: subscription, service, accounts,
 * customer, charge, offer, price plan and point of delivery. It reads their custom field values or
 * bean properties to build filters for a rate lookup in a custom table, or to check and split
 * rating sub-periods. loadCorrespondingRates turns the FILTERS configuration rows into a filter
 * map through prepareQueryFilters, queries the custom table, then filters the rows again in
 * memory. checkRule walks sub-periods day by day to copy a dated custom field value onto each
 * period or cut periods where it changes. Many methods rethrow any exception as a
 * BusinessException with the same message.
 */
package com.obroto.valo.script.utils.pro;

import com.obroto.valo.script.utils.ObrotoValoScriptHelper;
import com.cytemex.utils.ConfigDto;
import com.obroto.valo.script.utils.PeriodDto;
import com.obroto.valo.script.utils.ValoConfigDto;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.catalog.PricePlanMatrix;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.catalog.impl.TaxService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.tax.TaxClassService;

/**
 * Abstract and made only of static members, so its methods are called through the class or
 * inherited by subclasses; loadConfig, getCfValue, removePrefix and the other unqualified helpers
 * come from ObrotoValoScriptHelper.
 */
public abstract class ObrotoValoProScriptHelper extends ObrotoValoScriptHelper {

    /**
     * Each service is looked up by its simple class name once, when the class is initialized, and
     * is shared by every call; an exception from a lookup surfaces as a class initialization
     * error.
     */
    private static CustomTableService customTableService =
            (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
    /**
     * Used only by getPod to load the point of delivery referenced by an access point.
     */
    private static PointOfDeliveryElecService pointOfDeliveryElecService =
            (PointOfDeliveryElecService) EjbUtils
                    .getServiceInterface(PointOfDeliveryElecService.class.getSimpleName());
    /**
     * Used with taxClassService only by determinationTva, which looks up a tax and a tax class by
     * fixed codes.
     */
    private static TaxService taxService = (TaxService) EjbUtils
            .getServiceInterface(TaxService.class.getSimpleName());
    private static TaxClassService taxClassService = (TaxClassService) EjbUtils
            .getServiceInterface(TaxClassService.class.getSimpleName());

    /**
     * @return Recupération des Custom Field Values principaux lies a un WO
     */
    protected static CustomFieldValues getCustomFieldValuesByEntityCodeNullSafe(
            WalletOperation walletOperation, String entity) throws BusinessException {
        // Starts as an empty holder so that a code whose object is missing from the wallet
        // operation yields empty values instead of null.
        CustomFieldValues customFieldValues = new CustomFieldValues(new HashMap<>());
        // Every related object is resolved up front, whatever code is asked, each step guarded so
        // a missing link such as no service instance or no billing account leaves its dependants
        // null instead of failing.
        try {
            EDR edr = walletOperation.getEdr();
            Subscription subscription = walletOperation.getSubscription();
            ServiceInstance serviceInstance = walletOperation.getServiceInstance();
            ServiceTemplate serviceTemplate =
                    serviceInstance != null ? serviceInstance.getServiceTemplate() : null;
            BillingAccount billingAccount = walletOperation.getBillingAccount();
            CustomerAccount customerAccount =
                    billingAccount != null ? billingAccount.getCustomerAccount() : null;
            Customer customer =
                    customerAccount != null ? customerAccount.getCustomer() : null;
            UserAccount userAccount =
                    subscription != null ? subscription.getUserAccount() : null;
            ChargeInstance chargeInstance = walletOperation.getChargeInstance();
            ChargeTemplate chargeTemplate =
                    chargeInstance != null ? chargeInstance.getChargeTemplate() : null;
            PricePlanMatrix pricePlan = walletOperation.getPriceplan();
            OfferTemplate offer = subscription != null ? subscription.getOffer() : null;

            // Codes are matched case-sensitively; a null code makes the switch throw
            // NullPointerException, which the catch below wraps.
            switch (entity) {
                case "SUB":
                    customFieldValues = subscription != null ?
                            subscription.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "SE":
                    customFieldValues = serviceInstance != null ?
                            serviceInstance.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "SET":
                    customFieldValues = serviceTemplate != null ?
                            serviceTemplate.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "BA":
                    customFieldValues = billingAccount != null ?
                            billingAccount.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "CA":
                    customFieldValues = customerAccount != null ?
                            customerAccount.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "CUST":
                    customFieldValues = customer != null ?
                            customer.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "CHI":
                    customFieldValues = chargeInstance != null ?
                            chargeInstance.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "CHT":
                    customFieldValues = chargeTemplate != null ?
                            chargeTemplate.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "UA":
                    customFieldValues = userAccount != null ?
                            userAccount.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "OFFER":
                    customFieldValues = offer != null ?
                            offer.getCfValuesNullSafe() : customFieldValues;
                    break;
                case "PP":
                    customFieldValues = pricePlan != null ?
                            pricePlan.getCfValuesNullSafe() : customFieldValues;
                    break;
                // The point of delivery is found from the EDR dates and the subscription's access
                // points; when none matches, the empty holder is kept.
                case "POD":
                    PointOfDeliveryElec podElec = getPod(edr, subscription);
                    if (podElec != null) {
                        customFieldValues = podElec.getCfValuesNullSafe();
                    }
                    break;
                // Any other code, including EDR, which getEntityInstanceByShortName does accept,
                // is treated as a configuration error.
                default:
                    throw new BusinessException(
                            "Erreur interne : " + "Erreur de configuration, "
                                    + "Entity ou Custom Table Inconnue : " + entity);
            }
        } catch (Exception e) {
            // Everything is rewrapped, including the BusinessException thrown just above, keeping
            // its message so the configuration text reaches the caller.
            throw new BusinessException(e.getMessage(), e);
        }
        return customFieldValues;
    }

    /**
     * Charger le tarif cible à partir de la table tarif
     */
    public static List<Map<String, Object>> loadCorrespondingRates(
            ValoConfigDto valoConfig, WalletOperation walletOperation, List<PeriodDto> subPeriods)
            throws BusinessException {
        try {
            // Only rows of the FILTERS configuration drive the query; without any, Missing Config
            // Error is thrown and rewrapped by the catch below with the same message.
            List<ConfigDto> configs = loadConfig(valoConfig, walletOperation, "FILTERS");
            if (CollectionUtils.isNotEmpty(configs)) {
                // The same map serves as query criteria and for the in-memory pass afterwards;
                // building it also stores the in-list mapping on valoConfig as a side effect.
                Map<String, Object> filters =
                        prepareQueryFilters(configs, walletOperation, subPeriods, valoConfig);
                // getCeiNameForFiltering picks the custom table name from the configuration rows;
                // the template found for that name supplies the database table that is actually
                // queried.
                String ceiName = getCeiNameForFiltering(configs);
                // The filter map is handed over as the criteria of the listing, so each key names
                // a column or an inList column and each value is what it must match.
                PaginationConfiguration paginationConfig = new PaginationConfiguration(filters);
                CustomEntityTemplate cet = customTableService.getCET(ceiName);
				List<Map<String, Object>> correspondingRates = customTableService.list(cet.getDbTablename(),
                        paginationConfig);
                // The listed rows may shrink here when the profil filter is null; see
                // applyPostQueryFiltering.
                correspondingRates = applyPostQueryFiltering(correspondingRates, filters);
                return correspondingRates;
            } else {
                throw new BusinessException("Missing Config Error");
            }
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }
    }

    /**
     * Applique en java le filtre sur le CF profil lorsque la valeur de ce filtre est null
     * */
    private static List<Map<String, Object>> applyPostQueryFiltering(
            List<Map<String, Object>> correspondingRates, Map<String, Object> filters) {
        // Only a profil key present with a null value triggers the pass; a missing key or a
        // non-null value returns the list unchanged. Rows without a profil column also pass, since
        // Map.get gives null for them, and the kept rows go into a new list.
        if (filters.containsKey("profil") && filters.get("profil") == null) {
            correspondingRates = correspondingRates.stream()
                    .filter(row -> row.get("profil") == null)
                    .collect(Collectors.toList());
        }
        return correspondingRates;
    }

    /**
     * Preparation des filtres à appliquer à la table tarif
     */
    private static Map<String, Object> prepareQueryFilters(
            List<ConfigDto> configs, WalletOperation walletOperation,
            List<PeriodDto> subPeriods, ValoConfigDto valoConfig)
            throws BusinessException {
        Map<String, Object> queryFilters = new HashMap<>();
        try {
            if (CollectionUtils.isNotEmpty(configs)) {
                // The custom field values of all sub-periods are gathered once and reused by every
                // filter row below.
                Map<String, Set<Object>> allPeriodCfValues =
                        loadAllPeriodsCfsValues(subPeriods);
                // Maps each in-list source name to its target column; the same map instance is
                // handed to valoConfig after every row, so at the end it holds the entries of all
                // rows.
                Map<String, String> inListFilters = new HashMap<>();
                // Each row reads columns 1 to 5: custom table, condition, table column, source
                // entity code or CONSTANT, and the source custom field or att_ attribute name.
                for (ConfigDto filter : configs) {
                    String cei = filter.getValueAt(1);
                    String condition = filter.getValueAt(2);
                    String ceiField = filter.getValueAt(3);
                    String entity = filter.getValueAt(4);
                    String cfOrAttribute = filter.getValueAt(5);
                    // A row with any blank column is skipped and adds no filter.
                    if (StringUtils
                            .isNoneBlank(cei, condition, ceiField, entity, cfOrAttribute)) {
                        // Reset for each row so a SUBSTR part from a previous row is never applied
                        // to the next one.
                        String filterKey = null;
                        Object filterValue = null;
                        String filterPart = null;
                        switch (condition) {
                            // For equality the key is the plain column name; a later row on the
                            // same column overwrites an earlier one in the map.
                            case "=":
                                filterKey = ceiField;
                                // CONSTANT, matched ignoring case, uses the configured text itself
                                // as the value.
                                if ("CONSTANT".equalsIgnoreCase(entity)) {
                                    filterValue = cfOrAttribute;
                                } else {
                                    // A SUBSTR prefix asks for part of the source value: the two
                                    // characters after SUBSTR give start and end index, and one
                                    // separator character is skipped. For example SUBSTR02_cf_x
                                    // gives filterPart 02 and source name cf_x; the name must be
                                    // longer than nine characters for this to apply.
                                    if (cfOrAttribute.startsWith("SUBSTR") &&
                                            cfOrAttribute.length() > "SUBSTR".length() + 3) {
                                        filterPart = cfOrAttribute.substring("SUBSTR".length(),
                                                "SUBSTR".length() + 2);
                                        if (StringUtils.isNotBlank(filterPart)) {
                                            cfOrAttribute =
                                                    cfOrAttribute.substring("SUBSTR".length() + 3,
                                                            cfOrAttribute.length());
                                        }
                                    }
                                    // Names starting with att_ read a bean property of the entity
                                    // object; any other name is looked up as a custom field among
                                    // the gathered sub-period values.
                                    if (cfOrAttribute.startsWith("att_")) {
                                        filterValue = getFilterAttributeValue(walletOperation, entity, cfOrAttribute);
                                    } else {
                                        filterValue = getFilterSingleCfValue(walletOperation,
                                                allPeriodCfValues, entity, cfOrAttribute);
                                    }
                                    // The cut needs a String value, another type fails with
                                    // ClassCastException. With filterPart 02 a value ABCDE becomes
                                    // AB, since the digits give indexes 0 and 2; values shorter
                                    // than two characters are kept whole, and an end index past
                                    // the value length throws.
                                    if (StringUtils.isNotBlank(filterPart) && filterValue != null) {
                                        String stringFilterValue = (String) filterValue;
                                        if (StringUtils.isNotBlank(stringFilterValue)
                                                && stringFilterValue.length() >= 2) {
                                            filterValue = stringFilterValue.substring(
                                                    Character.getNumericValue(
                                                            filterPart.charAt(0)),
                                                    Character.getNumericValue(
                                                            filterPart.charAt(1)));
                                        }
                                    }
                                }
                                break;
                            case "inList":
                                // In-list keys carry the inList prefix before the column, which
                                // keeps them apart from an equality filter on the same column.
                                filterKey = "inList " + ceiField;
                                if ("CONSTANT".equalsIgnoreCase(entity)) {
                                    // A constant becomes a one-element list, so the in-list filter
                                    // matches only that exact text.
                                    filterValue = Arrays.asList(cfOrAttribute);
                                } else {
                                    if (cfOrAttribute.startsWith("SUBSTR") &&
                                            cfOrAttribute.length() > "SUBSTR".length() + 3) {
                                        filterPart = cfOrAttribute.substring("SUBSTR".length(),
                                                "SUBSTR".length() + 2);
                                        if (StringUtils.isNotBlank(filterPart)) {
                                            cfOrAttribute =
                                                    cfOrAttribute.substring("SUBSTR".length() + 3,
                                                            cfOrAttribute.length());
                                        }
                                    }
                                    // Attribute values are cut here as for equality, while custom
                                    // field values pass filterPart on to getFilterMultipleCfValues
                                    // instead.
                                    if (cfOrAttribute.startsWith("att_")) {
                                        filterValue = getFilterAttributeValue(walletOperation, entity, cfOrAttribute);
                                        if (StringUtils.isNotBlank(filterPart) && filterValue != null) {
                                            String stringFilterValue = (String) filterValue;
                                            if (StringUtils.isNotBlank(stringFilterValue)
                                                    && stringFilterValue.length() >= 2) {
                                                filterValue = stringFilterValue.substring(
                                                        Character.getNumericValue(
                                                                filterPart.charAt(0)),
                                                        Character.getNumericValue(
                                                                filterPart.charAt(1)));
                                            }
                                        }
                                        // Attribute sources are recorded as entity|column and
                                        // custom field sources as the column alone, keyed by the
                                        // source name after any SUBSTR prefix is removed.
                                        inListFilters.put(cfOrAttribute, entity + "|" + ceiField);
                                    } else {
                                        filterValue = getFilterMultipleCfValues(walletOperation,
                                                allPeriodCfValues, entity, cfOrAttribute,
                                                filterPart);
                                        inListFilters.put(cfOrAttribute, ceiField);
                                    }
                                }
                                break;
                            case "dependsOn" :
                                // The column gets the literal PRO5 when the source custom field
                                // has a non-empty value and null otherwise; that value must be a
                                // CharSequence or the cast fails.
                                filterKey = ceiField;
                                filterValue = getFilterSingleCfValue(walletOperation,
                                        allPeriodCfValues, entity, cfOrAttribute) != null
                                        && StringUtils.isNotEmpty((CharSequence) getFilterSingleCfValue(
                                        walletOperation, allPeriodCfValues, entity, cfOrAttribute)) ?
                                                "PRO5" : null;
                                break;
                        }
                        // A null value is stored as well, which for the profil column later
                        // triggers applyPostQueryFiltering.
                        queryFilters.put(filterKey, filterValue);
                    }
                    valoConfig.setInListFilters(inListFilters);
                }
            }

        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }

        return queryFilters;
    }

    /**
     * Reads one JavaBeans property of the entity chosen by its short code. The name goes through
     * removePrefix with att_, then a PropertyDescriptor finds the getter; its two-argument
     * constructor requires both a getter and a setter, otherwise it throws IntrospectionException.
     * A missing entity object makes getClass throw NullPointerException, and every failure returns
     * as a BusinessException.
     */
    private static Object getFilterAttributeValue(WalletOperation walletOperation,
                                                  String entity, String attributeName) {
        Object filterValue = null;
        try {
            String fieldName = removePrefix(attributeName, "att_");
            Object entityInstance = getEntityInstanceByShortName(walletOperation, entity);
            PropertyDescriptor propertyDescriptor =
                    new PropertyDescriptor(fieldName, entityInstance.getClass());
            String methodName = propertyDescriptor.getReadMethod().getName();
            // The null argument means an empty parameter list, so only the no-argument getter is
            // matched; the same holds for the invoke call below.
            Method method = entityInstance.getClass().getMethod(methodName, null);
            filterValue = method.invoke(entityInstance, null);
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }
        return filterValue;
    }

    /**
     * Returns the object a short code designates, starting from the wallet operation; unlike
     * getCustomFieldValuesByEntityCodeNullSafe it also accepts EDR and returns the object itself,
     * which is null when the link is absent, while unknown codes throw a BusinessException naming
     * the code.
     */
    private static Object getEntityInstanceByShortName(WalletOperation walletOperation,
                                                       String entity) throws BusinessException {
        Object res = null;
        try {
            EDR edr = walletOperation.getEdr();
            Subscription subscription = walletOperation.getSubscription();
            ServiceInstance serviceInstance = walletOperation.getServiceInstance();
            ServiceTemplate serviceTemplate =
                    serviceInstance != null ? serviceInstance.getServiceTemplate() : null;
            BillingAccount billingAccount = walletOperation.getBillingAccount();
            CustomerAccount customerAccount =
                    billingAccount != null ? billingAccount.getCustomerAccount() : null;
            Customer customer =
                    customerAccount != null ? customerAccount.getCustomer() : null;
            UserAccount userAccount =
                    subscription != null ? subscription.getUserAccount() : null;
            ChargeInstance chargeInstance = walletOperation.getChargeInstance();
            ChargeTemplate chargeTemplate =
                    chargeInstance != null ? chargeInstance.getChargeTemplate() : null;
            PricePlanMatrix pricePlan = walletOperation.getPriceplan();
            OfferTemplate offer = subscription != null ? subscription.getOffer() : null;

            switch (entity) {
                case "EDR":
                    res = edr;
                    break;
                case "SUB":
                    res = subscription;
                    break;
                case "SE":
                    res = serviceInstance;
                    break;
                case "SET":
                    res = serviceTemplate;
                    break;
                case "BA":
                    res = billingAccount;
                    break;
                case "CA":
                    res = customerAccount;
                    break;
                case "CUST":
                    res = customer;
                    break;
                case "CHI":
                    res = chargeInstance;
                    break;
                case "CHT":
                    res = chargeTemplate;
                    break;
                case "UA":
                    res = userAccount;
                    break;
                case "OFFER":
                    res = offer;
                    break;
                case "PP":
                    res = pricePlan;
                    break;
                case "POD":
                    PointOfDeliveryElec podElec = getPod(edr, subscription);
                    if (podElec != null) {
                        res = podElec;
                    }
                    break;
                default:
                    throw new BusinessException(
                            "Erreur interne : " + "Erreur de configuration, "
                                    + "Entité Inconnue : " + entity);
            }
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }
        return res;
    }

    /**
     * Turns a custom field key that has no value into a BusinessException whose message starts
     * with an error code; keys not listed here return normally, so the caller then goes on with
     * the missing value.
     */
    public static void throwVersionableCfNoValueErr(String cfKey) {
        switch (cfKey) {
            case "cf_pod_elec_fta":
                throw new BusinessException(
                        "ERR_VAL_212" + "-Aucune FTA récupérée dans l'objet PoD");
            case "cf_pod_elec_puiss_souscrite":
                throw new BusinessException(
                        "ERR_VAL_202" + "-Aucune puissance souscrite récupérée " +
                                "dans l'objet PoD");
            case "cf_pod_elec_ppt_compt":
                throw new BusinessException(
                        "ERR_VAL_214" +
                                "-Aucune propriété du compteur récupérée dans l'objet PoD");
            case "cf_sub_option_tarifaire":
                throw new BusinessException(
                        "ERR_VAL_213" + "-Aucune Option tarifaire fournisseur " +
                                "récupérée dans la souscription");
            case "cf_sub_price_level":
                throw new BusinessException(
                        "ERR_VAL_200" + "-Aucun niveau de prix récupéré dans la souscription");
            case "cf_sub_offer_version":
                throw new BusinessException(
                        "ERR_VAL_201" + "-Aucune version d'offre récupérée dans la souscription");
            case "cf_srv_techno_elec_verte":
                throw new BusinessException(
                        "ERR_VAL_207" + " - Aucune Techno_ElecVerte récupérée dans le service " +
                                "électricité Verte");
            case "cf_srv_origine_elec_verte":
                throw new BusinessException(
                        "ERR_VAL_208" + " - Aucune Origine_ElecVerte récupérée dans le service " +
                                "électricité Verte");

            case "cf_srv_niveau_prix_elec_verte":
                throw new BusinessException(
                        "ERR_VAL_218" + " - Aucun niveau de prix récupéré dans le service " +
                                "électricité Verte");
            case "cf_srv_version_offre_elec_verte":
                throw new BusinessException(
                        "ERR_VAL_219" + " - Aucune version d'offre récupérée dans le service " +
                                "électricité Verte");
            case "cf_srv_niveau_elec_verte":
                // This key throws with the plain message PASS instead of an error code and text.
                throw new BusinessException("PASS");

            case "cf_pod_elec_code_insee":
                throw new BusinessException(
                        "ERR_VAL_211" + "-Aucune Code INSEE récupérée dans la table Point of " +
                                "Delivery");
            case "cf_pod_elec_num_serie":
                throw new BusinessException(
                        "ERR_VAL_220" + " - Détection d'un changement du compteur dans l'objet " +
                                "PoD 'cf_pod_elec_num_serie'");

            case "cf_sub_niv_cee" :
                throw new BusinessException(
                        "ERR_VAL_234" + " - Probleme  récupération cf cf_sub_cu_price " +
                                "dans la souscription");
            case "cf_sub_taux_exo_cspe":
                throw new BusinessException(
                        "ERR_VAL_236" + " - Probleme  récupération taux exo " +
                                "dans la souscription cf_sub_taux_exo_cspe");
            case "cf_sub_taux_reduit_cspe":
                throw new BusinessException("ERR_VAL_235" + " - Probleme  récupération taux reduit dans la " +
                        "souscription cf_sub_pourcentage_taux_reduit_cspe");
            case "cf_srv_niveau_prix_cee":
                throw new BusinessException("ERR_VAL_241" + " - Aucune niveau prix cee dans le service");
            case "cf_srv_niveau_cee":
                throw new BusinessException("ERR_VAL_240" + " - Aucune niveau cee dans le service");
            case "cf_srv_version_offre_cee":
                throw new BusinessException("ERR_VAL_239" + " - Aucune version offre cee dans le service");
            case "cf_sub_cu_price" :
                throw new BusinessException("ERR_VAL_233" + " - Probleme  récupération prix contrat unique" +
                        " dans la souscription cf_sub_cu_price");
            case "cf_sub_pourcentage_taux_reduit_cspe" :
                throw new BusinessException("ERR_VAL_237" + " - Probleme  récupération taux reduit dans la " +
                        "souscription cf_sub_pourcentage_taux_reduit_cspe");
            // All five class keys share one message, since the message does not depend on the
            // index.
            case "cf_pod_elec_ps_classe_1" :
            case "cf_pod_elec_ps_classe_2" :
            case "cf_pod_elec_ps_classe_3" :
            case "cf_pod_elec_ps_classe_4" :
            case "cf_pod_elec_ps_classe_5" :
                throw new BusinessException("ERR_VAL_238" + " - Probleme " +
                        " récupération dans l'objet PoD de la valeur  cf_pod_elec_ps_class_x");
            case "cf_pod_elec_ps_1" :
            case "cf_pod_elec_ps_2" :
            case "cf_pod_elec_ps_3" :
            case "cf_pod_elec_ps_4" :
            case "cf_pod_elec_ps_5" :
                throw new BusinessException("ERR_VAL_237" + " - Probleme " +
                        " récupération dans l'objet PoD de la valeur  cf_pod_elec_ps_x");
        }
    }

    /**
     * Finds the point of delivery for an EDR: it needs a subscription and both dateParam3 and
     * dateParam4, used as start and end of the EDR span.
     */
    public static PointOfDeliveryElec getPod(EDR edr, Subscription subscription) {
        if (subscription != null) {
            // dateParam4 is read only when dateParam3 is present, so a null EDR is never
            // dereferenced.
            Date dateParam3 = edr != null ? edr.getDateParam3() : null;
            Date dateParam4 =
                    dateParam3 != null ? edr.getDateParam4() : null;
            if (dateParam3 != null && dateParam4 != null) {
                List<Access> aps =
                        subscription != null ? subscription.getAccessPoints() : null;
                // Access points are tried in list order.
                if (CollectionUtils.isNotEmpty(aps)) {
                    for (Access ap : aps) {
                        Date startDate = ap.getStartDate();
                        Date endDate = ap.getEndDate();
                        // Overlap test with inclusive bounds: an access from day 1 to day 10
                        // matches an EDR span from day 10 to day 20, since 1 <= 20 and 10 >= 10;
                        // access points lacking either date are skipped.
                        if (startDate != null && endDate != null &&
                                startDate.compareTo(dateParam4) <= 0 &&
                                endDate.compareTo(dateParam3) >= 0) {
                            // The cf_access_pod_id value must be an EntityReferenceWrapper;
                            // another type fails with ClassCastException, which this method does
                            // not catch.
                            EntityReferenceWrapper erw =
                                    (EntityReferenceWrapper) ap.getCfValue("cf_access_pod_id");
                            if (erw != null) {
                                String code = erw.getCode();
                                if (StringUtils.isNotBlank(code)) {
                                    // The first overlapping access with a non-blank code decides,
                                    // and its lookup result is returned as is, without trying
                                    // later access points.
                                    return pointOfDeliveryElecService.findByCode(code);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Also reached when the subscription, either EDR date or the access list is missing, or no
        // access matches.
        return null;
    }



    /**
     * Maps each of the five class names to the BigDecimal of the cf_pod_elec_ps property with the
     * same index. For example classe_1 = A with ps_1 = 36 and an empty classe_2 gives {A=36}; a
     * name repeated at a higher index replaces the earlier value, and a class without its ps value
     * maps to zero. Class properties must be Strings.
     */
    public static Map<String,BigDecimal> getPsbyClasseRange(PeriodDto period) {
        Map<String, Object> properties = period.getProperties();
        Map<String, BigDecimal> resPs = new HashMap<>();
        // A period without properties gives an empty map.
        if (properties != null) {

            for (int i = 1; i <= 5; i++) {
                String classe = (String) period
                        .getPropertyNullSafe("cf_pod_elec_ps_classe_" + i);
                if (StringUtils.isNotEmpty(classe)) {
                    resPs.put(classe, getBigDecimal(period
                            .getPropertyNullSafe("cf_pod_elec_ps_" + i)));
                }

            }
        }
        return resPs;
    }

    /**
     * Parses the value's toString form, so numbers and numeric strings both work, e.g. "12.5"
     * gives 12.5; null gives zero, and non-numeric text throws NumberFormatException.
     */
    public static BigDecimal getBigDecimal(Object object) {
        BigDecimal lObject = BigDecimal.ZERO;
        if (object != null) {
            lObject = new BigDecimal(object.toString());
        }
        return lObject;
    }

    /**
     * Only a value whose text is true, ignoring case, gives true; null and any other text give
     * false.
     */
    public static boolean getBoolean(Object object) {
        boolean lObject = Boolean.FALSE;
        if (object != null) {
            lObject = Boolean.parseBoolean(object.toString());
        }
        return lObject;
    }

    /**
     * With ONE_VALUE_RULE all rows are handled in one pass and the same period objects come back
     * with a property set. With MANY_VALUES_RULE each row is applied to the output of the previous
     * one, so cuts from several custom fields add up. Any other rule, or no rows, returns the
     * input list unchanged.
     */
    public static List<PeriodDto> checkRule(ValoConfigDto valoConfig,
                                            WalletOperation walletOperation,
                                            List<PeriodDto> subPeriods, String rule)
            throws BusinessException {
        try {
            List<ConfigDto> configs = loadConfig(valoConfig, walletOperation, rule);
            if (CollectionUtils.isNotEmpty(configs)) {
                switch (rule) {
                    case "ONE_VALUE_RULE":
                        subPeriods = processOneValueRule(walletOperation, subPeriods, configs);
                        break;
                    case "MANY_VALUES_RULE":
                        for (ConfigDto config : configs) {
                            subPeriods = processManyValuesRule(walletOperation, subPeriods, config);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }
        return subPeriods;
    }

    /**
     * For each row (entity code, custom field, type) checks that the field keeps one value over
     * each whole sub-period and copies that value into the period under the field key. The walk
     * goes day by day from the start date while the date is not after the end date, so midnight
     * dates from day 1 to day 3 check three days; days without a value are skipped.
     */
    protected static List<PeriodDto> processOneValueRule(WalletOperation walletOperation,
                                                         List<PeriodDto> subPeriods,
                                                         List<ConfigDto> configs)
            throws BusinessException {
        try {
            for (ConfigDto config : configs) {
                String entity = config.getValueAt(1);
                String cf = config.getValueAt(2);
                String cfType = config.getValueAt(3);
                if (StringUtils.isNoneBlank(entity, cf, cfType)) {
                    // The values are fetched once per row and read at each day's date through
                    // getCfValue.
                    CustomFieldValues customFieldValues = getCustomFieldValuesByEntityCodeNullSafe(walletOperation, entity);
                    Calendar calendar = Calendar.getInstance();
                    for (PeriodDto subPeriod : subPeriods) {
                        calendar.setTime(subPeriod.getStartDate());
                        // Reset for each sub-period so a period is compared only against its own
                        // first non-null value.
                        boolean fisrtTime = true;
                        Object firstValue = null;


                        while (calendar.getTime().compareTo(subPeriod.getEndDate()) <= 0) {
                            final CustomFieldValue cfValue = getCfValue(customFieldValues, cf, calendar.getTime());
                            if (cfValue != null && !cfValue.isValueEmpty()) {
                                Object value = cfValue.getValue();
                                if (fisrtTime && value != null) {
                                    firstValue = value;
                                    fisrtTime = false;
                                }
                                // The type column selects the cast; a value of another Java type
                                // fails with ClassCastException, and an unknown type name fails
                                // only once a value is found.
                                switch (cfType) {
                                    case "String":
                                        String stringValue = (String) value;
                                        String stringFirstValue = (String) firstValue;
                                        // Blank strings are ignored, so a change to or from a
                                        // blank value is not reported.
                                        if (StringUtils.isNoneBlank(stringValue,
                                                stringFirstValue) &&
                                                !stringValue.equals(stringFirstValue)) {
                                            throwVersionableCfValueChangeErr(cf);
                                        }
                                        break;
                                    case "Long":
                                        Long longValue = (Long) value;
                                        Long firstLongValue = (Long) firstValue;
                                        if (longValue != null && firstLongValue != null &&
                                                longValue.compareTo(firstLongValue) != 0) {
                                            throwVersionableCfValueChangeErr(cf);
                                        }
                                        break;
                                    case "Double":
                                        Double doubleValue = (Double) value;
                                        Double firstDoubleValue =
                                                (Double) firstValue;
                                        if (doubleValue != null && firstDoubleValue != null &&
                                                doubleValue.compareTo(firstDoubleValue) != 0) {
                                            throwVersionableCfValueChangeErr(cf);
                                        }
                                        break;
                                    case "Date":
                                        Date dateValue = (Date) value;
                                        Date firstDateValue = (Date) firstValue;
                                        if (dateValue != null && firstDateValue != null &&
                                                dateValue.compareTo(firstDateValue) != 0) {
                                            throwVersionableCfValueChangeErr(cf);
                                        }
                                        break;
                                    default:
                                        throw new BusinessException(
                                                "Erreur interne : Erreur de configuration, "
                                                        + "CF type Inconnu : " + cfType);
                                }
                            }
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        // No value on any day: throwVersionableCfNoValueErr throws for listed
                        // keys, and for others the null is stored and processing goes on.
                        if (firstValue == null) {
                            throwVersionableCfNoValueErr(cf);
                        }
                        subPeriod.setPropertyNullSafe(cf, firstValue);
                    }
                }
            }
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }
        return subPeriods;
    }

    /**
     * Décomposition de la période en sous périodes
     *
     * @param walletOperation WO à partir duquel les sous périodes ont été déterminées
     * @param subPeriods      Les sous périodes obtenues par le découpage par RDF
     * @param config          La configuration de la méthode
     * @return Les sous périodes obtenues après analyse des CF
     * et découpage par changements des valeurs des CFs
     *
     */
    private static List<PeriodDto> processManyValuesRule(WalletOperation walletOperation,
                                                         List<PeriodDto> subPeriods,
                                                         ConfigDto config) {
        // Builds a new list from the pieces of every input sub-period; an input period yields no
        // piece only when it has no value, the field is mandatory and throwVersionableCfNoValueErr
        // returns for its key.
        List<PeriodDto> newSubPeriods = new ArrayList<>();
        try {
            String entity = config.getValueAt(1);
            String cf = config.getValueAt(2);
            String cfType = config.getValueAt(3);
            // The optional flag is read only when the row has more than three values and is true
            // only for the text true, ignoring case.
            boolean isFacultatif = false;
            if (config.getValuesLength() > 3) {
                isFacultatif = Boolean.parseBoolean(config.getValueAt(4));
            }
            if (StringUtils.isNoneBlank(entity, cf, cfType)) {
                CustomFieldValues customFieldValues = getCustomFieldValuesByEntityCodeNullSafe(walletOperation, entity);
                Calendar calendar = Calendar.getInstance();
                for (PeriodDto subPeriod : subPeriods) {
                    List<PeriodDto> subPeriodsByCf = new ArrayList<>();
                    // Working copy with the period's dates and properties; its start moves forward
                    // at each cut.
                    PeriodDto currentSubPeriod = new PeriodDto();
                    currentSubPeriod.setStartDate(subPeriod.getStartDate());
                    currentSubPeriod.setEndDate(subPeriod.getEndDate());
                    currentSubPeriod.setPropertiesNullSafe(subPeriod.getProperties());
                    calendar.setTime(subPeriod.getStartDate());
                    while (calendar.getTime().compareTo(subPeriod.getEndDate()) <= 0) {
                        final CustomFieldValue cfValue = getCfValue(customFieldValues, cf, calendar.getTime());
                        // Days without a value are skipped without updating the old value, so a
                        // gap alone never causes a cut.
                        if (cfValue == null || cfValue.isValueEmpty()) {
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                            continue;
                        }
                        Object value = cfValue.getValue();
                        currentSubPeriod.setPropertyNullSafe(cf, value);
                        // When hasDifferentValue reports a change, the part before this day is
                        // closed with the previous value; for days 1 to 5 with A on days 1 and 2
                        // and a change reported on day 3 with B, the pieces are days 1 to 2 with A
                        // and days 3 to 5 with B.
                        if (currentSubPeriod.hasDifferentValue(cf, cfType)) {
                            PeriodDto newPeriod = new PeriodDto();
                            newPeriod.setStartDate(currentSubPeriod.getStartDate());
                            // The closed piece ends on the day before the change, so adjacent
                            // pieces never share a day.
                            newPeriod.setEndDate(DateUtils.addDaysToDate(calendar.getTime(), -1));
                            newPeriod.setPropertiesNullSafe(currentSubPeriod.getProperties());
                            newPeriod.setPropertyNullSafe(cf,
                                    currentSubPeriod.getOldValue());
                            subPeriodsByCf.add(newPeriod);
                            currentSubPeriod.setStartDate(calendar.getTime());
                        }
                        // The day's value becomes the reference for the next day's comparison.
                        currentSubPeriod.setOldValue(value);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    // The remainder is kept as a copy when it holds a value, and also without a
                    // value when the field is optional.
                    if (currentSubPeriod.getPropertyNullSafe(cf) != null) {
                        subPeriodsByCf.add(new PeriodDto(currentSubPeriod));
                    } else if (isFacultatif) {
                        subPeriodsByCf.add(new PeriodDto(currentSubPeriod));
                    }
                    if (CollectionUtils.isEmpty(subPeriodsByCf)) {
                        if (!isFacultatif) {
                            throwVersionableCfNoValueErr(cf);
                        }
                    } else {
                        newSubPeriods.addAll(subPeriodsByCf);
                    }
                }
            }
        } catch (Exception e) {
            throw new BusinessException(e.getMessage(), e);
        }
        return newSubPeriods;
    }

    /**
     * Picks the tax from the largest of cf_pod_elec_ps_1 to cf_pod_elec_ps_8: above 36 gives tax
     * TAX_20 and class STANDARD, otherwise TAX_5_5 and REDUCED. For example a maximum of exactly
     * 36 is reduced and 42 is standard; with no values the maximum stays zero, so reduced. The
     * result is empty when the period has no properties.
     */
    public static Map determinationTva(PeriodDto period) {
        Map<String, Object> properties = period.getProperties();
        Map<String, Object> res = new HashMap<>();
        BigDecimal ps36 = new BigDecimal(36);
        BigDecimal maxValue = BigDecimal.ZERO;
        if (properties != null) {
            for (int i = 1; i <= 8; i++) {
                // Values go through getBigDecimal, so missing ones count as zero and non-numeric
                // text throws.
                BigDecimal ps = getBigDecimal(period.getPropertyNullSafe("cf_pod_elec_ps_" + i));
                if (ps.compareTo(maxValue) > 0) {
                    maxValue = ps;
                }
            }

            String categorycode = maxValue.compareTo(ps36) > 0 ? "TAX_20" : "TAX_5_5";
            res.put("TAX", taxService.findByCode(categorycode));
            String classTax =  maxValue.compareTo(ps36) > 0 ? "STANDARD" : "REDUCED";
            res.put("TAX_CLASS", taxClassService.findByCode(classTax));
        }
        return res;
    }


}
