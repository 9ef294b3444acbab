/*
 * Assembles one invoice export record, section by section, from an Invoice, its electricity
 * delivery point, the invoice custom-field JSON and rated transactions. Each fill method writes
 * its own section and returns this for chaining, and several of them stop early when demande is
 * "02". Meter and billable-consumption JSON comes from MeterReadingMaco and ConsoFactuMaco,
 * queried with filter maps built by addFilterDetail. Call order matters. fillGeneralInfo clears
 * originalInvoiceReference and fillInvoiceInfo reads it, so fillOriginalInvoiceReference must run
 * between them. fillInvoiceInfo must run before fillSupplyCostDetails, updateStartDate and the
 * non-C5 placeholder readings. fillMeterReading stores meterDetail, which fillTechnicalInfo reads
 * through fillPowerC2C4.
 */
package com.cytemex.job.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.cytemex.maco.endpoint.ConsoFactuMaco;
import com.cytemex.maco.endpoint.MeterReadingMaco;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.custom.CustomTableService;
import org.primefaces.model.SortOrder;

public class ExportSapModel {

    /**
     * Compact eight-digit pattern used for the invoice date, the next meter reading and billing
     * line dates. formatDateTF expects input in this shape and expands it to the dashed form.
     */
    public static final String DATE_FORMAT = "yyyyMMdd";
    /**
     * Day-first pattern; fillBillingLine substitutes dates in this form for the Startdate and
     * Enddate placeholders in catalogue descriptions.
     */
    public static final String DATE_FORMAT_2 = "dd/MM/yyyy";
    private static final String CODE = "code";
    private static final String DESC = "description";

    /**
     * Category filter value for curve-based billable consumption, used for C1 meter readings and
     * for the historical consumption query.
     */
    private static final String CONSO_COURBE = "CONSO_COURBE";
    /**
     * idConso value a C5 meter-reading detail must carry to be exported; it is also the C5 filter
     * in fillHistoricalConsumption.
     */
    private static final String CONSO_FOUR = "CONSO_FOUR";
    /**
     * idConso value that C2 to C4 meter-reading details must carry, together with typeMesure EA,
     * to be exported.
     */
    private static final String CONSO_DIST = "CONSO_DIST";

    /**
     * Set from the invoice number in fillGeneralInfo.
     */
    @CheckNullableByType(type = TypeRequest.ALL, length = 20)
    private String ibisDocumentNumber; // Numero de la facture

    /**
     * Set in fillGeneralInfo from the invoice creation timestamp, formatted with DATE_FORMAT.
     */
    @CheckNullableByType(type = TypeRequest.ALL, length = 8)
    private String ibisInvoiceDate; // Date de la facture CF date de creation de la facture yyyymmdd

    /**
     * Read from the invoice custom field cf_sub_cc_sap and cast to String, so a non-String value
     * there makes fillGeneralInfo throw ClassCastException.
     */
    @CheckNullableByType(type = TypeRequest.ALL, length = 20)
    private String contractAccountId;// Id du compte complet

    /**
     * fillGeneralInfo always sets this to null.
     */
    @CheckNullableByType(length = 10)
    // Numéro compte client  de consolidation. Optionnel.
    private String communFacture;

    // Type de demande
    // C’est le type de facture.
    // • ZF = Facture initiale
    // • ZP = Facture de correction
    // • ZS = Avoir
    @CheckNullableByType(type = TypeRequest.ALL, length = 2)
    private String requestType; // TypeDemande

    // CF linked_invoices si typeDemande=ZP et type_operation=rectificative ou type=avoir
    private List<Map<String, String>> originalInvoiceReference;

    /**
     * Built by fillPod; stays null when demande is "02".
     */
    private PodInfo podInfo;// 1

    /**
     * Built by fillInvoiceAdress; its address parts stay null when the billing account has no
     * address.
     */
    private InvoiceAdress invoiceAdress; // 2

    /**
     * Built by fillContractInfo; for demande "02" only the internal reference and termination
     * notice are filled.
     */
    private ContractInfo contractInfo; // 3

    /**
     * Built by fillInvoiceInfo. createMeterReading (for segments other than C5),
     * fillSupplyCostDetails and updateStartDate dereference it, so they fail with
     * NullPointerException if it is still null.
     */
    private InvoiceInfo invoiceInfo; // 4

    private TechnicalInfo technicalInfo; // 5

    /**
     * Appended to by fillPowerC2C4 and never cleared, so calling that method twice duplicates the
     * entries.
     */
    private List<PowerC2C4> powerC2C4  = new ArrayList<>(); // 6

    /**
     * Appended to by fillMeterReading and createMeterReading; neither of them clears it first.
     */
    private List<MeterReading> meterReading = new ArrayList<>(); // 7

    /**
     * Appended to by fillHistoricalConsumption, sorted by end date within each call.
     */
    private List<HistoricalConsumption> historicalConsumption = new ArrayList<>(); // 8

    /**
     * Filled only for the OF_VEMS_ELEC_BS offer, by fillSupplyCostDetails.
     */
    private List<SupplyCostDetails> supplyCostDetails = new ArrayList<>(); // 9

    /**
     * Accumulates lines across fillBillingLine calls; each call re-sorts and renumbers the whole
     * list.
     */
    private List<BillingLine> billingLine = new ArrayList<>(); // 10

    /**
     * Raw headers from the last header query in fillMeterReading; replaced on each call and null
     * when the query returns nothing.
     */
    private JsonArray meterHeader = new JsonArray();
    /**
     * Holds the details of the last header fillMeterReading processed. fillPowerC2C4 reads it, so
     * reached and overrun powers come only from that header's details.
     */
    private JsonArray meterDetail = new JsonArray();

    /**
     * Invoice type codes; fillInvoiceInfo writes one of them into invoiceInfo, and ZP gates
     * fillOriginalInvoiceReference.
     */
    public static final String ZF = "ZF"; // FACTURE INITIALE
    public static final String ZP = "ZP"; // FACTURE REFACTURATION AVEC AVOIR
    public static final String ZS = "ZS"; // AVOIR

    /**
     * Copied into the invoice type unless demande is "04". Compared with ZP in
     * fillOriginalInvoiceReference, where it must be non-null once linkedRef is non-null.
     */
    private String typeDemande; // ZF, ZP, ZS

    /**
     * Source of number, creation date and custom fields; every fill method that reads it needs the
     * full constructor.
     */
    private Invoice invoice;
    /**
     * Invoice custom fields as JSON. Each date key maps to an array whose first object holds a
     * "date" string, which is the shape convertToDateString reads.
     */
    private JsonObject invoiceCfValues;
    /**
     * Delivery point whose segment (C1 to C5) chooses branches throughout; many methods compare
     * getPrmSegment() directly and throw if it is null.
     */
    private PointOfDeliveryElec pointOfDeliveryElec;
    /**
     * Shared formatter that always prints exactly three decimals, for example 1.5 as "1.500" and
     * 0.12345 as "0.123", rounding half-even, which is DecimalFormat's default.
     */
    static DecimalFormat df  = new DecimalFormat("0.000");
    /**
     * Symbols taken from df. The static block below sets '.' as the decimal separator and writes
     * them back, so output does not follow a locale that uses a comma.
     */
    static DecimalFormatSymbols ds = df.getDecimalFormatSymbols();
    /**
     * Request code compared with "01" to "04". Several fill methods call demande.equals, so it
     * must be non-null; "02" trims most sections and "04" forces the credit-note type.
     */
    private String demande;
    /**
     * Custom table queried once per rated transaction in fillBillingLine to map a transaction code
     * to line type, group, unit, label and priority.
     */
    private static final String CT_CONCEPT_CATALOGUE = "CT_CONCEPT_CATALOGUE";


    /**
     * Keeps references to the arguments as given. demande must be non-null because fill methods
     * call equals on it.
     */
    public ExportSapModel(String typeDemande, Invoice invoice, PointOfDeliveryElec pointOfDeliveryElec,
                          JsonObject invoiceCfValues, String demande){
        this.typeDemande = typeDemande;
        this.invoice = invoice;
        this.pointOfDeliveryElec = pointOfDeliveryElec;
        this.invoiceCfValues = invoiceCfValues;
        this.demande = demande;
    }

    /**
     * Leaves invoice, delivery point and demande null, so only getters, setters and toString work
     * on an instance built this way; fill methods would throw NullPointerException.
     */
    public ExportSapModel() {

    }
    static {
        // Must run before df is used: DecimalFormat works on its own copy of the symbols, so the
        // modified set has to be written back with setDecimalFormatSymbols.
        ds.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(ds);
    }

    public String getIbisDocumentNumber() {
        return ibisDocumentNumber;
    }

    public void setIbisDocumentNumber(String ibisDocumentNumber) {
        this.ibisDocumentNumber = ibisDocumentNumber;
    }

    public String getIbisInvoiceDate() {
        return ibisInvoiceDate;
    }

    public void setIbisInvoiceDate(String ibisInvoiceDate) {
        this.ibisInvoiceDate = ibisInvoiceDate;
    }

    public String getContractAccountId() {
        return contractAccountId;
    }

    public void setContractAccountId(String contractAccountId) {
        this.contractAccountId = contractAccountId;
    }

    public String getCommunFacture() {
        return communFacture;
    }

    public void setCommunFacture(String communFacture) {
        this.communFacture = communFacture;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public List<Map<String, String>> getOriginalInvoiceReference() {
        return originalInvoiceReference;
    }

    public PodInfo getPodInfo() {
        return podInfo;
    }

    public void setPodInfo(PodInfo podInfo) {
        this.podInfo = podInfo;
    }

    public InvoiceAdress getInvoiceAdress() {
        return invoiceAdress;
    }

    public void setInvoiceAdress(InvoiceAdress invoiceAdress) {
        this.invoiceAdress = invoiceAdress;
    }

    public InvoiceInfo getInvoiceInfo() {
        return invoiceInfo;
    }

    public void setInvoiceInfo(InvoiceInfo invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    public TechnicalInfo getTechnicalInfo() {
        return technicalInfo;
    }

    public void setTechnicalInfo(TechnicalInfo technicalInfo) {
        this.technicalInfo = technicalInfo;
    }

    public List<PowerC2C4> getPowerC2C4() {
        return powerC2C4;
    }

    public void setPowerC2C4(List<PowerC2C4> powerC2C4) {
        this.powerC2C4 = powerC2C4;
    }

    public List<MeterReading> getMeterReading() {
        return meterReading;
    }

    public void setMeterReading(List<MeterReading> meterReading) {
        this.meterReading = meterReading;
    }

    public List<HistoricalConsumption> getHistoricalConsumption() {
        return historicalConsumption;
    }

    public void setHistoricalConsumption(List<HistoricalConsumption> historicalConsumption) {
        this.historicalConsumption = historicalConsumption;
    }

    public List<SupplyCostDetails> getSupplyCostDetails() {
        return supplyCostDetails;
    }

    public void setSupplyCostDetails(List<SupplyCostDetails> supplyCostDetails) {
        this.supplyCostDetails = supplyCostDetails;
    }

    public List<BillingLine> getBillingLine() {
        return billingLine;
    }

    public void setBillingLine(List<BillingLine> billingLine) {
        this.billingLine = billingLine;
    }

    public ContractInfo getContractInfo() {
        return contractInfo;
    }

    public void setContractInfo(ContractInfo contractInfo) {
        this.contractInfo = contractInfo;
    }

    /**
     * Also resets communFacture and originalInvoiceReference to null. Calling it after
     * fillOriginalInvoiceReference therefore discards the references that fillInvoiceInfo needs
     * for multiCancelation.
     */
    public ExportSapModel fillGeneralInfo(String requestType) {
        this.ibisDocumentNumber = this.invoice.getInvoiceNumber();//1
        this.ibisInvoiceDate = DateUtils.formatDateWithPattern(this.invoice.getAuditable().getCreated(), DATE_FORMAT);//2
        this.contractAccountId = (String) this.invoice.getCfValue("cf_sub_cc_sap");//6
        this.communFacture = null;
        this.requestType = requestType;//12
        this.originalInvoiceReference = null;//13
        return this;
    }

    public ExportSapModel fillPod(Subscription sub) {
        // With demande "02" the POD section is skipped entirely and podInfo stays null.
        if (demande.equals("02")){
            return this;
        }
        this.podInfo = new PodInfo();
        
        PodInfo pod = this.podInfo;
        pod.setPod(pointOfDeliveryElec.getCode());//1
        // The name falls back to null when the subscription or its user account is missing. The
        // NAF lookup below dereferences both without a check, so the method completes only when
        // they are present.
        pod.setPodName(sub != null ? (sub.getUserAccount() != null ? sub.getUserAccount().getDescription() : null):null);//2
        pod.setAdressStreet(pointOfDeliveryElec.getAddressStreet());//6
        pod.setAdressStreet2(pointOfDeliveryElec.getAddressStaircase());//9
        pod.setAdressStreet3(pointOfDeliveryElec.getAddressFloor());//9
        pod.setAdressNumber(pointOfDeliveryElec.getAddressStreetNum());//7
        pod.setAdressZipCode(pointOfDeliveryElec.getZipCode()); //11
        pod.setCity(pointOfDeliveryElec.getCity());//13
        // Country is fixed rather than read from the delivery point.
        pod.setCountry("FR");

        // The NAF code is set only when both the billing account and its customer account exist;
        // otherwise it stays null.
        if (sub.getUserAccount().getBillingAccount()!=null && sub.getUserAccount().getBillingAccount().getCustomerAccount()!=null){
            pod.setCodeNaf((String) sub.getUserAccount().getBillingAccount().getCustomerAccount().getCfValue("cf_ca_code_naf"));//35
        }
     
        return this;
    }

    /**
     * The name is always set. Street, zip, city and country are filled only when the billing
     * account has an Address, so country stays null without one.
     */
    public ExportSapModel fillInvoiceAdress(BillingAccount billingAccount) {
        this.invoiceAdress = new InvoiceAdress();
        InvoiceAdress invAdd = this.invoiceAdress;
        invAdd.setAdressName(billingAccount.getDescription());//1
        Address billingAdd = billingAccount.getAddress();
        if (billingAdd != null) {
            invAdd.setAdressStreet(billingAdd.getAddress1());//2
            invAdd.setAdressStreet1(billingAdd.getAddress2());//3
            invAdd.setAdressStreet3(billingAdd.getAddress3());//4
            invAdd.setAdressZipCode(billingAdd.getZipCode());//6
            invAdd.setCity(billingAdd.getCity());//7
            invAdd.setCountry("FR");//9
        }
        return this;
    }

    public ExportSapModel fillContractInfo(Subscription sub) {
        this.contractInfo = new ContractInfo();
        ContractInfo info = this.contractInfo;
        // Pads the subscription code with zeros on the right to 25 characters, for example
        // "ABC123" followed by nineteen zeros. rightPad does not truncate, so longer codes pass
        // through unchanged.
        info.setInternalReference(StringUtils.rightPad(sub.getCode(), 25, "0"));//5
        String terminationNotice = (String) sub.getCfValue("cf_sub_termination_notice");
        // A blank or missing notice is exported as "N/A".
        info.setTerminationNotice(StringUtils.isBlank(terminationNotice)?"N/A":terminationNotice);//8

        // For demande "02" only the reference and notice above are kept; the order number,
        // identifiers and market id stay null.
        if (demande.equals("02")){
            return this;
        }
        
        info.setOrderNumber((String) sub.getCfValue("cf_sub_purchase_order_id"));//14
        // Each identifier slot gets its own new map and is set only when its code field is
        // non-null. The description may still be null.
        Map<String, String> identifiant = null;
        if (sub.getCfValue("cf_sub_identifiant_1") != null) {
            identifiant = new HashMap<>();
            identifiant.put("code", (String) sub.getCfValue("cf_sub_identifiant_1"));
            identifiant.put("description", (String) sub.getCfValue("cf_sub_label_identifiant_1"));
            info.setIdentifiant1(identifiant);//15
        }
        if (sub.getCfValue("cf_sub_identifiant_2") != null) {
            identifiant = new HashMap<>();
            identifiant.put("code", (String) sub.getCfValue("cf_sub_identifiant_2"));
            identifiant.put("description", (String) sub.getCfValue("cf_sub_label_identifiant_2"));
            info.setIdentifiant2(identifiant);//16
        }
        if (sub.getCfValue("cf_sub_identifiant_3") != null) {
            identifiant = new HashMap<>();
            identifiant.put("code", (String) sub.getCfValue("cf_sub_identifiant_3"));
            identifiant.put("description", (String) sub.getCfValue("cf_sub_label_identifiant_3"));
            info.setIdentifiant3(identifiant);//17
        }
        info.setMarketId((String) sub.getCfValue("cf_sub_market_number"));//18
        return this;
    }

    /**
     *
     * @param rts
     * @param subscription
     * @param realConsumption = Consommation facturée
     */
    public ExportSapModel fillInvoiceInfo(List<RatedTransaction> rts,Subscription subscription,
                                          Map<String, Object> customTablesData, BigDecimal realConsumption,
                                          String accessPoint, JsonObject jsonBilling) {
        
        // Rebuilds invoiceInfo on every call. Later steps here read originalInvoiceReference, so
        // fillOriginalInvoiceReference must already have run. realConsumption and customTablesData
        // must be non-null past the demande "02" check.
        this.invoiceInfo = new InvoiceInfo();
        InvoiceInfo info = this.invoiceInfo;

        // Set before the demande "02" return, so even reduced exports carry the reversal reason.
        info.setReversalReason((String) this.invoice.getCfValue("cf_inv_cancelation_reason"));//3

        if (demande.equals("02")){
            return this;
        }

        // Each non-matching transaction copies the invoice custom-field dates. The first
        // ISCAT_VEMS_CONSO_ENERGIE transaction with both dates overwrites them in eight-digit form
        // (dateToString strips the dashes) and stops the loop. A match with a missing date is
        // skipped, and an empty list leaves both dates null.
        if (List.of("OF_VEMS_ELEC_CC_PF", "OF_VEMS_ELEC_CC_BS", "OF_VEMS_ELEC_BS")
                .contains(subscription.getOffer().getCode())) {

            for (RatedTransaction ratedTransaction : rts) {
                if(ratedTransaction.getCode() != null && ratedTransaction.getCode().equals("ISCAT_VEMS_CONSO_ENERGIE"))
                {
                    if(ratedTransaction.getStartDate() != null && ratedTransaction.getEndDate() !=null) {
                        info.setInvoiceStartDate(dateToString(ratedTransaction.getStartDate(), "yyyy-MM-dd"));//6
                        info.setInvoiceEndDate(dateToString(ratedTransaction.getEndDate(), "yyyy-MM-dd"));//7
                        break;
                    } 
                } else {
                    info.setInvoiceStartDate(convertToDateString(this.invoiceCfValues, "cf_inv_date_debut_operation"));//6
                    info.setInvoiceEndDate(convertToDateString(this.invoiceCfValues, "cf_inv_date_fin_operation"));//7 
                }
            }
        }

        // OF_VEMS_ELEC_PF always takes its period from the invoice custom fields.
        if ("OF_VEMS_ELEC_PF".equals(subscription.getOffer().getCode())) {
            info.setInvoiceStartDate(convertToDateString(this.invoiceCfValues, "cf_inv_date_debut_operation"));//6
            info.setInvoiceEndDate(convertToDateString(this.invoiceCfValues, "cf_inv_date_fin_operation"));//7
        }
        // For that specific grid code on a C5 point, the value is "T5" followed by the first two
        // characters of the zip code, so zip "12345" gives "T512". A zip shorter than two
        // characters would throw.
        String codeGrid = (String) this.pointOfDeliveryElec.getCfValue("cf_pod_code_eic_grid");
        String emergencyPhone = null;
        if(StringUtils.isNotBlank(codeGrid) && StringUtils.isNotBlank(this.pointOfDeliveryElec.getPrmSegment()) && 
                codeGrid.equals("17X100A100A0001A") && this.pointOfDeliveryElec.getPrmSegment().equals("C5")){
            emergencyPhone = "T5" + this.pointOfDeliveryElec.getZipCode().substring(0, 2);
        } 

        // Otherwise the catalogue's code_catalog value is used; if that is also absent the export
        // stops with a BusinessException naming the access point.
        if(emergencyPhone == null) {
            emergencyPhone = (String)customTablesData.get("code_catalog");
            if(emergencyPhone == null) {
                throw new BusinessException(accessPoint + " Grid inconnue");
            }
        }
        info.setEmergencyPhone(emergencyPhone);//10
        // Uses the POD's next reading date when present. Otherwise it uses the last day of the
        // month after the invoice end date: an end date in mid-January gives the last day of
        // February. That fallback needs an eight-digit end date, because addMonth returns null
        // otherwise.
        if(this.pointOfDeliveryElec.getCfValue("cf_pod_date_prochain_releve") != null)
            info.setNextMeterReading(DateUtils.formatDateWithPattern((Date) this.pointOfDeliveryElec.getCfValue("cf_pod_date_prochain_releve"), DATE_FORMAT));//11
        else
            info.setNextMeterReading(dateToString(addMonth(info.getInvoiceEndDate()), "yyyy-MM-dd"));//11
        
        // Same rule for the next invoice: the billing-account JSON value when present, otherwise
        // the end of the month after the invoice end date.
        if(convertToDateString(jsonBilling, "cf_ba_next_billing_date") != null)
           info.setNextInvoice(convertToDateString(jsonBilling, "cf_ba_next_billing_date"));//12
        else
           info.setNextInvoice(dateToString(addMonth(info.getInvoiceEndDate()), "yyyy-MM-dd"));//12
        
        // Formatted with df, so 12.3456 becomes "12.346".
        info.setRealConsumption((df.format(realConsumption.doubleValue())));//13 en MWh
        info.setInformation((String) customTablesData.get("invoice_information"));//15

        // demande "04" forces ZS whatever typeDemande holds.
        if (demande.equals("04")){
            info.setInvoiceType(ZS);
        } else {
            info.setInvoiceType(typeDemande);//18 // ZF = FACTURE INITIALE, ZP= refacturation avec avoir, ZS = AVOIR
        }
        // demande "01" leaves the flag unset. "03" gets "X" with more than one original invoice
        // and a single space otherwise. Any other code gets "X" only with more than one reference
        // and leaves it unset otherwise.
        if (!demande.equals("01")){
            if (demande.equals("03")){
                info.setMultiCancelation(originalInvoiceReference != null && originalInvoiceReference.size()>1?"X":" ");
            }else if (originalInvoiceReference!=null && originalInvoiceReference.size()>1){
                info.setMultiCancelation("X");//33
            }
        }
        return this;
    }


    /**
     * Expands the eight-digit date to yyyy-MM-dd, adds one month, then moves to that month's last
     * day. A January 31st end is first clamped by Calendar to the end of February and then stays
     * there. A null or malformed input makes parsing fail, which prints a message and returns
     * null.
     */
    private Date addMonth(String invoiceEndDate) {

        try {

            String dateFormatC = formatDateTF(invoiceEndDate);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date inputDate = sdf.parse(dateFormatC);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(inputDate);
            // Add one month to the date
            calendar.add(Calendar.MONTH, 1);
            // Set the date to the last day of that month
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));

            return calendar.getTime();

        } catch (ParseException e) {
            System.out.println("Invalid date format. Please use yyyy-MM-dd format.");
            return null;
        }
    }

    /**
     * Rebuilds technicalInfo. For segments other than C1 and C5 it also appends to powerC2C4
     * through fillPowerC2C4, so fillMeterReading should already have filled meterDetail.
     */
    public ExportSapModel fillTechnicalInfo(Subscription sub) {
        this.technicalInfo = new TechnicalInfo();
        TechnicalInfo info = this.technicalInfo;
        info.setSegment(this.pointOfDeliveryElec.getPrmSegment());//1

        // The FTA is period-versioned: the first value whose period contains the invoice
        // end-of-operation date, both ends inclusive, becomes the tariff. No match or no end date
        // leaves the tariff null, and each value must have a period.
        List<CustomFieldValue> fta = (List) this.pointOfDeliveryElec.getCfValues().getValuesByCode().get("cf_pod_elec_fta");
        Date dateFinOperation = (Date) this.invoice.getCfValue("cf_inv_date_fin_operation");
        if(fta != null && !fta.isEmpty() && dateFinOperation != null){
            for (CustomFieldValue cfValue : fta){
                if(dateFinOperation.compareTo(cfValue.getPeriod().getFrom()) >= 0
                        && dateFinOperation.compareTo(cfValue.getPeriod().getTo()) <= 0){
                    this.technicalInfo.setTariff((String) cfValue.getValue());//2
                    break;
                }
            }
        }

        String meterReadingFrequency = (String) this.pointOfDeliveryElec.getCfValue("cf_pod_elec_reading_frequency");
        // A blank frequency is exported as "MENSUEL".
        info.setMeterReadingFrequency(StringUtils.isBlank(meterReadingFrequency)?"MENSUEL":meterReadingFrequency);//3
        if (List.of("C2", "C3", "C4").contains(this.pointOfDeliveryElec.getPrmSegment())){
            info.setPodProfile( (String) this.pointOfDeliveryElec.getCfValue("cf_pod_elec_profil"));//4
        }
        // C5 profile comes from the subscription's tariff option: F_BASE gives PRO1, F_HPHC gives
        // PRO2, anything else leaves it unset. The option must be present, because equals is
        // called on it.
        if ("C5".equals(this.pointOfDeliveryElec.getPrmSegment())) {
            // 4 =PRO1
            String optionTarifaire = (String) sub.getCfValue("cf_sub_option_tarifaire");
            if (optionTarifaire.equals("F_BASE")){
                info.setPodProfile("PRO1");
            }
            if (optionTarifaire.equals("F_HPHC")){
                info.setPodProfile("PRO2");
            }
        }
        
        // A numeric annual consumption is printed with three decimals, such as 2500 as "2500.000",
        // and a null one becomes "N/A". df.format accepts only Number values.
        info.setCac(sub.getCfValue("cf_sub_annual_consumption") != null ? df.format( sub.getCfValue("cf_sub_annual_consumption")) : "");//5
        if(sub.getCfValue("cf_sub_annual_consumption")==null){
            info.setCac("N/A");
        }
        if(sub.getCfValue("cf_sub_annual_consumption")!=null && sub.getCfValue("cf_sub_annual_consumption").toString().isEmpty()){
            info.setCac("N/A");
        }
        info.setDeviceNumber((String) this.pointOfDeliveryElec.getCfValue("cf_pod_elec_num_serie"));
        info.setDeviceType((String)this.pointOfDeliveryElec.getCfValue("cf_pod_elec_type_compteur"));//8
        // The supply level defaults to "Secondaire" when the POD has none.
        info.setPowerSupplyLevel(this.pointOfDeliveryElec.getCfValue("cf_pod_power_level") != null ? (String) this.pointOfDeliveryElec.getCfValue("cf_pod_power_level"):"Secondaire");//9
        String originElec = (String) sub.getCfValue("cf_sub_origin_elec");
        // A blank origin falls back to a fixed energy-mix text.
        info.setElectricityOrigin(StringUtils.isNoneBlank(originElec) ? originElec:
                "78,93% nucléaire, 12,18% renouvelables (dont 6,27% hydraulique), 8,17% gaz, 0,4% pétrole, 0,33% charbon");//12
        // C5 takes its power from puiss_souscrite, then puiss_souscrite_1, else null. C1
        // overwrites profile, device number and type with "N/A". Any other non-null segment builds
        // the per-class powers; a null segment throws at the last test.
        if (StringUtils.isNoneBlank(this.pointOfDeliveryElec.getPrmSegment()) && this.pointOfDeliveryElec.getPrmSegment().equalsIgnoreCase("C5")){
            String puissSouscrite = this.pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite")!=null?
                    this.pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite").toString():this.pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_1")!=null?
                    this.pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_1").toString():null;
            info.setPower(puissSouscrite);
        }else if (StringUtils.isNoneBlank(this.pointOfDeliveryElec.getPrmSegment()) && this.pointOfDeliveryElec.getPrmSegment().equalsIgnoreCase("C1")){
            info.setPodProfile("N/A");
            info.setDeviceNumber("N/A");
            info.setDeviceType("N/A");
            info.setPowerSupplyLevel(this.pointOfDeliveryElec.getCfValue("cf_pod_power_level") != null ? (String) this.pointOfDeliveryElec.getCfValue("cf_pod_power_level"):"N/A");//9
        }else if(!this.pointOfDeliveryElec.getPrmSegment().equals("C1")){
            fillPowerC2C4();
        }
        return this;
    }

    /**
     * Does nothing for demande "02". Otherwise, for slots 1 to 8 where the class or power field
     * exists, builds one entry and adds it only if at least one of its fields ended up non-null.
     */
    public ExportSapModel fillPowerC2C4() {
        String puiss = "cf_pod_elec_puiss_souscrite_";
        String puisClass = "cf_pod_elec_puiss_souscrite_classe_";
        if (demande.equals("02")){
            return this;
        }
        for(int i=1;i<9;i++){
            if(this.pointOfDeliveryElec.getCfValue(puisClass+i) != null || this.pointOfDeliveryElec.getCfValue(puiss+i) != null){
                PowerC2C4 power = new PowerC2C4();
                // Only C2 to C4 fill time of use and contracted power, and both depend on the
                // power field. A slot with power but no class gets time of use "NULL", because
                // String.valueOf turns null into "null" before upper-casing.
                if (List.of("C2", "C3", "C4").contains(this.pointOfDeliveryElec.getPrmSegment())){
                    if (this.pointOfDeliveryElec.getCfValue(puiss+i) != null)
                        power.setTimeOfUse(String.valueOf(this.pointOfDeliveryElec.getCfValue(puisClass + i)).toUpperCase());//1
                    if (this.pointOfDeliveryElec.getCfValue(puiss+i) != null)
                        power.setContractedPower(this.pointOfDeliveryElec.getCfValue(puiss+i).toString());//2
                }
                // Among meterDetail entries whose class matches the time of use, ignoring case, PA
                // values feed reached power, DD values in unit h feed overrun, and other DD values
                // feed the second overrun. Each keeps its maximum: PA values 120, 150 and 90 give
                // "150". Every detail needs an indexVal key.
                if (StringUtils.isNotBlank(power.getTimeOfUse()) && this.meterDetail != null && meterDetail.size() > 0){
                    List<Long> indexValReached = new ArrayList<>();
                    List<Long> indexValOverrun = new ArrayList<>();
                    List<Long> indexValAvOverrun = new ArrayList<>();
                    for (JsonElement detail : this.meterDetail) {
                        JsonObject dt = detail.getAsJsonObject();
                        String typeMesure = getAsStringFromJson(dt, "typeMesure", null);
                        String idClasseTemporelle = getAsStringFromJson(dt, "idClasseTemporelle", null);
                        String unitMesure = getAsStringFromJson(dt, "uniteMesure", null);
                        
                        if("PA".equals(typeMesure) && idClasseTemporelle!=null && idClasseTemporelle.equalsIgnoreCase(power.getTimeOfUse())
                                && (getAsLongFromJson(dt, "indexVal", null)) != null
                        ){
                            indexValReached.add(getAsLongFromJson(dt, "indexVal", 0l));
                        }
                        
                        if("DD".equals(typeMesure) && idClasseTemporelle!=null && idClasseTemporelle.equalsIgnoreCase(power.getTimeOfUse())&&
                            "h".equalsIgnoreCase(unitMesure)
                        && (getAsLongFromJson(dt, "indexVal", null)) != null
                        ){
                            indexValOverrun.add(getAsLongFromJson(dt, "indexVal", 0l));
                        }
                        
                        if("DD".equals(typeMesure) && idClasseTemporelle!=null && idClasseTemporelle.equalsIgnoreCase(power.getTimeOfUse())&&
                                !"h".equalsIgnoreCase(unitMesure)
                                && (getAsLongFromJson(dt, "indexVal", null)) != null
                        ){
                            indexValAvOverrun.add(getAsLongFromJson(dt, "indexVal", 0l));
                        }
                    }
                    Optional<Long> optioanReached = indexValReached.stream().max(Long::compareTo);
                    Optional<Long> optioanOptioanReached = indexValOverrun.stream().max(Long::compareTo);
                    Optional<Long> optioanIndexValAvOverrun = indexValAvOverrun.stream().max(Long::compareTo);
                    // An empty list leaves the matching power null instead of "0".
                    power.setReachedPower(optioanReached.isPresent()?""+optioanReached.get():null);//3
                    power.setOverrunPower(optioanOptioanReached.isPresent()?""+optioanOptioanReached.get():null);//4
                    power.setAvOverrunPower(optioanIndexValAvOverrun.isPresent()?""+optioanIndexValAvOverrun.get():null);//5
                }
                  if(power.getTimeOfUse()!=null || power.getContractedPower()!=null
                     || power.getReachedPower()!=null || power.getOverrunPower()!=null
                      || power.getAvOverrunPower()!=null)
                     this.powerC2C4.add(power);                
            }
        }
        return this;
    }

    /**
     * Builds one reading from already formatted strings. createMeterReading uses it for
     * placeholders with zero indexes, "0.000" consumption, type "02" and a single-space flag.
     */
    private MeterReading addMeterReading(String timeOfUser, String startDate, String endDate
            , String starMeterMesure, String endMeterMesure, String consumption,String type,String flag) {
        MeterReading meterReading = new MeterReading();
        meterReading.setTimeOfUse(timeOfUser);//1
        meterReading.setStartDate(startDate);//2
        meterReading.setEndDate(endDate);//3
        meterReading.setStartMeterMesure(starMeterMesure);//4
        meterReading.setEndMeterMesure(endMeterMesure);//5
        meterReading.setConsumption(consumption);//6
        meterReading.setType(type);//8
        meterReading.setFlagZero(flag);//10
        return meterReading;
    }

    /**
     * A blank idOperation yields placeholder readings. C1 points read curve consumption through
     * ConsoFactuMaco. Other segments read headers and then each header's details through
     * MeterReadingMaco, and keep only C2 to C5 readings.
     */
    public ExportSapModel fillMeterReading(String idOperation, ParamBeanFactory paramBeanFactory, Subscription sub) {
        
        if(StringUtils.isBlank(idOperation)){
            createMeterReading(sub);
        }else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("YYYYMMdd");
            ParamBean paramBean = paramBeanFactory.getInstance();
            // JSON filter text for the header query, with idOperation inserted unquoted: "42"
            // gives a value of 42 with limit 150. Only the non-C1 branch sends it.
            StringBuilder builderBody = new StringBuilder("{\"filters\" : ");
            builderBody.append("[{\"key\":\"idOperationTraitement.id\", \"operation\": \"=\",\"value\" : ")
                    .append(idOperation).append("}],");
            builderBody.append("\"limit\" : 150}");
            if("C1".equals(this.pointOfDeliveryElec.getPrmSegment())) {
                HashMap<String, Object> mapBody = new HashMap<>();
                ArrayList<Map<String, Object>> mapFilters = new ArrayList<>();
                try {
                    // C1 filters on the operation id and the CONSO_COURBE category only.
                    mapFilters.add(addFilterDetail("idOperationTraitement.id", idOperation, "=", null));
                    mapFilters.add(addFilterDetail("category", CONSO_COURBE, "=", null));
                    mapBody.put("filters", mapFilters);
                    JsonArray detailsFacto = (JsonArray) ConsoFactuMaco.getElecConsoFacturableById(paramBean, mapBody);
                    if (!Objects.isNull(detailsFacto) && !detailsFacto.isJsonNull()) {
                        for (JsonElement factoElement : detailsFacto) {
                            MeterReading meterReading = new MeterReading();
                            JsonObject factoDetail = factoElement.getAsJsonObject();
                            // Each field is tested against JsonNull. A key that is missing
                            // altogether makes get return null, which passes that test, so the
                            // meter-reading and consumption keys must be present.
                            String starDate_CF = JsonNull.INSTANCE.equals(factoDetail.get("startDate")) ?
                                    null : convertToDateStringFromMaco(factoDetail, "startDate");
                            String endDate_CF = JsonNull.INSTANCE.equals(factoDetail.get("endDate")) ?
                                    null : convertToDateStringFromMaco(factoDetail, "endDate");
                            String startMeterReading = JsonNull.INSTANCE.equals(factoDetail.get("startMeterReading")) ?
                                    null : factoDetail.get("startMeterReading").getAsString();
                            String endMeterReading = JsonNull.INSTANCE.equals(factoDetail.get("endMeterReading")) ?
                                    null : factoDetail.get("endMeterReading").getAsString();
                            String consumption = JsonNull.INSTANCE.equals(factoDetail.get("consumption")) ?
                                    null : factoDetail.get("consumption").getAsString();
                            // Drops the "F_" marker from the time class, so "F_HP" becomes "HP".
                            // replace removes every occurrence, not only the prefix.
                            String timeOfUse = JsonNull.INSTANCE.equals(factoDetail.get("classeTemporelle")) ?
                                    null : factoDetail.get("classeTemporelle").getAsString().startsWith("F_") ? 
                                            factoDetail.get("classeTemporelle").getAsString().replace("F_", ""):
                                            factoDetail.get("classeTemporelle").getAsString();

                            String type = JsonNull.INSTANCE.equals(factoDetail.get("consumptionNature")) ?
                                    null : factoDetail.get("consumptionNature").getAsString();
                            meterReading.setTimeOfUse(timeOfUse != null ? timeOfUse.toUpperCase() : null);//1
                            meterReading.setStartDate(starDate_CF);//2
                            meterReading.setEndDate(endDate_CF);//3
                            meterReading.setStartMeterMesure(startMeterReading);//4
                            meterReading.setEndMeterMesure(endMeterReading);//5
                            // Converts the raw value by multiplying it by 0.001, so "12345"
                            // becomes "12.345". new BigDecimal(0.001) carries the binary double's
                            // tiny excess, which three-decimal formatting hides, and a null
                            // consumption throws here.
                            meterReading.setConsumption(df.format(new BigDecimal(consumption).multiply(new BigDecimal(0.001)).doubleValue()));//6 en MWh
                            meterReading.setType(getTypeOfConsommation(type,this.pointOfDeliveryElec.getPrmSegment()));//8
                            this.meterReading.add(meterReading);
                        }
                    }

                } catch (JsonProcessingException e) {
                    // A failed call returns the model without any C1 readings added.
                    return this;
                }
            }else {
                // No headers at all falls back to the placeholder readings built from subscription
                // and invoice data.
                this.meterHeader = (JsonArray) MeterReadingMaco.getHeaderByOperationTraitement(paramBean, builderBody.toString());

                if (this.meterHeader == null) {
                    createMeterReading(sub);
                    return this;
                }

                // Each header triggers its own detail query. A null result returns at once,
                // keeping readings from earlier headers and skipping all later ones.
                for (JsonElement je : this.meterHeader) {

                    JsonObject header = je.getAsJsonObject();
                    String paramDetailBody = "{\"filters\" : " +
                            "[{\"key\":\"headerId.id\", \"operation\": \"=\",\"value\" : "
                            + header.get("id").getAsString() +
                            "}], \"limit\" : 150}";
                    this.meterDetail = (JsonArray) MeterReadingMaco.getDetailByHeaderId(paramBean, paramDetailBody);

                    if (this.meterDetail == null) {
                        return this;
                    }
                    // Missing nature fields default to "" so getTypeOfConsommation never receives
                    // null. The consumption nature wins and the index nature is used only when it
                    // maps to "".
                    String natureConsommation = getAsStringFromJson(header, "natureConsommation", "");
                    String natureIndex = getAsStringFromJson(header, "natureIndex", "");

                    String starDate = JsonNull.INSTANCE.equals(header.get("dateRelevePrec")) ? 
                            null : convertToDateStringFromMaco(header, "dateRelevePrec");
                    String endDate = JsonNull.INSTANCE.equals(header.get("dateReleve")) ?
                            null : convertToDateStringFromMaco(header, "dateReleve");
                 

                    String type = getTypeOfConsommation(natureConsommation, this.pointOfDeliveryElec.getPrmSegment());
                    if (StringUtils.isEmpty(type)){
                        type = getTypeOfConsommation(natureIndex,this.pointOfDeliveryElec.getPrmSegment());//3/8
                    }
                    if(!List.of("C2", "C3", "C4", "C5").contains(this.pointOfDeliveryElec.getPrmSegment())){
                        continue;
                    }
                    // For C5 the period starts the day after the previous reading unless the
                    // previous reading motive is MES. This needs a previous reading date.
                    if ("C5".equals(this.pointOfDeliveryElec.getPrmSegment())){
                        if(!getAsStringFromJson(header, "motifRelevePrec", "").equals("MES")){
                            Date newStartDate = DateUtils.addDaysToDate(DateUtils.parseDateWithPattern(starDate, "yyyyMMdd"), 1);
                            starDate = DateUtils.formatDateWithPattern(newStartDate,"yyyyMMdd");
                        }
                    }
                    String motifReleve = getAsStringFromJson(header, "motifReleve", "");
                    // A missing start date, or a meter installation motive, collapses the start
                    // onto the reading date. This runs after the C5 shift and overrides it.
                    if(starDate == null || motifReleve.equals("CMAT_POSE") || motifReleve.equals("MCT_POSE"))
                        starDate = JsonNull.INSTANCE.equals(header.get("dateReleve")) ?
                                null : convertToDateStringFromMaco(header, "dateReleve");

                    if(this.meterDetail != null) {
                        for (JsonElement dt : this.meterDetail) {
                            JsonObject detail = dt.getAsJsonObject();
                            String indexPrecedent =  getAsStringFromJson(detail, "indexPrecedent", null);
                            String indexVal = getAsStringFromJson(detail, "indexVal", null);//4
                            String timeOfUse = getAsStringFromJson(detail, "idClasseTemporelle", null);//1
                            String typeConso = getAsStringFromJson(detail, "idConso", null);//1
                            if (timeOfUse != null)
                                timeOfUse = timeOfUse.toUpperCase();
                            // True when typeMesure is missing or JSON null.
                            boolean typeMesureExist = detail.get("typeMesure") == null || detail.get("typeMesure").isJsonNull();

                            MeterReading meterReading = new MeterReading();
                            // C2 to C4 keep only CONSO_DIST details whose typeMesure is EA. C5
                            // keeps only CONSO_FOUR details. Everything else is skipped.
                            if ((List.of("C2", "C3", "C4").contains(this.pointOfDeliveryElec.getPrmSegment()) &&
                                    (!CONSO_DIST.equals(typeConso) || typeMesureExist ||
                                            (!typeMesureExist && !detail.get("typeMesure").getAsString().equals("EA")))) ||
                                    ("C5".equals(this.pointOfDeliveryElec.getPrmSegment()) && !CONSO_FOUR.equals(typeConso)))
                                continue;

                            meterReading.setTimeOfUse(timeOfUse != null ? timeOfUse.toUpperCase() : null);//1

                            if (starDate != null && List.of("C1", "C2", "C3", "C4", "C5").contains(this.pointOfDeliveryElec.getPrmSegment()))
                                meterReading.setStartDate(starDate);//2//FE
                            // A missing previous index makes the start index equal the current
                            // one. A missing consumption becomes "0.000", so every reading that
                            // reaches the flag check has a consumption.
                            if(!"C1".equals(this.pointOfDeliveryElec.getPrmSegment())) {
                                meterReading.setEndDate(endDate);//3
                                if (indexPrecedent != null)
                                    meterReading.setStartMeterMesure(indexPrecedent);//4
                                else
                                    meterReading.setStartMeterMesure(indexVal);//4

                                meterReading.setEndMeterMesure(indexVal);//5
                                if (detail.get("consommation") != null && !detail.get("consommation").isJsonNull()) {
                                    // Same 0.001 scaling as the C1 branch, for example 850 becomes
                                    // "0.850".
                                    BigDecimal calculConso = detail.get("consommation").getAsBigDecimal().multiply(new BigDecimal(0.001));
                                    meterReading.setConsumption((df.format(calculConso.doubleValue())));
                                } else {
                                    meterReading.setConsumption("0.000");
                                }
                            }
                            meterReading.setType(type);//8 //FE
                            // The flag follows the formatted text, so a value that rounds to zero,
                            // such as 0.0004 after scaling, is also flagged "X".
                            if (meterReading.getConsumption().equals("0.000")) {
                                meterReading.setFlagZero("X");//10
                            }
                            getMeterReading().add(meterReading);
                        }
                    }
                }
            }
        }
        return this;
    }

    /**
     * Builds zero-value placeholder readings over the invoice period. C5 lists the classes of the
     * tariff option valid at the invoice end date: F_BASE and F_BASE_LU give BASE, F_HPHC gives HP
     * and HC, F_4T gives four classes, and any other option gives none. Other segments get one
     * reading per subscribed power class.
     */
    private void createMeterReading(Subscription sub) {
        String endDate = convertToDateString(invoiceCfValues, "cf_inv_date_fin_operation");
        String start = convertToDateString(invoiceCfValues, "cf_inv_date_debut_operation");

        if ("C5".equals(this.pointOfDeliveryElec.getPrmSegment())) {
            // C5 cannot build placeholders without the end-of-operation date, because the tariff
            // option is looked up at that date.
            if(this.invoice.getCfValue("cf_inv_date_fin_operation") == null)
                throw new BusinessException("invoiceEndDate est obligatoire");
            String optionTarifaire = (String) sub.getCfValue("cf_sub_option_tarifaire", (Date) this.invoice.getCfValue("cf_inv_date_fin_operation"));
            if (optionTarifaire != null) {
                if (List.of("F_BASE", "F_BASE_LU").contains(optionTarifaire))
                    this.meterReading.add(addMeterReading("BASE", start, endDate
                            , "0", "0", "0.000", "02", " "));//8 //FE
                else if (optionTarifaire.equalsIgnoreCase("F_HPHC")) {
                    this.meterReading.add(addMeterReading("HP", start, endDate
                            , "0", "0", "0.000", "02", " "));//8 //FE ok
                    this.meterReading.add(addMeterReading("HC", start, endDate
                            , "0", "0", "0.000", "02", " "));//8 //FE
                } else if ("F_4T".equalsIgnoreCase(optionTarifaire)) {
                    this.meterReading.add(addMeterReading("HPH", start, endDate
                            , "0", "0", "0.000", "02", " "));//8 //FE
                    this.meterReading.add(addMeterReading("HCH", start, endDate
                            , "0", "0", "0.000", "02", " "));//8 //FE
                    this.meterReading.add(addMeterReading("HPB", start, endDate
                            , "0", "0", "0.000", "02", " "));//8 //FE
                    this.meterReading.add(addMeterReading("HCB", start, endDate
                            , "0", "0", "0.000", "02", " "));//8 //FE
                }
            }
        } else {
            // Non-C5 dates come from invoiceInfo rather than the custom fields, so fillInvoiceInfo
            // must run first.
            start = this.invoiceInfo.getInvoiceStartDate();
            endDate = this.invoiceInfo.getInvoiceEndDate();
        for (int i = 1; i < 9; i++) {
                String souscrClass = this.pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_classe_" + i) != null ?
                        (String) this.pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_classe_" + i) : null;
                if (!StringUtils.isBlank(souscrClass)) {
                    this.meterReading.add(addMeterReading((String) this.pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_classe_" + i), start, endDate
                            , "0", "0", "0.000", "02", " "));//8 FE
                }
            }
        }
    }

    /**
     * REEL gives "01" for every segment: non-C1 returns in its own case and C1 falls through to
     * COURBE, which also returns "01" for C1. COURBE gives "02" outside C1. Unknown natures give
     * "", and a null nature throws because Java cannot switch on a null String.
     */
    private String getTypeOfConsommation(String nature, String segment) {
        String type = "";
        switch (nature){
            case "REEL":
               if (!segment.equals("C1")) {
                   return "01";
               }
            case "COURBE":
               if (segment.equals("C1")) {
                   return "01";
               }
               return "02";
            case "ESTIME":
                 return "02";
            case "REGULARISE":
                return "03";
            case "ANNULE":
                return "04";
        }
      return type;
    }

    /**
     * Returns the default for a missing key or JSON null; otherwise the primitive's text.
     */
    private String getAsStringFromJson(JsonObject element, String key, String defaultValue) {
        if (element.get(key) == null) {
            return defaultValue;
        }
        return JsonNull.INSTANCE.equals(element.get(key)) ?
                defaultValue : element.get(key).getAsString();
    }
    /**
     * A null object returns the default, but a missing key throws, because get returns null before
     * isJsonNull is called. Callers must send details that carry the key, possibly as JSON null.
     */
    private Long getAsLongFromJson(JsonObject element, String key, Long defaultValue) {
        if (element == null || element.get(key).isJsonNull()) {
            return defaultValue;
        }
        return JsonNull.INSTANCE.equals(element.get(key)) ?
                defaultValue : element.get(key).getAsLong();
    }

    public ExportSapModel fillBillingLine(List<RatedTransaction> rts, CustomTableService customTableService) {
        // demande "02" exports no billing lines.
        if (demande.equals("02")){
            return this;
        }
        // Zero-amount transactions are skipped. A null amount passes this test but is read at the
        // end of the loop, so every transaction needs an amount.
        for (RatedTransaction ratedTransaction : rts) {
            if(ratedTransaction.getAmountWithoutTax() != null 
                    && ratedTransaction.getAmountWithoutTax().compareTo(BigDecimal.ZERO) == 0){
                continue;
            }
            CustomEntityTemplate ctaCet = customTableService.getCET(CT_CONCEPT_CATALOGUE);
            Map<String, Object> filters = new HashMap<>();
            filters.put("codeRt", ratedTransaction.getCode());
            if (ratedTransaction.getParameter3() != null) {
                filters.put("filterparam", ratedTransaction.getParameter3());
            }
            // Matches catalogue rows on transaction code and, when set, parameter3, sorted by
            // priorite ascending; the first row wins. Without a row, type, group, unit, label and
            // priority stay null.
            PaginationConfiguration conf = new PaginationConfiguration(filters, "priorite", SortOrder.ASCENDING);
            List<Map<String, Object>> ctaList = customTableService.list(ctaCet.getDbTablename(), conf);
            BillingLine line = new BillingLine();
            if (ctaList != null && !ctaList.isEmpty()) {
                List<String> dynamicLabelValue = Arrays.asList("SERV_ENER_F", "SERV_ENER_V", "AUT_COMPLEM_F", "LIB_GRD");
                Map<String, Object> element = ctaList.get(0);
                line.setLineType((String) element.get("value"));//2
                line.setLineGroup((String) element.get("groupe"));//3

                // AUT_COMPLEM_F keeps the transaction's own unit only when it is MWh; every other
                // case takes the catalogue unit.
                if (line.getLineType().equals("AUT_COMPLEM_F")) {
                    String rtUnit = (String) ratedTransaction.getCfValue("cf_rt_unit");
                    if (rtUnit != null && rtUnit.equals("MWh")) {
                        line.setUnit((String) ratedTransaction.getCfValue("cf_rt_unit"));//4
                    } else {
                        line.setUnit((String) element.get("unit"));//4
                    }
                } else {
                    line.setUnit((String) element.get("unit"));//4
                }

                // AUT_COMPLEM_F labels come from parameterExtra, the other listed types from
                // cf_rt_description. Either one that is still empty falls back to the catalogue
                // description with Startdate and Enddate replaced by the transaction dates in
                // dd/MM/yyyy.
                if (line.getLineType().equals("AUT_COMPLEM_F")) {
                    line.setLabel(ratedTransaction.getParameterExtra());//5
                } else if (dynamicLabelValue.contains(line.getLineType())) {
                    line.setLabel((String) ratedTransaction.getCfValue("cf_rt_description"));//5
                }
                if (StringUtils.isEmpty(line.getLabel()) && element.get("description") != null) {
                    line.setLabel(element.get("description").toString()
                            .replace("Startdate", DateUtils.formatDateWithPattern(ratedTransaction.getStartDate(), DATE_FORMAT_2))
                            .replace("Enddate", DateUtils.formatDateWithPattern(ratedTransaction.getEndDate(), DATE_FORMAT_2)));//5
                }

                // The priority column must map to BigInteger or the cast fails.
                line.setPriority(((BigInteger) element.get("priorite")).intValue());
            }
            line.setTermeFixeType("ECHU");//6

            // Maps TAX_5_5, TAX_20 and TAX_00 to their export codes. Any other tax code gives "",
            // and no tax leaves the code null.
            if (ratedTransaction.getTax() != null) {
                String tax = "";
                if (ratedTransaction.getTax().getCode().equals("TAX_5_5")) {
                    tax = "TAX5.5";
                } else if (ratedTransaction.getTax().getCode().equals("TAX_20")) {
                    tax = "TAX20";
                } else if (ratedTransaction.getTax().getCode().equals("TAX_00")) {
                    tax = "TAX00";
                }
                line.setTaxCode(tax);//7
            }
            line.setStartDate(DateUtils.formatDateWithPattern(ratedTransaction.getStartDate(), DATE_FORMAT));//8
            line.setEndDate(DateUtils.formatDateWithPattern(ratedTransaction.getEndDate(), DATE_FORMAT));//9
            // Units j and m drop the fraction, so 30.7 becomes "30". Other quantities get three
            // decimals.
            if (line.getUnit() !=null && (line.getUnit().equals("j") || line.getUnit().equals("m")))
                line.setQuantity(""+ratedTransaction.getQuantity().intValue());//10
            else
                line.setQuantity(df.format(ratedTransaction.getQuantity().doubleValue()));//10
            line.setPrice(df.format(ratedTransaction.getUnitAmountWithoutTax().doubleValue()));//11
            // A line labelled cta, in any case, is exported with a zero unit price.
            if("cta".equalsIgnoreCase(line.getLabel())){
                line.setPrice("0.000");
            }
            line.setAmountWithoutTax(df.format(ratedTransaction.getAmountWithoutTax().doubleValue()));//12
            // AUT_COMPLEM_F lines prefer the transaction's own accounting number. All others use
            // the sub-category's accounting code, which must then exist.
            if ("AUT_COMPLEM_F".equals(line.getLineType())) {
                String compteCompta = (String) ratedTransaction.getCfValue("cf_rt_numero_compte_compta");
                if (compteCompta != null && StringUtils.isNotBlank(compteCompta)) {
                    line.setAccountingCode((String) ratedTransaction.getCfValue("cf_rt_numero_compte_compta"));//13
                } else {
                    line.setAccountingCode(ratedTransaction.getInvoiceSubCategory().getAccountingCode().getCode());//13
                }
            } else {
                line.setAccountingCode(ratedTransaction.getInvoiceSubCategory().getAccountingCode().getCode());//13
            }
            line.setNotToAccount(" ");//14
            billingLine.add(line);
        }

        // Comparator is used to sort the contain field values
        Comparator<BillingLine> compareByPriority = (e1, e2) -> e1.getPriority().compareTo(e2.getPriority());

        // Sorts only when every line has a priority, so a single catalogue miss keeps transaction
        // order for all of them. The sort is stable, so equal priorities stay in transaction
        // order.
        if (billingLine != null && !billingLine.isEmpty() && billingLine
                .stream().allMatch(line -> (line.getPriority() != null))) {
            // Applying sort on contains using Comparator
            Collections.sort(billingLine, compareByPriority);
        }

        // number of line
        int id = 0;
        // Numbers lines from 1 in final order, so the seventh gets id "0007" and print order
        // "007". leftPad does not truncate past 9999.
        for (BillingLine bl : this.billingLine) {
            id++;
            bl.setLineId(StringUtils.leftPad(""+id, 4, "0"));
            bl.setPrintOrder(StringUtils.leftPad(""+id, 3, "0"));//15//FE 3 au lieu de 4
        }
        return this;
    }

    /**
     * With refDemande "03", type ZP and a non-empty linkedRef, every comma-separated part becomes
     * one reference without trimming: "A1,B2" gives two. refDemande "02" stores invoiceRef alone,
     * and Map.of rejects a null invoiceRef. Any other case keeps the previous value.
     */
    public ExportSapModel fillOriginalInvoiceReference(String linkedRef,String refDemande,String invoiceRef) {
        // CF linked_invoices si typeDemande=ZP et type_operation=rectificative ou type=avoir
        if (linkedRef!=null && this.typeDemande.equals(ZP) && refDemande.equals("03")) {
            if(StringUtils.isNoneEmpty(linkedRef)) {
                this.originalInvoiceReference = new ArrayList<>();
                String [] refs = linkedRef.split(",");
                for (String ref : refs) {
                    this.originalInvoiceReference.add(Map.of("originalInvoice", ref));
                }
            }
        }else if (refDemande.equals("02")) {
            this.originalInvoiceReference = new ArrayList<>();
            this.originalInvoiceReference.add(Map.of("originalInvoice",invoiceRef));
        }
        return this;
    }


    /**
     * Works only for OF_VEMS_ELEC_BS and needs invoiceInfo. It queries billable consumption by
     * grouping id and start date, expanded to dashed form, and maps each known category to a
     * display name with raw price and consumption.
     */
    public ExportSapModel fillSupplyCostDetails(ParamBeanFactory paramBeanFactory, Subscription subscription, Invoice invoice, String typeDemande) {
        if (!subscription.getOffer().getCode().equals("OF_VEMS_ELEC_BS")) {
            return this;
        }
        ParamBean paramBean = paramBeanFactory.getInstance();
        ArrayList<Map<String, Object>> mapFilters = new ArrayList<>();
        HashMap<String, Object> mapBody = new HashMap<>();
        
        try {

            mapFilters.add(addFilterDetail("prmId", subscription.getCfValue("cf_sub_grouping_id"), "=", null));// prmId dédié
            mapFilters.add(addFilterDetail("startDate", formatDateTF(this.invoiceInfo.getInvoiceStartDate()), "=", null));//invoiceStartDate
            
            // Request "01" also filters on the end date. With no result it retries on grouping id
            // and end date alone, passing the end date in its stored eight-digit form. An empty
            // second answer leaves the list unchanged.
            if ("01".equals(typeDemande)) {
                mapFilters.add(addFilterDetail("endDate", formatDateTF(this.invoiceInfo.getInvoiceEndDate()), "=", null));//invoiceEndDate
                mapBody.put("filters", mapFilters);
                JsonArray details = null;

                details = (JsonArray) ConsoFactuMaco.getElecConsoFacturableById(paramBean, mapBody);
                String type = null;
                String costDetailName = null;
                if(Objects.isNull(details) || details.isJsonNull()){
                    mapFilters = new ArrayList<>();

                    mapFilters.add(addFilterDetail("prmId", subscription.getCfValue("cf_sub_grouping_id"), "=", null));// prmId dédié
                    mapFilters.add(addFilterDetail("endDate", this.invoiceInfo.getInvoiceEndDate(), "=", null));//invoiceEndDate
                    mapBody = new HashMap<>();

                    mapBody.put("filters", mapFilters);
                    details = (JsonArray) ConsoFactuMaco.getElecConsoFacturableById(paramBean, mapBody);
                    if (Objects.isNull(details) || details.isJsonNull()) {
                        return this;
                    } 
                }
                for (JsonElement detail : details) {
                    JsonObject dt = detail.getAsJsonObject();
                    // Categories outside the listed set get no name and are dropped. BLOC_BASELOAD
                    // rows are exported under BLOC_MARCHE.
                    type = dt.get("category").getAsString();
                    if("BLOC_BASELOAD".equals(type)){
                        type = "BLOC_MARCHE";
                    }
                    switch (type) {
                        case "BLOC_BASELOAD":
                            costDetailName = "Coût Blocs Marché (contrat)";
                            break;
                        case "BLOC_MARCHE":
                            costDetailName = "Coût Blocs Marché (contrat)";
                            break;
                        case "BLOC_ARENH":
                            costDetailName = "Coût Bloc ARENH (contrat)";
                            break;
                        case "SPOT_VENTE":
                            costDetailName = "Coût Spot Vente (contrat)";
                            break;
                        case "SPOT_ACHAT":
                            costDetailName = "Coût Spot Achat (contrat)";
                            break;
                        case "FRAIS_GES":
                            costDetailName = "Frais de Gestion (contrat)";
                            break;
                        default:
                            costDetailName = null;
                    }
                    if (Objects.nonNull(costDetailName)) {
                        SupplyCostDetails suppCostDetails = new SupplyCostDetails();
                        suppCostDetails.setType(type);//1
                        suppCostDetails.setCostDetailName(costDetailName);//2
                        suppCostDetails.setPrice(dt.get("price").getAsString());//3
                        suppCostDetails.setQuantity(dt.get("consumption").getAsString());//4
                        this.supplyCostDetails.add(suppCostDetails);
                    }
                }
                setSupplyCostDetails(this.supplyCostDetails);
            }

            else if ("04".equals(typeDemande) && subscription.getOffer().getCode().equals("OF_VEMS_ELEC_BS")) { //avoir
                // Credit notes filter on grouping id and start date only.
                mapBody.put("filters", mapFilters);
                JsonArray details = null;

                details = (JsonArray) ConsoFactuMaco.getElecConsoFacturableById(paramBean, mapBody);
                String type = null;
                String costDetailName = null;
                if(Objects.isNull(details) || details.isJsonNull()){
                    return this;
                }
                for (JsonElement detail : details) {
                    JsonObject dt = detail.getAsJsonObject();
                    type = dt.get("category").getAsString();
                    if("BLOC_BASELOAD".equals(type)){
                        type = "BLOC_MARCHE";
                    }
                    switch (type) {
                        case "BLOC_BASELOAD":
                            costDetailName = "Coût Blocs Marché (contrat)";
                            break;
                        case "BLOC_MARCHE":
                            costDetailName = "Coût Blocs Marché (contrat)";
                            break;
                        case "BLOC_ARENH":
                            costDetailName = "Coût Bloc ARENH (contrat)";
                            break;
                        case "SPOT_VENTE":
                            costDetailName = "Coût Spot Vente (contrat)";
                            break;
                        case "SPOT_ACHAT":
                            costDetailName = "Coût Spot Achat (contrat)";
                            break;
                        case "FRAIS_GES":
                            costDetailName = "Frais de Gestion (contrat)";
                            break;
                        default:
                            costDetailName = null;
                    }
                    if (Objects.nonNull(costDetailName)) {
                        SupplyCostDetails suppCostDetails = new SupplyCostDetails();
                        suppCostDetails.setType(type);//1
                        suppCostDetails.setCostDetailName(costDetailName);//2
                        suppCostDetails.setPrice(dt.get("price").getAsString());//3
                        suppCostDetails.setQuantity(dt.get("consumption").getAsString());//4
                        this.supplyCostDetails.add(suppCostDetails);
                    }
                }
                setSupplyCostDetails(this.supplyCostDetails);
            }
        } catch (JsonProcessingException e) {
            // A failed call returns with whatever entries were added before it.
            return this;
        }
        return this;
    }



    /**
     * Curve data (C1, or the BS offer) is keyed by operation, and the last row per operation wins.
     * Meter details (PF offer, not C1) are summed per operation for readings ending before the
     * invoice end. Both give values scaled by 0.001, formatted, and sorted by end date text, which
     * orders eight-digit dates chronologically.
     */
    public ExportSapModel fillHistoricalConsumption(ParamBeanFactory paramBeanFactory, Long idOperationTraitemnt,
                                                    String prmId, Subscription subscription,
                                                    CustomTableService customTableService) {
        ParamBean paramBean = paramBeanFactory.getInstance();
        ArrayList<Map<String, Object>> mapFilters = new ArrayList<>();
        HashMap<String, Object> mapBody = new HashMap<>();
        // These filters and the 150-row limit feed only the PF branch. The # operator and the
        // orPredicate false flags are passed through to the endpoint as given.
        if(idOperationTraitemnt!=null){
            mapFilters.add(addFilterDetail("headerId.idOperationTraitement.id", idOperationTraitemnt, "#", null));// idOperation != null
        }
        if(prmId != null){
            mapFilters.add(addFilterDetail("headerId.prmId", prmId, "=", false));//prmId dédié
        }
        if ("C5".equals(this.pointOfDeliveryElec.getPrmSegment())) {
            mapFilters.add(addFilterDetail("idConso", CONSO_FOUR, "=", false));
        } else {
            mapFilters.add(addFilterDetail("typeMesure", "EA", "=", false));
        }

        mapBody.put("filters", mapFilters);
        mapBody.put("limit", 150);
        JsonArray details = null;
        String startDate = null;
        Date endDateReleve = null;
        String endDateConso = null;
        Long idOperation = null; 
        BigDecimal consommation = BigDecimal.ZERO;

        // && binds tighter than ||, so this reads as: C1 with any offer, or another segment with
        // the BS offer.
        if("C1".equals(this.pointOfDeliveryElec.getPrmSegment()) ||
                !"C1".equals(this.pointOfDeliveryElec.getPrmSegment()) &&
                subscription.getOffer().getCode().equals("OF_VEMS_ELEC_BS")
        ){
            HashMap<String, Object> mapBodyFacto = new HashMap<>();
            ArrayList<Map<String, Object>> mapFiltersFacto = new ArrayList<>();
            LinkedHashMap<Long, HistoricalConsumption> mapConsoByOperationTraitment = new LinkedHashMap<>();
            try {
                // The operation's end date bounds the curve rows to those ending earlier. get(0)
                // throws when no row matches, so the operation id must exist.
                String sqlQuery = "SELECT  end_date FROM elec_d_operation_traitement WHERE id = '" + idOperationTraitemnt + "'";
                Date endDateOperationTraitement = (Date) customTableService.getEntityManager().createNativeQuery(sqlQuery).getResultList().get(0);
                mapFiltersFacto.add(addFilterDetail("endDate",DateUtils.formatDateWithPattern(endDateOperationTraitement, "yyyy-MM-dd"), "<", null));
                mapFiltersFacto.add(addFilterDetail("idOperationTraitement.id", idOperationTraitemnt, "#", null));
                mapFiltersFacto.add(addFilterDetail("category", CONSO_COURBE, "=", null));
                mapFiltersFacto.add(addFilterDetail("prmId", prmId, "=", null));
                mapBodyFacto.put("filters", mapFiltersFacto);
                JsonArray detailsFacto = (JsonArray) ConsoFactuMaco.getElecConsoFacturableById(paramBean, mapBodyFacto);
                if (!Objects.isNull(detailsFacto) && !detailsFacto.isJsonNull()) {
                    for (JsonElement factoElement : detailsFacto) {
                        JsonObject factoDetail = factoElement.getAsJsonObject();
                        startDate = JsonNull.INSTANCE.equals(factoDetail.get("startDate")) ?
                                null : convertToDateStringFromMaco(factoDetail, "startDate");
                        endDateConso = JsonNull.INSTANCE.equals(factoDetail.get("endDate")) ?
                                null : convertToDateStringFromMaco(factoDetail, "endDate");
                        consommation = factoDetail.get("consumption").isJsonNull() ? BigDecimal.ZERO : new BigDecimal(factoDetail.get("consumption").getAsString());
                        // put replaces earlier rows of the same operation, and LinkedHashMap keeps
                        // first-insertion order, which the end-date sort then overrides.
                        idOperation =  JsonNull.INSTANCE.equals(factoDetail.get("idOperationTraitement").getAsJsonObject().get("id")) ?
                                null : factoDetail.get("idOperationTraitement").getAsJsonObject().get("id").getAsLong();
                        mapConsoByOperationTraitment.put(idOperation, new HistoricalConsumption(startDate, endDateConso, consommation));
                    }
                    // Each entry's value is multiplied by 0.001 and printed, so 4200 becomes
                    // "4.200". Every entry needs an end date, because the comparator does not
                    // accept nulls.
                    this.historicalConsumption.addAll(mapConsoByOperationTraitment.values()
                            .stream()
                            .map(hc -> {
                                hc.setCalculConsumption(hc.getCalculConsumption().multiply(new BigDecimal(0.001)));
                                hc.setConsumption((df.format(hc.getCalculConsumption())));
                                return hc;
                            })
                            .sorted(Comparator.comparing(HistoricalConsumption::getEndDate)).collect(Collectors.toList()));
                }

            } catch (JsonProcessingException e) {
                return this;
            }
        }else if (!"C1".equals(this.pointOfDeliveryElec.getPrmSegment()) &&
                subscription.getOffer().getCode().equals("OF_VEMS_ELEC_PF")) {
            try {
                //get consommation facturée et conso des historiques
                details = (JsonArray) MeterReadingMaco.getDetailByParam(paramBean, mapBody);

            } catch (JsonProcessingException e) {
                // Unlike the other branches, a failed detail call here stops the export with a
                // BusinessException.
                throw new BusinessException("Impossible de récupérer les infos de la maco", e);
            }
            if (details == null) {
                return this;
            }
            
            // The invoice end-of-operation date is mandatory for this branch.
            Date endDateInvoice =  Optional.ofNullable((Date) this.invoice.getCfValue("cf_inv_date_fin_operation"))
                    .orElseThrow(() -> new BusinessException("cf_inv_date_fin_operation is empty"));
            LinkedHashMap<Long, HistoricalConsumption> mapConsoByOperationTraitment = new LinkedHashMap<>();
            for (JsonElement detail : details) {
                JsonObject dt = detail.getAsJsonObject();
                JsonObject header = dt.get("headerId").getAsJsonObject();
                JsonObject idOperationtTraitemnt = null;
                // A header without an operation keeps the id from the previous detail, or null for
                // the first, because idOperation is not reset in the loop.
                if(!(
                        dt.get("headerId").getAsJsonObject().get("idOperationTraitement") == null
                        || dt.get("headerId").getAsJsonObject().get("idOperationTraitement").isJsonNull())){
                     idOperationtTraitemnt = dt.get("headerId").getAsJsonObject().get("idOperationTraitement").getAsJsonObject();
                     idOperation = idOperationtTraitemnt.get("id").getAsLong();
                }

                startDate = convertToDateStringFromMaco(header, "dateRelevePrec");
                String dateReleve = convertToDateStringFromMaco(header,"dateReleve");
                // The reading date must be present, because later comparisons use the parsed
                // value.
                endDateReleve = DateUtils.parseDateWithPattern(dateReleve, "yyyyMMdd");//6

                if (List.of("C2", "C3", "C4").contains(this.pointOfDeliveryElec.getPrmSegment())) {
                    if(StringUtils.isEmpty(startDate)){
                        startDate = dateReleve;
                    }
                    Date newStartDate = DateUtils.parseDateWithPattern(startDate, "yyyyMMdd");
                    startDate = DateUtils.formatDateWithPattern(newStartDate,"yyyyMMdd");
                    consommation = dt.get("consommation").isJsonNull() ? BigDecimal.ZERO : new BigDecimal(dt.get("consommation").getAsString());

                }

                // C5 starts the day after the previous reading, or on the reading date when no
                // previous date exists.
                if ("C5".equals(this.pointOfDeliveryElec.getPrmSegment())) {
                    if(StringUtils.isEmpty(startDate)){
                        startDate = dateReleve;
                    }else {
                        Date newStartDate = DateUtils.addDaysToDate(DateUtils.parseDateWithPattern(startDate, "yyyyMMdd"), 1);
                        startDate = DateUtils.formatDateWithPattern(newStartDate, "yyyyMMdd");
                    }
                    consommation = dt.get("consommation").isJsonNull() ? BigDecimal.ZERO : new BigDecimal(dt.get("consommation").getAsString());
                }
                // Only readings ending strictly before the invoice end count. Readings with the
                // same operation add up: 1000 and 500 give 1500, exported as "1.500", and the
                // first reading's dates are kept.
                if(subscription.getOffer().getCode().equals("OF_VEMS_ELEC_PF") &&
                        endDateReleve.compareTo(endDateInvoice) < 0){
                    consommation = dt.get("consommation").isJsonNull() ? BigDecimal.ZERO : new BigDecimal(dt.get("consommation").getAsString());
                    if(mapConsoByOperationTraitment.get(idOperation) != null){
                           HistoricalConsumption history = mapConsoByOperationTraitment.get(idOperation);
                           history.setCalculConsumption(history.getCalculConsumption().add(consommation));
                    }else {
                        mapConsoByOperationTraitment.put(idOperation,new HistoricalConsumption(startDate, 
                                DateUtils.formatDateWithPattern(endDateReleve, "yyyyMMdd"),consommation));
                    }
                }
            }

            this.historicalConsumption.addAll(mapConsoByOperationTraitment.values()
                    .stream()
                    .map(hc -> {
                        hc.setCalculConsumption(hc.getCalculConsumption().multiply(new BigDecimal(0.001)));
                        hc.setConsumption((df.format(hc.getCalculConsumption())));
                        return hc;
                    })
                    .sorted(Comparator.comparing(HistoricalConsumption::getEndDate)).collect(Collectors.toList()));

        }
        return this;
    }

    // Si l'incread(correctif puissance) contient le motif d'introduction de relevé F130 ou F120 ou MES, ou de relevé annulé CFNE ou CFN
    // InvoiceStartDate = CF_InvoiceStartDate - 1 jour
    public ExportSapModel updateStartDate(List<RatedTransaction> rts, Subscription subscription, CustomTableService customTableService, String typeDemande) {
        // Acts only for OF_VEMS_ELEC_PF, request "01" and a known POD, and needs invoiceInfo.
        // parameter2 must parse as a Long, because it is the operation id in the header query.
        InvoiceInfo info = this.invoiceInfo;
        boolean found = false;
        if ("OF_VEMS_ELEC_PF".equals(subscription.getOffer().getCode())) {
            if (typeDemande.equals("01")) {
                if (this.pointOfDeliveryElec != null) {

                    for (RatedTransaction ratedTransaction : rts) {
                        String query = "SELECT motif_releve_prec FROM elec_d_meter_reading_header WHERE prm_id = :prmId AND id_operation_traitement = :operationId";
                        List<String> motifRelevePrec;
                        if (ratedTransaction.getParameter2() != null &&
                                this.pointOfDeliveryElec.getCode() != null) {
                            motifRelevePrec = customTableService.getEntityManager()
                                    .createNativeQuery(query)
                                    .setParameter("prmId", this.pointOfDeliveryElec.getCode())
                                    .setParameter("operationId", Long.valueOf(ratedTransaction.getParameter2()))
                                    .getResultList();
                        } else {
                            motifRelevePrec = Collections.emptyList();
                        }

                        for (String motifRelevePrecValue : motifRelevePrec) {
                            if (!Objects.equals(motifRelevePrecValue, null)) {
                                // Matching is by substring, so any motive containing one of these
                                // codes moves the start back one day from the custom-field start
                                // and resets the end. The first match ends the whole method.
                                if (motifRelevePrecValue.contains("F130") ||
                                        motifRelevePrecValue.contains("F120") ||
                                        motifRelevePrecValue.contains("MES") ||
                                        motifRelevePrecValue.contains("CFNE") ||
                                        motifRelevePrecValue.contains("CFN")) {
                                    info.setInvoiceStartDate(convertToDateStringMinusDay(this.invoiceCfValues, "cf_inv_date_debut_operation"));
                                    info.setInvoiceEndDate(convertToDateString(this.invoiceCfValues, "cf_inv_date_fin_operation"));
                                    found = true;
                                    break;
                                }
                            }
                        }

                        if (found == true) {
                            return this;
                        }
                    }
                }
            }
        }
        return this;
    }

    /**
     * Builds an immutable filter entry. orPredicate is added only when non-null. Map.of rejects
     * null values, so a missing filter value such as a null grouping id throws
     * NullPointerException.
     */
    private Map<String, Object> addFilterDetail(String key, Object value, String operation, Boolean orPredicate) {
        if (orPredicate == null) {
            return Map.of("key", key, "operation", operation, "value", value);
        }
        return Map.of("key", key, "operation", operation, "value", value, "orPredicate", orPredicate);
    }

    /**
     * Lists the export sections only. The raw meter JSON and source objects are left out.
     */
    public String toString() {
        return "ExportSapModel{" +
                "ibisDocumentNumber='" + ibisDocumentNumber + '\'' +
                ", ibisInvoiceDate='" + ibisInvoiceDate + '\'' +
                ", contractAccountId='" + contractAccountId + '\'' +
                ", communFacture='" + communFacture + '\'' +
                ", requestType='" + requestType + '\'' +
                ", originalInvoiceReference='" + originalInvoiceReference + '\'' +
                ", podInfo=" + podInfo +
                ", invoiceAdress=" + invoiceAdress +
                ", contractInfo=" + contractInfo +
                ", invoiceInfo=" + invoiceInfo +
                ", technicalInfo=" + technicalInfo +
                ", powerC2C4=" + powerC2C4 +
                ", meterReading=" + meterReading +
                ", historicalConsumption=" + historicalConsumption +
                ", supplyCostDetails=" + supplyCostDetails +
                ", billingLine=" + billingLine +
                '}';
    }

    /**
     * Reads the first array element's "date" text, keeps its first ten characters and strips the
     * dashes, so a value beginning YYYY-MM-DD becomes YYYYMMDD. Anything not matching that shape
     * returns null. The array needs at least one element and the text at least ten characters.
     */
    private String convertToDateString(JsonObject json, String key) {
        if (json != null && json.get(key) != null && !json.get(key).isJsonNull()
                && json.get(key).isJsonArray() && json.get(key).getAsJsonArray().get(0) != null
                && json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date") != null
                && StringUtils.isNotBlank(json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date").getAsString())) {
            String dateString = json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date").getAsString();
            if (StringUtils.isNotBlank(dateString)) {
                dateString = dateString.substring(0, 10);
                return dateString.replaceAll("-", "");
            }
        }
        return null;
    }

    /**
     * Same input shape as convertToDateString, but LocalDate subtracts one day, so the first of a
     * month gives the previous month's last day, leap years included.
     */
    private String convertToDateStringMinusDay(JsonObject json, String key) {
        if (json != null && json.get(key) != null && !json.get(key).isJsonNull()
                && json.get(key).isJsonArray() && json.get(key).getAsJsonArray().get(0) != null
                && json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date") != null
                && StringUtils.isNotBlank(json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date").getAsString())) {
            String dateString = json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date").getAsString();
            if (StringUtils.isNotBlank(dateString)) {
                dateString = dateString.substring(0, 10);

                LocalDate date = LocalDate.parse(dateString);
                // Subtract 1 day from the date
                LocalDate resultDate = date.minusDays(1);
                // Format the result
                return resultDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            }
        }
        return null;
    }

    /**
     * For endpoint fields holding the date directly as text; the same ten-character trim and dash
     * removal apply.
     */
    private String convertToDateStringFromMaco(JsonObject json, String key) {
        if (json != null && json.get(key) != null && !json.get(key).isJsonNull() ) {
            String dateString = json.get(key).getAsString();
            if (dateString != null) {
                dateString = dateString.substring(0, 10);
                return dateString.replaceAll("-", "");
            }
        }
        return null;
    }

    /**
     * Only checks the length, so any eight characters are split 4-2-2 into dashed form. Other
     * input prints a message and returns "", which later parsing rejects.
     */
    private String formatDateTF(String inputDateStr) {
        if (inputDateStr != null && inputDateStr.length() == 8) {
            String year = inputDateStr.substring(0, 4);
            String month = inputDateStr.substring(4, 6);
            String day = inputDateStr.substring(6, 8);
            return year + "-" + month + "-" + day;
        } else {
            System.out.println("Invalid input date format. Please use 'yyyyMMdd' format.");
            return "";
        }
    }
    public void setOriginalInvoiceReference(List<Map<String, String>> originalInvoiceReference) {
        this.originalInvoiceReference = originalInvoiceReference;
    }

    /**
     * Meant for patterns whose output is at least ten characters. With "yyyy-MM-dd" it returns
     * eight digits, and shorter output would make substring throw.
     */
    public static String dateToString(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String dateString = simpleDateFormat.format(date);
        if (StringUtils.isNotBlank(dateString)) {
             dateString = dateString.substring(0, 10);
            return dateString.replaceAll("-", "");
        }
        return null;
    }
}
