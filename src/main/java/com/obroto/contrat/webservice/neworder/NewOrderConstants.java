/*
 * Holds only public static final constants and a no-argument constructor, so it keeps no state and
 * needs no particular call order. All values are Strings except two boxed Integer status codes.
 * They fall into groups: Jasper template, XML, image and PDF path fragments with file-name
 * prefixes and extensions; JSON key names, mostly declared beside ERR_ codes and sometimes beside
 * a start-anchored regex with a dotted lookup key; upper-case P_ tokens, some of which appear
 * literally inside the SQL texts; custom-field codes beginning with cf_; date patterns; and
 * hyphenated code suffixes. The three SQL texts do three jobs: test whether an active
 * subscription's code contains a token, fetch one customer row by email, and join subscription,
 * user account, billing account, customer account and customer to return one customer-account code
 * for an active, non-terminated subscription. String.equals comparisons against these values are
 * exact, so case and trailing whitespace count.
 */
package com.obroto.contrat.webservice.neworder;

public class NewOrderConstants {

    /**
     * Creates an instance with nothing to initialise; every field is static, so reading a constant
     * never needs an instance.
     */
    public NewOrderConstants() {
    }

    public static final String PAYMENT_METHOD = "PAYMENT_METHOD";
    public static final String MANDAT_SEPA = "MANDAT_SEPA";
    public static final String MANDAT_DE_LA_COMMANDE = "Mandat de la commande";
    public static final String ERREUR_LORS_DE_LA_GÉNERATION_DU_PDF_CPV = "Erreur lors de la g\u00e9neration du pdf CPV : ";
    public static final String CONTINUER = "CONTINUER";
    /**
     * A lower-case cf_ code, the same shape as the cf_ group further down.
     */
    public static final String CF_ORDERIT_MANUAL_TRANSITION = "cf_orderit_manual_transition";

    //CPV
    public static final String JASPER_TEMPLATE_CPV_CPV4_JASPER = "/jasper/template/CPV/CPV4.jasper";
    /**
     * Ends in an underscore, as JASPER_XML_MANDAT does, so it is a file-name prefix rather than a
     * full path. Joining it with an identifier and XML gives a path of the form
     * /jasper/XML/cpv_<id>.xml. The template path above it names a complete .jasper file instead.
     */
    public static final String JASPER_XML_CPV = "/jasper/XML/cpv_";
    /**
     * CPV3, CPV2 and CPV hold three different spellings: lower-case cpv, upper-case CPV, and CPV_
     * with an underscore. The digits in the names carry no meaning shown here, so choose by value.
     */
    public static final String CPV3 = "cpv";
    /**
     * JASPER_IMG and JASPER_PDF end with a slash, so a file name can be appended directly without
     * adding a separator.
     */
    public static final String JASPER_IMG = "/jasper/IMG/";
    public static final String JASPER_PDF = "/jasper/PDF/";
    /**
     * XML and PDF_EXT include the leading dot, so they go onto a base name as they are. DOT holds
     * the dot alone for cases that need it separately.
     */
    public static final String XML = ".xml";

    //MANDAT
    public static final String JASPER_TEMPLATE_MANDATS_MANDAT_JASPER = "/jasper/template/Mandats/Mandat.jasper";
    /**
     * Same prefix shape as JASPER_XML_CPV. With an identifier and XML appended, it yields
     * /jasper/XML/mandat_<id>.xml.
     */
    public static final String JASPER_XML_MANDAT = "/jasper/XML/mandat_";
    public static final String PDF_EXT = ".pdf";
    /**
     * MANDAT and CPV end with an underscore, so with an identifier and PDF_EXT they form names
     * such as Mandat_<id>.pdf.
     */
    public static final String MANDAT = "Mandat_";
    public static final String ORDERITEM = "ORDERITEM";

    public static final String CPV2 = "CPV";
    /**
     * Ends with a space, unlike MANDAT_DE_LA_COMMANDE, so text appended to it stays separated from
     * the last word.
     */
    public static final String CPV_DE_LA_COMMANDE = "CPV de la commande ";
    public static final String CPV = "CPV_";

    // new order archive
    public static final String APPLICATION_JSON = "application/json";
    /**
     * Together with the NEW_ORDER prefix, this extension forms archive file names such as
     * newOrder_<id>.json.
     */
    public static final String JSON_EXT = ".json";
    public static final String NEW_ORDER = "newOrder_";
    /**
     * A relative path with no leading slash, unlike the Jasper paths, so it resolves against
     * whatever base directory it is joined to. NEW_ORDER_ARCHIVE_DIR below is a dotted key, not a
     * path.
     */
    public static final String ARCHIVE_NEW_ORDER_JSON = "archive/newOrder/json";
    public static final String NEW_ORDER_ARCHIVE_DIR = "newOrder.archive.dir";
    /**
     * OPEN_JSON and CLOSE_JSON are single braces and add no whitespace, so wrapping "a":1 with
     * them gives {"a":1}.
     */
    public static final String OPEN_JSON = "{";
    public static final String CLOSE_JSON = "}";

    public static final String PDF = "PDF";
    //Erreurs
    public static final String CONTRAT_EN_COURS_POUR_CE_CLIENT_ET_CE_POINT_DE_LIVRAISON = "Commande ou contrat en cours pour ce client et ce point de livraison.";
    //param in sql
    public static final String P_TITLE_CODE = "P_TITLE_CODE";
    /**
     * P_TITLE_CODE through P_EMAIL are upper-case tokens. P_EMAIL is the one written inside single
     * quotes in FIND_CUSTOMER_BY_MAIL, so a text replacement of that token places the value
     * between the quotes already in the query.
     */
    public static final String P_AE_CODE = "P_AE_CODE";
    public static final String P_POD_ID = "P_POD_ID";
    public static final String P_REF_CUSTOMER = "P_REF_CUSTOMER";
    public static final String P_REF_CUSTOMER_ACCOUNT = "P_REF_CUSTOMER_ACCOUNT";
    public static final String P_CUSTOMER_ACCOUNT = "P_CUSTOMER_ACCOUNT";
    public static final String P_USER_ACCOUNT = "P_USER_ACCOUNT";
    public static final String P_POD_NUMBER = "P_POD_NUMBER";
    public static final String P_EMAIL = "P_EMAIL";

    //param in json
    public static final String RETRACTS = "retracts";
    /**
     * From here the JSON section pairs camelCase keys such as RETRACTS with ERR_ codes. Most ERR_
     * values repeat their constant name exactly; the exceptions are noted where they occur.
     */
    public static final String ERR_FORMAT_CONTRAT_SERVICE_NIVEAU_ELEC_VERTE = "ERR_FORMAT_CONTRAT_SERVICE_NIVEAU_ELEC_VERTE";
    public static final String NIVEAU_ELEC_VERTE = "niveauElecVerte";
    public static final String SERVICE = "service";
    public static final String ERR_FORMAT_CONTRAT_RETRACTS = "ERR_FORMAT_CONTRAT_RETRACTS";
    public static final String ERR_FORMAT_CONTRAT_RENOUNCE_WITHDRAWAL_PERIOD = "ERR_FORMAT_CONTRAT_RENOUNCE_WITHDRAWAL_PERIOD";
    public static final String RENOUNCE_WITHDRAWAL_PERIOD = "renounceWithdrawalPeriod";
    public static final String ERR_FORMAT_CONTRAT_REQUEST_DATE = "ERR_FORMAT_CONTRAT_REQUEST_DATE";
    public static final String ACTIVATION_REQUEST_DATE = "activationRequestDate";
    public static final String ERR_FORMAT_CONTRAT_REQUESTED_PUISSANCE_SOUSCRITE = "ERR_FORMAT_CONTRAT_REQUESTED_PUISSANCE_SOUSCRITE";
    public static final String ERR_FORMAT_CONTRAT_REQUEST_OT = "ERR_FORMAT_CONTRAT_REQUEST_OT";
    /**
     * Anchored only at the start. With String.matches the whole input must match, so only BASE or
     * HPHC pass. With Matcher.find or lookingAt, longer text that begins with them, such as BASE1,
     * is also accepted. The other alternation regexes in this section are anchored the same way.
     */
    public static final String BASE_HPHC = "^(BASE|HPHC)";
    /**
     * The part before the dot equals PARAM_JSON_CONTRAT. The other dotted pattern keys likewise
     * start with homeInfo, pod, customer or payment, which are the PARAM_JSON_ section names.
     */
    public static final String CONTRAT_REQUEST_OT_PATERN = "contrat.requestOTPatern";
    public static final String ERR_FORMAT_CONTRAT_REQUEST_FTA = "ERR_FORMAT_CONTRAT_REQUEST_FTA";
    /**
     * Five fixed upper-case alternatives. Input in lower case or with surrounding spaces fails,
     * because the regex has no case-insensitive flag or trimming.
     */
    public static final String BTINFCUST_BTINFMUDT_BTINFLU_BTINFCU4_BTINFMU4 = "^(BTINFCUST|BTINFMUDT|BTINFLU|BTINFCU4|BTINFMU4)";
    public static final String CONTRAT_REQUEST_FTA_PATERN = "contrat.requestFtaPatern";
    public static final String ERR_FORMAT_CONTRAT_REQUEST_CODE = "ERR_FORMAT_CONTRAT_REQUEST_CODE";
    /**
     * Three upper-case alternatives, start-anchored like BASE_HPHC, with the dotted key and
     * REQUEST_CODE key declared just after it.
     */
    public static final String MES_PMS_CFN = "^(MES|PMS|CFN)";
    public static final String CONTRAT_REQUEST_CODE_PATERN = "contrat.requestCodePatern";
    public static final String REQUEST_CODE = "requestCode";
    /**
     * The value ends in mixed-case Offre while the name is all upper case, so anything comparing
     * against this code must use the value's casing.
     */
    public static final String ERR_NO_CONTRAT_OFFRE = "ERR_NO_CONTRAT_Offre";
    public static final String OFFRE = "offre";
    public static final String ERR_NO_CONTRAT_REQUESTED_OPTION_TARIFAIREE = "ERR_NO_CONTRAT_REQUESTED_OPTION_TARIFAIREE";
    public static final String REQUESTED_OPTION_TARIFAIRE = "requestedOptionTarifaire";
    public static final String ERR_NO_CONTRAT_REQUESTED_FTA = "ERR_NO_CONTRAT_REQUESTED_FTA";
    public static final String REQUESTED_FTA = "requestedFta";
    public static final String ERR_NO_CONTRAT_REQUESTED_PUISSANCE_SOUSCRITE = "ERR_NO_CONTRAT_REQUESTED_PUISSANCE_SOUSCRITE";
    public static final String REQUESTED_PUISSANCE_SOUSCRITE = "requestedPuissanceSouscrite";
    public static final String ERR_FORMAT_CONTRAT_BUDGET_AMOUNT = "ERR_FORMAT_CONTRAT_BUDGET_AMOUNT";
    public static final String BUDGET_AMOUNT = "budgetAmount";
    /**
     * Lower-case, matching what String.valueOf(true) and Boolean.toString(true) return, so it
     * compares equal to those results but not to TRUE or True.
     */
    public static final String TRUE = "true";
    public static final String ERR_NO_CONTRAT_BUDGET_AMOUNT = "ERR_NO_CONTRAT_BUDGET_AMOUNT";
    public static final String ERR_NO_CONTRAT_BUDGET_BILLING = "ERR_NO_CONTRAT_BUDGET_BILLING";
    public static final String BUDGET_BILLING = "budgetBilling";
    public static final String ERR_NO_CONTRAT = "ERR_NO_CONTRAT";
    public static final String ERR_PARAMS_FORMAT = "ERR_PARAMS_FORMAT";
    public static final String ERR_NO_PARAMS = "ERR_NO_PARAMS";
    public static final String ERR_FORMAT_HOMEINFO_CAR_USABLE = "ERR_FORMAT_HOMEINFO_CAR_USABLE";
    public static final String CAR_USABLE = "carUsable";
    public static final String ERR_FORMAT_HOME_INFO_BUDGET_GOAL_END_DATE = "ERR_FORMAT_HOME_INFO_BUDGET_GOAL_END_DATE";
    public static final String BUDGET_GOAL_END_DATE = "budgetGoalEndDate";
    public static final String ERR_FORMAT_HOME_INFO_BUDGET_GOAL_START_DATE = "ERR_FORMAT_HOME_INFO_BUDGET_GOAL_START_DATE";
    public static final String BUDGET_GOAL_START_DATE = "budgetGoalStartDate";
    /**
     * The value ends with a non-breaking space (U+00A0), and its budgetGoal part is camelCase,
     * unlike the upper-case name.
     */
    public static final String ERR_FORMAT_HOME_INFO_BUDGET_GOAL = "ERR_FORMAT_HOME_INFO_budgetGoal\u00a0";
    /**
     * Also ends with a non-breaking space, so a JSON key equal to plain budgetGoal is not equal to
     * this value under String.equals.
     */
    public static final String BUDGET_GOAL = "budgetGoal\u00a0";
    public static final String ERR_FORMAT_HOME_INFO_BUDGET_CALCULATED = "ERR_FORMAT_HOME_INFO_BUDGET_CALCULATED";
    public static final String BUDGET_CALCULATED = "budgetCalculated";
    public static final String VIC_NB_ROOMS = "vicNbRooms";
    public static final String ERR_FORMAT_HOME_INFO_VIC_OTHER_USAGES = "ERR_FORMAT_HOME_INFO_VIC_OTHER_USAGES";
    public static final String VIC_OTHER_USAGES = "vicOtherUsages";
    public static final String ERR_FORMAT_HOME_INFO_VIC_EVE = "ERR_FORMAT_HOME_INFO_VIC_EVE";
    public static final String VIC_EVE = "vicEve";
    public static final String ERR_FORMAT_HOME_INFO_VIC_HEATING_MAIN = "ERR_FORMAT_HOME_INFO_VIC_HEATING_MAIN";
    public static final String VIC_HEATING_MAIN = "vicHeatingMain";
    public static final String ERR_FORMAT_HOME_INFO_VIC_TOTAL_CONSUMPTION = "ERR_FORMAT_HOME_INFO_VIC_TOTAL_CONSUMPTION";
    public static final String VIC_TOTAL_CONSUMPTION = "vicTotalConsumption";
    public static final String ERR_FORMAT_HOME_INFO_VIC_ELECTRICIT_HEATER = "ERR_FORMAT_HOME_INFO_VIC_ELECTRICIT_HEATER";
    public static final String VIC_ELECTRICIT_HEATER = "vicElectricitHeater";
    public static final String ERR_FORMAT_HOME_INFO_VIC_PATCH_BY_SEGMENT = "ERR_FORMAT_HOME_INFO_VIC_PATCH_BY_SEGMENT";
    public static final String VIC_PATCH_BY_SEGMENT = "vicPatchBySegment";
    public static final String ERR_FORMAT_HOME_INFO_NB_COMPUTER = "ERR_FORMAT_HOME_INFO_NB_COMPUTER";
    public static final String NB_COMPUTER = "nbComputer";
    public static final String ERR_FORMAT_HOME_INFO_NB_HIFI_SYSTEM = "ERR_FORMAT_HOME_INFO_NB_HIFI_SYSTEM";
    public static final String NB_HIFI_SYSTEM = "nbHifiSystem";
    public static final String ERR_FORMAT_HOME_INFO_NB_ROOMS = "ERR_FORMAT_HOME_INFO_NB_ROOMS";
    public static final String NB_ROOMS = "nbRooms";
    public static final String ERR_FORMAT_HOME_INFO_VMC = "ERR_FORMAT_HOME_INFO_VMC";
    public static final String VMC = "vmc";
    public static final String ERR_FORMAT_HOME_INFO_INDUCTION_HOBS = "ERR_FORMAT_HOME_INFO_INDUCTION_HOBS";
    public static final String INDUCTION_HOBS = "inductionHobs";
    public static final String ERR_FORMAT_HOME_INFO_ELECTRIC_OVEN = "ERR_FORMAT_HOME_INFO_ELECTRIC_OVEN";
    public static final String ELECTRIC_OVEN = "electricOven";
    public static final String ERR_FORMAT_HOME_INFO_NB_TELEVISION = "ERR_FORMAT_HOME_INFO_NB_TELEVISION";
    public static final String NB_TELEVISION = "nbTelevision";
    public static final String ERR_FORMAT_HOME_INFO_DRYER = "ERR_FORMAT_HOME_INFO_DRYER";
    public static final String DRYER = "dryer";
    public static final String ERR_FORMAT_HOME_INFO_ELECTIC_COOKING_HOB = "ERR_FORMAT_HOME_INFO_ELECTIC_COOKING_HOB";
    public static final String ELECTRIC_COOKING_HOB = "electricCookingHob";
    public static final String ERR_FORMAT_HOME_INFO_WASH_MACHINE = "ERR_FORMAT_HOME_INFO_WASH_MACHINE";
    public static final String WASHING_MACHINE = "washingMachine";
    public static final String ERR_FORMAT_HOME_INFO_DISH_WASHER = "ERR_FORMAT_HOME_INFO_DISH_WASHER";
    public static final String DISHWASHER = "dishwasher";
    public static final String ERR_FORMAT_HOME_INFO_SWIMMING_POOL = "ERR_FORMAT_HOME_INFO_SWIMMING_POOL";
    public static final String SWIMMING_POOL = "swimmingPool";
    public static final String ERR_FORMAT_HOME_INFO_NB_FRIDGE = "ERR_FORMAT_HOME_INFO_NB_FRIDGE";
    public static final String NB_FRIDGE = "nbFridge";
    public static final String ERR_FORMAT_HOME_INFO_INDEPENDENT_FREEZER = "ERR_FORMAT_HOME_INFO_INDEPENDENT_FREEZER";
    public static final String INDEPENDENT_FREEZER = "independentFreezer";
    public static final String ERR_FORMAT_HOME_INFO_ELECTRICIT_SUPPLEMENTAL_HEATER = "ERR_FORMAT_HOME_INFO_ELECTRICIT_SUPPLEMENTAL_HEATER";
    public static final String ELECTRICIT_SUPPLEMENTAL_HEATER = "electricitSupplementalHeater";
    public static final String ERR_FORMAT_HOME_INFO_WATER_HEATER = "ERR_FORMAT_HOME_INFO_WATER_HEATER";
    public static final String WATER_HEATER = "waterHeater";
    public static final String ERR_FORMAT_HOME_INFO_NB_OCCUPANTS = "ERR_FORMAT_HOME_INFO_NB_OCCUPANTS";
    public static final String NB_OCCUPANTS = "nbOccupants";
    public static final String ERR_FORMAT_HOME_INFO_HOUSING_AREA = "ERR_FORMAT_HOME_INFO_HOUSING_AREA";
    public static final String HOUSING_AREA = "housingArea";
    /**
     * Alternatives use underscores, so DANS LA MOYENNE written with spaces fails; its dotted key
     * HOME_INFO_HEAT_INSULATION_PATERN follows.
     */
    public static final String MEILLEUR_DANS_LA_MOYENNE_MOINS_BONNE = "^(MEILLEUR|DANS_LA_MOYENNE|MOINS_BONNE)";
    public static final String HOME_INFO_HEAT_INSULATION_PATERN = "homeInfo.heatInsulationPatern";
    public static final String ERR_FORMAT_HOME_INFO_HEAT_INSULATION = "ERR_FORMAT_HOME_INFO_HEAT_INSULATION";
    public static final String HEAT_INSULATION = "heatInsulation";
    /**
     * Three upper-case alternatives, start-anchored, declared beside HOME_INFO_HOME_HEATING_PATERN
     * and its ERR_ code.
     */
    public static final String ELECTRICITE_GAZ_NATUREL_CHAUFFAGE_COLLECTIF = "^(ELECTRICITE|GAZ_NATUREL|CHAUFFAGE_COLLECTIF)";
    public static final String HOME_INFO_HOME_HEATING_PATERN = "homeInfo.homeHeatingPatern";
    public static final String ERR_FORMAT_HOME_INFO_HOME_HEATING = "ERR_FORMAT_HOME_INFO_HOME_HEATING";
    public static final String HOME_HEATING = "homeHeating";
    public static final String ERR_FORMAT_HOME_INFO_HOUSING_TYPE = "ERR_FORMAT_HOME_INFO_HOUSING_TYPE";
    /**
     * Two upper-case alternatives. With matches, MAISON passes and Maison fails on case.
     */
    public static final String MAISON_APPARTEMENT = "^(MAISON|APPARTEMENT)";
    public static final String HOME_INFO_HOUSING_TYPE_PATERN = "homeInfo.housingTypePatern";
    public static final String HOUSING_TYPE = "housingType";
    public static final String CAR = "car";
    public static final String ERR_NO_HOME_INFO = "ERR_NO_HOME_INFO";
    /**
     * Comma followed by a space. Joining the keys email and phone with it gives email, phone,
     * which fits after the trailing space of ERR_THE_FOLLOWING_PARAMETERS_CONTAIN_INVALID_VALUES.
     */
    public static final String COMMA_SPACE = ", ";
    /**
     * Anchored at both ends. It needs three letters, then two groups of three digits each followed
     * by a hyphen, then three digits. ABC123-456-789 (14 characters) passes; ABC123456789 fails
     * for lack of hyphens.
     */
    public static final String EXPR_NUM_CLIENT_PATTERN = "^([a-zA-Z]){3}(\\d{3}[-]){2}\\d{3}$";
    /**
     * Lower-case only and start-anchored. With matches, true and false pass while TRUE fails; with
     * find, trueish would also match.
     */
    public static final String EXPR_TRUE_FALSE = "^(true|false)";
    /**
     * MM is month and dd is day-of-month in both SimpleDateFormat and DateTimeFormatter.
     * Lower-case mm would mean minutes, so the case of each letter matters.
     */
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String ERR_THE_FOLLOWING_PARAMETERS_CONTAIN_INVALID_VALUES = "The following parameters contain invalid values ";
    public static final String DOT = ".";
    /**
     * Day digits come before month digits, the reverse of YYYY_MM_DD, and there are no separators.
     * That gives a fixed 14-character result: four year digits, two day, two month, then hour,
     * minute and second.
     */
    public static final String YYYYDD_MMH_HMMSS = "yyyyddMMHHmmss";
    /**
     * Month then four-digit year with a hyphen, a 7-character result.
     */
    public static final String MM_YYYY = "MM-yyyy";
    /**
     * HP is listed before HPH and HPC. With matches, input HPH first tries HP, fails to reach the
     * end, then backtracks to HPH and passes. With lookingAt, HPH is accepted as soon as HP
     * matches.
     */
    public static final String BASE_HP_HC_HPH_HCH_HPC_HCB = "^(BASE|HP|HC|HPH|HCH|HPC|HCB)";
    public static final String ERR_FORMAT_HOME_INFO_CAR = "ERR_FORMAT_HOME_INFO_CAR";
    public static final String HOME_INFO_CAR_PATERN = "homeInfo.carPatern";
    public static final String ERR_FORMAT_POD_AOTU_CONSO_COLLECTIF = "ERR_FORMAT_POD_AOTU_CONSO_COLLECTIF";
    public static final String AUTO_CONSO_COLLECTIF = "autoConsoCollectif";
    public static final String ERR_FORMAT_POD_SENSIBLE_PRM = "ERR_FORMAT_POD_SENSIBLE_PRM";
    public static final String SENSIBLE_PRM = "sensiblePrm";
    public static final String ERR_FORMAT_POD_NIVEAU_OUVERTURE_COMPTEUR = "ERR_FORMAT_POD_NIVEAU_OUVERTURE_COMPTEUR";
    public static final String NIVEAU_OUVERTURE_COMPTEUR = "niveauOuvertureCompteur";
    public static final String ERR_NO_POD_CALENDRIER_FOURNISSEUR = "ERR_NO_POD_CALENDRIER_FOURNISSEUR";
    public static final String CALENDRIER_FOURNISSEUR = "calendrierFournisseur";
    public static final String ERR_FORMAT_POD_PUISSANCESOUSCRITE = "ERR_FORMAT_POD_PUISSANCESOUSCRITE";
    public static final String PUISSANCE_SOUSCRITE = "puissanceSouscrite";
    public static final String ERR_FORMAT_POD_INTENSITE_DISJONCTEUR = "ERR_FORMAT_POD_INTENSITE_DISJONCTEUR";
    public static final String INTENSITE_DISJONCTEUR = "intensiteDisjoncteur";
    public static final String ERR_FORMAT_POD_LECTURE_COMPT = "ERR_FORMAT_POD_LECTURE_COMPT";
    public static final String LECTURE_COMPT = "lectureCompt";
    public static final String ERR_FORMAT_POD_NUMERO_DEPANAGE = "ERR_FORMAT_POD_NUMERO_DEPANAGE";
    public static final String NUMERO_DEPANAGE = "numeroDepanage";
    public static final String ERR_FORMAT_POD_TELEOPERABILITE = "ERR_FORMAT_POD_TELEOPERABILITE";
    public static final String TELEOPERABILITE = "teleoperabilite";
    public static final String ERR_FORMAT_POD_BORNE_FIXE = "ERR_FORMAT_POD_BORNE_FIXE";
    public static final String BORNE_FIXE = "borneFixe";
    /**
     * ERR_FORMAT_CONTRAT_PUISS_RACCORD here and ERR_FORMAT_POD_PUISS_RACCORD below are distinct
     * codes, while PUISS_RACCORD is a single key declared once.
     */
    public static final String ERR_FORMAT_CONTRAT_PUISS_RACCORD = "ERR_FORMAT_CONTRAT_PUISS_RACCORD";
    public static final String CALIBRE_DISJONCTEUR = "calibreDisjoncteur";
    public static final String TENSION_LIVRAISON = "tensionLivraison";
    public static final String ERR_FORMAT_POD_PUISS_RACCORD = "ERR_FORMAT_POD_PUISS_RACCORD";
    public static final String PUISS_RACCORD = "puissRaccord";
    public static final String ERR_NO_POD_COUNTRY = "ERR_NO_POD_COUNTRY";
    /**
     * The value ends with a trailing space, so it differs from its name by one character, unlike
     * the neighbouring ERR_NO_POD_ codes.
     */
    public static final String ERR_NO_POD_CITY = "ERR_NO_POD_CITY ";
    public static final String ERR_NO_POD_ZIP_CODE = "ERR_NO_POD_ZIP_CODE";
    public static final String ERR_NO_POD_ADDRESS_STREET = "ERR_NO_POD_ADDRESS_STREET";
    public static final String ADDRESS_STREET = "addressStreet";
    public static final String ERR_FORMAT_POD_GRID = "ERR_FORMAT_POD_GRID";
    /**
     * Two fixed upper-case alternatives, start-anchored. Its dotted key is POD_GRID_PATERN and its
     * key is GRID.
     */
    public static final String IXNEBEX_GRDF = "^(ENEDIS|GRDF)";
    public static final String POD_GRID_PATERN = "pod.gridPatern";
    public static final String ERR_NO_POD_GRID = "ERR_NO_POD_GRID";
    public static final String GRID = "grid";
    public static final String ERR_FORMAT_POD_ENERGY_TYPE = "ERR_FORMAT_POD_ENERGY_TYPE";
    /**
     * Two alternatives, ELEC and GAZ. With lookingAt, ELECTRICITE would also pass because it
     * begins with ELEC; with matches it fails.
     */
    public static final String ELEC_GAZ = "^(ELEC|GAZ)";
    public static final String POD_ENERGY_TYPE_PATERN = "pod.energyTypePatern";
    public static final String ERR_NO_POD_ENERGY_TYPE = "ERR_NO_POD_ENERGY_TYPE";
    public static final String ENERGY_TYPE = "energyType";
    public static final String ERR_NO_POD_NUMBER = "ERR_NO_POD_NUMBER";
    public static final String POD_NUMBER = "podNumber";
    public static final String ERR_NO_POD = "ERR_NO_POD";
    public static final String ERR_NO_PAYMENT_OWNERNAME = "ERR_NO_PAYMENT_OWNERNAME";
    public static final String OWNERNAME = "ownername";
    public static final String ERR_IBAN_NOT_REQUESTED = "ERR_IBAN_NOT_REQUESTED";
    public static final String ERR_FORMAT_PAYMENT_IBAN = "ERR_FORMAT_PAYMENT_IBAN";
    /**
     * Unanchored. It takes two letters, two digits, four letters or digits and seven digits, which
     * is 15 characters minimum, then up to 16 optional alphanumerics, for 31 at most.
     * AB12CDEF1234567 passes with matches; with find, any longer text containing such a run is
     * accepted.
     */
    public static final String A_Z_A_Z_2_0_9_2_A_Z_A_Z0_9_4_0_9_7_A_Z_A_Z0_9_0_16 = "[a-zA-Z]{2}[0-9]{2}[a-zA-Z0-9]{4}[0-9]{7}([a-zA-Z0-9]?){0,16}";
    /**
     * Spelled Pattern, while the other dotted keys end in Patern; lookups must use the key exactly
     * as written.
     */
    public static final String PAYMENT_IBAN_PATTERN = "payment.ibanPattern";
    public static final String ERR_NO_PAYMENT_IBAN = "ERR_NO_PAYMENT_IBAN";
    /**
     * Upper-case payment type word, the same style as CARD and WIRETRANSFER further down.
     */
    public static final String DIRECTDEBIT = "DIRECTDEBIT";
    public static final String IBAN = "iban";
    public static final String ERR_NO_PAYMENT_TYPE = "ERR_NO_PAYMENT_TYPE";
    public static final String ERR_PAYMENT_TYPE = "ERR_PAYMENT_TYPE";
    public static final String ERR_NO_PAYMENT_DELAY = "ERR_NO_PAYMENT_DELAY";
    public static final String ERR_NO_COMPANY_NAME = "ERR_NO_COMPANY_NAME";
    public static final String ERR_PAYMENT_DELAY = "ERR_PAYMENT_DELAY";
    public static final String ERR_NO_TYPOLOGY = "ERR_NO_TYPOLOGY";
    public static final String ERR_FORMAT_TYPOLOGY_CUST = "ERR_FORMAT_TYPOLOGY_CUST";
    public static final String TYPE = "type";
    public static final String DELAY = "delay";
    public static final String TYPOLOGY = "typology";
    public static final String ERR_FORMAT_PAYMENT_DDDAY = "ERR_FORMAT_PAYMENT_DDDAY";
    public static final String ERR_NO_PAYMENT_DDDAY = "ERR_NO_PAYMENT_DDDAY";
    /**
     * The camelCase JSON key for the debit day; the custom-field code
     * CF_BA_SELECTED_DIRECTDEBIT_DAY spells it directdebit_day.
     */
    public static final String DIRECT_DEBIT_DAY = "directDebitDay";
    public static final String ERR_NO_PAYMENT = "ERR_NO_PAYMENT";
    public static final String ERR_FORMAT_COUNTRY = "ERR_FORMAT_COUNTRY";
    public static final String COUNTRY = "country";
    public static final String ERR_NO_BILLING_CITY = "ERR_NO_BILLING_CITY";
    public static final String CITY = "city";
    public static final String ERR_NO_BILLING_ZIP = "ERR_NO_BILLING_ZIP";
    public static final String ZIP_CODE = "zipCode";
    public static final String ERR_NO_BILLING_ADDRESS = "ERR_NO_BILLING_ADDRESS";
    /**
     * ADDRESS1 here, and ADDRESS2 and ADDRESS3 further down, are numbered keys distinct from the
     * plain ADDRESS section key.
     */
    public static final String ADDRESS1 = "address1";
    public static final String ADDRESS = "address";
    public static final String ERR_NO_BILLING = "ERR_NO_BILLING";
    public static final String ERR_CUSTOMER_NO_EXIST_CODE_REDUCTION_NO_ACTIVE = "ERR_CUSTOMER_NO_EXIST_CODE_REDUCTION_NO_ACTIVE";
    public static final String CODE_REDUCTION = "codeReduction";
    public static final String ERR_CUSTOMER_FORMAT_TRADING_LANGUAGE = "ERR_CUSTOMER_FORMAT_TRADING_LANGUAGE";
    public static final String TRADING_LANGUAGE = "tradingLanguage";
    public static final String ERR_CUSTOMER_FORMAT_TRADING_CURRENCY_ID = "ERR_CUSTOMER_FORMAT_TRADING_CURRENCY_ID";
    public static final String TRADING_CURRENCY_ID = "tradingCurrencyId";
    public static final String ERR_FORMAT_SELLER = "ERR_FORMAT_SELLER";
    public static final String ERR_FORMAT_SELLER_BA = "ERR_FORMAT_SELLER_BA";
    public static final String CODE_SELLER = "codeSeller";
    public static final String SELLER = "seller";
    public static final String ERR_NO_NAME = "ERR_NO_NAME";
    public static final String ERR_NO_LASTNAME = "ERR_NO_LASTNAME";
    public static final String LAST_NAME = "lastName";
    /**
     * The JSON key is camelCase dateNaissance, while CF_CUST_DATE_NAISSANCE below is the
     * snake_case cf_ code, so the two are not interchangeable.
     */
    public static final String DATE_NAISSANCE = "dateNaissance";
    public static final String ERR_FORMAT_DATE_NAISSANCE = "ERR_FORMAT_DATE_NAISSANCE";
    public static final String CF_CUST_DATE_NAISSANCE = "cf_cust_date_naissance";
    public static final String ERR_NO_FIRSTNAME = "ERR_NO_FIRSTNAME";
    public static final String FIRST_NAME = "firstName";
    public static final String ERR_FORMAT_CIVILITE = "ERR_FORMAT_CIVILITE";
    public static final String ERR_NO_CIVILITE = "ERR_NO_CIVILITE";
    public static final String TITLE = "title";
    public static final String COMPANY_TITLE = "companyTitle";
    public static final String NAME = "name";
    public static final String COMPANY = "company";
    /**
     * Anchored at both ends. It needs 6 to 15 digits, and the negative lookahead rejects input
     * starting with 00. 0612345678 (10 digits) passes; 0033612345678 fails on the lookahead;
     * +33612345678 fails because + is not a digit.
     */
    public static final String PHONE_RGE = "^(?!00)\\d{6,15}$";
    public static final String ERR_CUSTOMER_FORMAT_CATEGORY = "ERR_CUSTOMER_FORMAT_CATEGORY";
    public static final String CATEGORIE_CLIENT = "categorieClient";
    public static final String ERR_FORMAT_POD_CATEGORY_CLIENT = "ERR_FORMAT_POD_CATEGORY_CLIENT";
    public static final String ERR_CUSTOMER_NO_CATEGORY = "ERR_CUSTOMER_NO_CATEGORY";
    /**
     * Two upper-case alternatives, declared beside CUSTOMER_CATEGORY_PATERN and the CATEGORY key.
     */
    public static final String B2C_B2B = "^(B2C|B2B)";
    public static final String CUSTOMER_CATEGORY_PATERN = "customer.categoryPatern";
    public static final String CATEGORY = "category";
    public static final String ERR_CUSTOMER_FORMAT_PHONE = "ERR_CUSTOMER_FORMAT_PHONE";
    public static final String PHONE = "phone";
    public static final String ROLE = "role";
    public static final String FONCTION = "fonction";
    public static final String ERR_CUSTOMER_FORMAT_MOBILE = "ERR_CUSTOMER_FORMAT_MOBILE";
    public static final String MOBILE = "mobile";
    public static final String ERR_FORMAT_MAIL = "ERR_FORMAT_MAIL";
    public static final String ERR_NO_MAIL = "ERR_NO_MAIL";
    public static final String EMAIL = "email";
    public static final String CONTACT_INFORMATION = "contactInformation";
    public static final String ERR_FORMAT_CUST_REF = "ERR_FORMAT_CUST_REF";
    public static final String ERR_FORMAT_INCOHERENCE_REF_CLIENT_SIREN = "ERR_FORMAT_INCOHERENCE_REF_CLIENT_SIREN";
    public static final String REF = "ref";
    public static final String ERR_NO_CUSTOMER = "ERR_NO_CUSTOMER";
    public static final String ERR_FORMAT_DATA = "ERR_FORMAT_DATA";
    public static final String ERR_MISSING_DATA = "ERR_MISSING_DATA";
    public static final String ERR_FORMAT_CODE_NAF = "ERR_FORMAT_CODE_NAF";
    public static final String ERR_NO_CLASS = "ERR_NO_CLASS";
    public static final String ERR_NO_CUST_SECTOR = "ERR_NO_CUST_SECTOR";
    public static final String ERR_NO_CUST_VAT_NO = "ERR_NO_CUST_VAT_NO";
    public static final String ERR_NO_CA_VAT_NO = "ERR_NO_CA_VAT_NO";
    public static final String ERR_FORMAT_CLASSE_CLIENT = "ERR_FORMAT_CLASSE_CLIENT";
    public static final String ERR_FORMAT_SECTEUR_CLIENT = "ERR_FORMAT_SECTEUR_CLIENT";
    public static final String ERR_NO_SIREN_CUST = "ERR_NO_SIREN_CUST";
    public static final String ERR_FORMAT_SIREN_CUST = "ERR_FORMAT_SIREN_CUST";
    public static final String ERR_CUST_ACC = "ERR_CUST_ACC";
    public static final String ERR_CUST_ACC_ID = "ERR_CUST_ACC_ID";
    public static final String ERR_NO_USER_CONTACT_INFORMATION = "ERR_NO_USER_CONTACT_INFORMATION";
    public static final String ERR_NO_USER = "ERR_NO_USER";
    public static final String ERR_NO_USER_CIVILITE = "ERR_NO_USER_CIVILITE";
    public static final String ERR_NO_USER_FIRSTNAME = "ERR_NO_USER_FIRSTNAME";
    public static final String ERR_NO_USER_NAME = "ERR_NO_USER_NAME";
    public static final String ERR_NO_USER_LASTNAME = "ERR_NO_USER_LASTNAME";
    public static final String ERR_FORMAT_USER_CIVILITE = "ERR_FORMAT_USER_CIVILITE";
    public static final String ERR_NO_CUSTUMER_CONTACT_INFORMATION = "ERR_NO_CUSTUMER_CONTACT_INFORMATION";
    public static final String ERR_NO_CA_CONTACT = "ERR_NO_CA_CONTACT";
    public static final String EVENT = "event";



    /* Constants */
    public static final Integer HTTP_SUCCESS_CODE = 200;
    /**
     * Like HTTP_SUCCESS_CODE, this is a boxed Integer. Both 200 and 400 lie outside the -128..127
     * range that Integer.valueOf caches, so == between two separately boxed values can be false;
     * compare with equals or intValue.
     */
    public static final Integer TECHNICAL_HTTP_ERROR_CODE = 400;
    /**
     * Lower-case error, so a case-sensitive comparison with ERROR or Error fails.
     */
    public static final String ERROR_STATUS = "error";

    // Paramètre du fichier de configuration
    public static final String PARAM_JSON_PARAM = "params";
    /**
     * Section names of the request JSON. PARAM_JSON_CA further down is all lower-case
     * customeraccount rather than camelCase.
     */
    public static final String PARAM_JSON_CUSTOMER = "customer";
    public static final String PARAM_JSON_BILLING = "billing";
    public static final String PARAM_JSON_PAYMENT = "payment";
    public static final String PARAM_JSON_POD = "pod";
    public static final String PARAM_JSON_HOME_INFO = "homeInfo";
    public static final String PARAM_JSON_CONTRAT = "contrat";
    public static final String PARAM_JSON_COTITULAIRE = "cotitulaire";
    public static final String PARAM_JSON_PROSPECT = "prospect";
    /**
     * The path keys pathPdf, pathXml and pathJasperTemplate are camelCase names, not paths; the
     * leading-slash path fragments are the separate constants above.
     */
    public static final String PARAM_PATH_PDF = "pathPdf";
    public static final String PARAM_PATH_XML = "pathXml";
    public static final String PARAM_PATH_JASPER_TEMPLATE = "pathJasperTemplate";
    /**
     * Upper-case with an underscore, unlike the camelCase keys around it, so lookups must keep
     * that casing.
     */
    public static final String PARAM_DIR_IMG = "DIR_IMG";
    public static final String PARAM_WS_TEMPORAIRE = "isWsTemporaire";
    /**
     * Same value as ORDER_ID, so either constant reaches the same key.
     */
    public static final String PARAM_ORDER_ID = "orderId";

    //Code Params
    public static final String CUSTOMER_CODE = "customerCode";
    /**
     * Code keys are camelCase. CODE_NUM_CUSTOMER_HIERACHY holds numCodeCustomerHierarch, whose
     * word order differs from the constant name.
     */
    public static final String POD_ELECT_CODE = "podElectCode";
    public static final String HOME_INFO_CODE = "homeInfoCode";
    /**
     * An upper-case P_ token placed among camelCase code keys; its value is P_POD.
     */
    public static final String P_POD = "P_POD";
    public static final String ORDER_CODE = "orderCode";
    public static final String ORDER_ITEM_CODE = "orderItemCode";
    public static final String CUSTOMER_ACCOUNT_CODE = "customerAccountCode";
    public static final String CUSTOMER_ACCOUNT_ID = "customerAccountId";
    public static final String CODE_NUM_CUSTOMER_HIERACHY = "numCodeCustomerHierarch";

    //Id Params
    public static final String CUSTOMER_ID = "customerId";
    /**
     * The Id keys mirror the Code keys above, with an Id suffix instead of Code.
     */
    public static final String POD_ELECT_ID = "podElectId";
    public static final String HOME_INFO_ID = "homeInfoId";
    public static final String ORDER_ID = "orderId";
    public static final String ORDER_ITEM_ID = "orderItemId";
    /**
     * Snake-case cf_doc_ codes, with one for the object type and one for the object id.
     */
    public static final String CF_DOC_LINKED_OBJECT_TYPE = "cf_doc_linked_object_type";
    public static final String CF_DOC_LINKED_OBJECT_ID = "cf_doc_linked_object_id";

    /**
     * A zero-length string, equal to "" under equals and with isEmpty true.
     */
    public static final String EMPTY_STRING = "";


    //Requêtes SQL
    public static final String CHECK_PARRAIN_HAS_ACTIVE_SUBCRIPTION_QURY = "select exists ( select 1 from billing_subscription where status='ACTIVE' and code like '%P_SUB_CODE%' limit 1 )";
    /**
     * Joins account_entity to crm_customer on the shared id and keeps only ACCT_CUST rows. limit 1
     * returns at most one row even when several customers share the email. The token P_EMAIL sits
     * between single quotes.
     */
    public static final String FIND_CUSTOMER_BY_MAIL = "select ae.*, cc.* from account_entity ae join crm_customer cc on ae.id=cc.id where ae.account_type = 'ACCT_CUST' and ae.email='P_EMAIL' limit 1";
    public static final String P_CUSTOMER = "P_CUSTOMER";
    public static final String P_PARRAIN = "P_PARRAIN";
    public static final String P_ORDER_ITEM = "P_ORDER_ITEM";
    public static final String P_ORDER = "P_ORDER";
    /**
     * This token is the text between %…% in CHECK_PARRAIN_HAS_ACTIVE_SUBCRIPTION_QURY. Replacing
     * it turns the LIKE into a substring match on the subscription code, and select exists returns
     * one boolean row either way.
     */
    public static final String P_SUB_CODE = "P_SUB_CODE";
    /**
     * Country tokens come in variants by suffix: _CUST, _BA, _POD and _CA, plus P_COUNTRY_USER
     * further down.
     */
    public static final String P_COUNTRY = "P_COUNTRY";
    public static final String P_COUNTRY_CUST = "P_COUNTRY_CUST";
    public static final String P_COUNTRY_BA = "P_COUNTRY_BA";
    public static final String P_COUNTRY_POD = "P_COUNTRY_POD";
    public static final String P_COUNTRY_CA = "P_COUNTRY_CA";
    public static final String P_TRADING_LANGUAGE = "P_TRADING_LANGUAGE";
    public static final String P_TRADING_CURRENCY = "P_TRADING_CURRENCY";
    public static final String P_SELLER = "P_SELLER";
    public static final String P_SELLER_BA = "P_SELLER_BA";
    public static final String P_SELLER_BA_CODE = "P_SELLER_BA_CODE";

    /**
     * Title tokens follow the same suffix scheme. The CAMPANY variants keep that spelling in both
     * name and value.
     */
    public static final String P_TITLE = "P_TITLE";
    public static final String P_TITLE_CUST = "P_TITLE_CUST";
    public static final String P_TITLE_CA = "P_TITLE_CA";
    public static final String P_TITLE_BA = "P_TITLE_BA";
    public static final String P_TITLE_USER = "P_TITLE_USER";
    public static final String P_TITLE_CAMPANY_CUST = "P_TITLE_CAMPANY_CUST";
    public static final String P_TITLE_CAMPANY_CA = "P_TITLE_CAMPANY_CA";
    public static final String P_NAME = "P_NAME";
    public static final String P_NAME_CAMPANY_CUST = "P_NAME_CAMPANY_CUST";
    public static final String P_NAME_USER = "P_NAME_USER";
    public static final String P_COUNTRY_USER = "P_COUNTRY_USER";
    public static final String P_MAP_DELAY_CA = "P_MAP_DELAY_CA";
    public static final String P_REQUEST_CODE = "P_REQUEST_CODE";
    public static final String P_NAME_BA = "P_NAME_BA";
    public static final String P_NAME_CA = "P_NAME_CA";
    public static final String P_CONTACT_INFO = "P_CONTACT_INFO";
    public static final String P_CONTACT_INFO_USER = "P_CONTACT_INFO_USER";
    public static final String P_CONTACT_INFO_BA = "P_CONTACT_INFO_BA";
    public static final String P_CO_TITLE = "P_CO_TITLE";
    public static final String P_EMAIL_USER = "P_EMAIL_USER";
    public static final String P_EMAIL_CA = "P_EMAIL_CA";
    public static final String P_EMAIL_BA = "P_EMAIL_BA";
    public static final String P_CONTACT_INFO_CA = "P_CONTACT_INFO_CA";
    public static final String P_SIRET_BA = "P_SIRET_BA";
    public static final String P_CATEGORY_CUST = "P_CATEGORY_CUST";
    /**
     * Function and role tokens each come in three variants, PRIN, BA and UA.
     */
    public static final String P_FUNCTION_ID_CONTACT_PRIN = "P_FUNCTION_ID_CONTACT_PRIN";
    public static final String P_FUNCTION_ID_CONTACT_BA = "P_FUNCTION_ID_CONTACT_BA";
    public static final String P_FUNCTION_ID_CONTACT_UA = "P_FUNCTION_ID_CONTACT_UA";
    public static final String P_ROLE_ID_CONTACT_PRIN = "P_ROLE_ID_CONTACT_PRIN";
    public static final String P_ROLE_ID_CONTACT_BA = "P_ROLE_ID_CONTACT_BA";
    public static final String P_ROLE_ID_CONTACT_UA = "P_ROLE_ID_CONTACT_UA";
    public static final String P_CALENDRIER_FOURNISSEUR_OPTION_TARIFAIRE = "P_CALENDRIER_FOURNISSEUR_OPTION_TARIFAIRE";

    public static final String JSON_PARAMS = "JSON_PARAMS";

    /**
     * EUR is declared beside the dotted key tradingCurrency.default, as FRA sits beside
     * tradingLanguage.default and BC_AQ_MONTHLY_1ST beside billingCycle.default.
     */
    public static final String EUR = "EUR";
    public static final String TRADING_CURRENCY_DEFAULT = "tradingCurrency.default";

    public static final String FRA = "FRA";
    public static final String TRADING_LANGUAGE_DEFAULT = "tradingLanguage.default";

    public static final String BC_AQ_MONTHLY_1ST = "BC_AQ_MONTHLY_1ST";
    public static final String BILLING_CYCLE_DEFAULT = "billingCycle.default";
    /**
     * BA, CA and UA start with a hyphen, and M has a hyphen on both sides, so appending them to a
     * code adds the separator; C001 plus BA gives C001-BA.
     */
    public static final String BA = "-BA";

    public static final String BILLING_TYPE = "billingType";
    public static final String MENS = "MENS";
    public static final String ELECTRONIC_BILLING = "electronicBilling";
    /**
     * HH is the 24-hour field and the seconds are included, making a fixed 19-character layout.
     */
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Its layout follows YYYY_MM_DD_HH_MM_SS field for field, so that pattern parses it.
     */
    public static final String _9999_12_31_23_59_59 = "9999-12-31 23:59:59";

    public static final String CA = "-CA";
    public static final String CREDIT_CATEGORY_ID = "creditCategoryId";
    public static final String ADDRESS3 = "address3";
    public static final String ADDRESS2 = "address2";
    /**
     * Lower-case prefix ending in an underscore, unlike the hyphenated suffixes.
     */
    public static final String CUST="cust_";
    public static final String UA = "-UA";
    public static final String NEWSLETTER_OBROTO_CONSENT = "newsletterObrotoConsent";
    /**
     * The cf_ codes carry a segment after cf_, such as ba, ca, cus, cust or orderit. Spellings are
     * not uniform (cus versus cust), so copy each value exactly.
     */
    public static final String CF_BA_BILLING_TYPE = "cf_ba_billing_type";
    public static final String CF_BA_COTITULAIRE_LASTNAME = "cf_ba_cotitulaire_lastname";
    public static final String CF_BA_COTITULAIRE_TITLE = "cf_ba_cotitulaire_title";
    public static final String CF_BA_COTITULAIRE_FIRSTNAME = "cf_ba_cotitulaire_firstname";
    public static final String CF_BA_SELECTED_DIRECTDEBIT_DAY = "cf_ba_selected_directdebit_day";
    public static final String CF_BA_FOURNISSEUR = "cf_ba_fournisseur";
    public static final String CF_CA_JOUR_DELAY = "cf_ca_jour_delay";
    public static final String CF_CUSTOMER_CONSENT_NEWSLETTER_OBROTO = "cf_customer_consent_newsletter_Obroto";
    public static final String CF_CUS_CODE_REDUCTION = "cf_cus_code_reduction";
    public static final String CF_CUS_CLASS = "cf_cus_class";
    public static final String CF_CUS_SECTOR = "cf_cus_sector";
    public static final String CF_CUS_CODE_NAF = "cf_cus_code_naf";
    public static final String CF_CUS_B2B_TYPO = "cf_cus_b2b_typo";
    public static final String CF_CA_CODE_PARRAIN = "cf_ca_code_parrain";
    public static final String CF_CA_PAYMENT_DELAY = "cf_ca_payment_delay";
    public static final String CF_CA_CODE_NAF = "cf_ca_code_naf";
    public static final String CF_ORDERIT_CODE_CONTEXTE = "cf_orderit_code_contexte";
    public static final String CF_ORDERIT_FORFAIT = "cf_orderit_forfait";
    public static final String CF_ORDERIT_MOTIF_COR_CODE="cf_orderit_motif_cor_code";
    public static final String NON_RENSEIGNÉ = "Non renseign\u00e9";
    public static final String COMPLETION_DATE = "completionDate";

    public static final String M = "-M-";

    public static final String CARD = "CARD";
    public static final String WIRETRANSFER = "WIRETRANSFER";

    //Requêtes SQL
    public static final String FIND_INFO_CA_PARAIN_BY_CUST = "select ae_ca.code from billing_subscription sub " +
            "join billing_user_account ua on sub.user_account_id=ua.id " +
            "join billing_billing_account ba on ua.billing_account_id=ba.id " +
            "join ar_customer_account ca on ba.customer_account_id=ca.id " +
            "join account_entity ae_ca on ae_ca.account_type='ACCT_CA' and ca.id=ae_ca.id " +
            "join crm_customer cust on ca.customer_id=cust.id " +
            "join account_entity ae_cust on ae_cust.account_type='ACCT_CUST' and cust.id=ae_cust.id " +
            " where sub.status='ACTIVE' and sub.termination_date is null and ae_cust.code='P_CUSTOMER_CODE' " +
            "order by ae_cust.code limit 1";

    /**
     * An upper-case token distinct from CODE_REDUCTION and CF_CUS_CODE_REDUCTION, which hold other
     * spellings.
     */
    public static final String P_CODE_REDUCTION ="P_CODE_REDUCTION";
    /**
     * These three keys are snake_case, unlike the camelCase JSON keys elsewhere.
     */
    public static final String DATE_CAMPAGNE = "date_campagne";
    public static final String SUBSCRIPTION_ID = "subscription_id";
    public static final String NUM_RAPPORT = "num_rapport";

    public static final String TITLE_USER = "titleUser";
    public static final String TITLE_CA = "titleCA";
    public static final String CATEGORY_CUST = "categoryCust";
    public static final String CUSTOMER_IF_EXIST = "customerIfExist";
    public static final String CA_IF_EXIST = "caIfExist";
    public static final String CONTACT = "contact";
    public static final String SITE_NAME = "siteName";
    public static final String CODE_NAF = "codeNaf";
    public static final String JOUR_DELAY = "jourDelay";
    public static final String VAT_NO = "vatNo";
    /**
     * Lower-case customeraccount, the one PARAM_JSON_ section name not in camelCase.
     */
    public static final String PARAM_JSON_CA = "customeraccount";
    public static final String PARAM_JSON_USER = "user";
    public static final String CLASS = "class";
    public static final String SECTOR = "sector";
    /**
     * SIREN is lower-case siren while SIRET is upper-case SIRET, so the two keys differ in casing
     * as well as in name.
     */
    public static final String SIREN = "siren";
    public static final String SIRET = "SIRET";





    //JSON custom's keys
    public static final String BILLINGDAY = "billingDay";

    /**
     * A snake_case name, home_info, unlike the camelCase PARAM_JSON_HOME_INFO value homeInfo.
     */
    public static final String CUSTOM_TABLE_HOME_INFO = "home_info";

    /**
     * The name and value both read PRODUC without a final T, and lookups must use that spelling.
     */
    public static final String P_PRODUC_OFFERING = "P_PRODUC_OFFERING";
    /**
     * Lower-case, the same word that ends CF_BA_FOURNISSEUR.
     */
    public static final String FOURNISSEUR = "fournisseur";
}
