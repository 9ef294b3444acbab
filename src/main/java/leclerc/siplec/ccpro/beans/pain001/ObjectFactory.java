package leclerc.siplec.ccpro.beans.pain001;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated
 * in this package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation of XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * This is the root element name used when wrapping a Document. The namespace must match the
     * one on the Document element declaration below.
     */
    private final static QName _Document_QNAME = new QName("urn:iso:std:iso:20022:tech:xsd:pain.001.001.03", "Document");

    /**
     * JAXB needs a no-argument constructor to instantiate this registry while building its
     * context.
     */
    public ObjectFactory() {
    }

    /**
     * Create a new TaxPeriod1 object.
     *
     * @return {TaxPeriod1}
     */
    public TaxPeriod1 createTaxPeriod1() {
        // Each factory method returns a new, unshared instance, so callers may change it freely.
        return new TaxPeriod1();
    }

    /**
     * Create a new TaxParty1 object.
     *
     * @return {TaxParty1}
     */
    public TaxParty1 createTaxParty1() {
        // JAXB scans this registry for creatable types, so removing a method can drop that type
        // from the binding.
        return new TaxParty1();
    }

    /**
     * Create a new TaxRecord1 object.
     *
     * @return {TaxRecord1}
     */
    public TaxRecord1 createTaxRecord1() {
        // This returns a fresh, empty record with no fields set.
        return new TaxRecord1();
    }

    /**
     * Create a new TaxParty2 object.
     *
     * @return {TaxParty2}
     */
    public TaxParty2 createTaxParty2() {
        // Each call gives a separate object, and none is cached here.
        return new TaxParty2();
    }

    /**
     * Create a new CashAccount16 object.
     *
     * @return {CashAccount16}
     */
    public CashAccount16 createCashAccount16() {
        // The account holder must fill in the identification before marshalling.
        return new CashAccount16();
    }

    /**
     * Create a new StructuredRemittanceInformation7 object.
     *
     * @return {StructuredRemittanceInformation7}
     */
    public StructuredRemittanceInformation7 createStructuredRemittanceInformation7() {
        // This returns an empty structured remittance block for the caller to populate.
        return new StructuredRemittanceInformation7();
    }

    /**
     * Create a new Party6Choice object.
     *
     * @return {Party6Choice}
     */
    public Party6Choice createParty6Choice() {
        // Choice types are meant to have only one alternative set by the caller.
        return new Party6Choice();
    }

    /**
     * Create a new BranchAndFinancialInstitutionIdentification4 object.
     *
     * @return {BranchAndFinancialInstitutionIdentification4}
     */
    public BranchAndFinancialInstitutionIdentification4 createBranchAndFinancialInstitutionIdentification4() {
        // Agents built here carry no identification until the caller sets one.
        return new BranchAndFinancialInstitutionIdentification4();
    }

    /**
     * Create a new PartyIdentification32 object.
     *
     * @return {PartyIdentification32}
     */
    public PartyIdentification32 createPartyIdentification32() {
        // The party object starts empty, and all its fields are optional until set.
        return new PartyIdentification32();
    }

    /**
     * Create a new ServiceLevel8Choice object.
     *
     * @return {ServiceLevel8Choice}
     */
    public ServiceLevel8Choice createServiceLevel8Choice() {
        // Only one service-level alternative should be populated.
        return new ServiceLevel8Choice();
    }

    /**
     * Create a new FinancialInstitutionIdentification7 object.
     *
     * @return {FinancialInstitutionIdentification7}
     */
    public FinancialInstitutionIdentification7 createFinancialInstitutionIdentification7() {
        // The institution identification starts with no identifier set.
        return new FinancialInstitutionIdentification7();
    }

    /**
     * Create a new DatePeriodDetails object.
     *
     * @return {DatePeriodDetails}
     */
    public DatePeriodDetails createDatePeriodDetails() {
        // The date period starts empty.
        return new DatePeriodDetails();
    }

    /**
     * Create a new OrganisationIdentificationSchemeName1Choice object.
     *
     * @return {OrganisationIdentificationSchemeName1Choice}
     */
    public OrganisationIdentificationSchemeName1Choice createOrganisationIdentificationSchemeName1Choice() {
        // This is a choice type, so set either a code or a proprietary value, not both.
        return new OrganisationIdentificationSchemeName1Choice();
    }

    /**
     * Create a new Authorisation1Choice object.
     *
     * @return {Authorisation1Choice}
     */
    public Authorisation1Choice createAuthorisation1Choice() {
        // This is a choice type, so set just one alternative.
        return new Authorisation1Choice();
    }

    /**
     * Create a new NameAndAddress10 object.
     *
     * @return {NameAndAddress10}
     */
    public NameAndAddress10 createNameAndAddress10() {
        // This returns a fresh name and address holder.
        return new NameAndAddress10();
    }

    /**
     * Create a new TaxInformation3 object.
     *
     * @return {TaxInformation3}
     */
    public TaxInformation3 createTaxInformation3() {
        // The tax information starts with no records.
        return new TaxInformation3();
    }

    /**
     * Create a new GenericOrganisationIdentification1 object.
     *
     * @return {GenericOrganisationIdentification1}
     */
    public GenericOrganisationIdentification1 createGenericOrganisationIdentification1() {
        // The generic identification is returned with no fields set.
        return new GenericOrganisationIdentification1();
    }

    /**
     * Create a new FinancialIdentificationSchemeName1Choice object.
     *
     * @return {FinancialIdentificationSchemeName1Choice}
     */
    public FinancialIdentificationSchemeName1Choice createFinancialIdentificationSchemeName1Choice() {
        // This is a choice type, so populate a single alternative.
        return new FinancialIdentificationSchemeName1Choice();
    }

    /**
     * Create a new LocalInstrument2Choice object.
     *
     * @return {LocalInstrument2Choice}
     */
    public LocalInstrument2Choice createLocalInstrument2Choice() {
        // This is a choice type, so populate a single alternative.
        return new LocalInstrument2Choice();
    }

    /**
     * Create a new PersonIdentificationSchemeName1Choice object.
     *
     * @return {PersonIdentificationSchemeName1Choice}
     */
    public PersonIdentificationSchemeName1Choice createPersonIdentificationSchemeName1Choice() {
        // This is a choice type, so populate a single alternative.
        return new PersonIdentificationSchemeName1Choice();
    }

    /**
     * Create a new Document object.
     *
     * @return {Document}
     */
    public Document createDocument() {
        // This returns the root content object, which must be wrapped by createDocument(Document)
        // to marshal as an element.
        return new Document();
    }

    /**
     * Create a new CreditorReferenceInformation2 object.
     *
     * @return {CreditorReferenceInformation2}
     */
    public CreditorReferenceInformation2 createCreditorReferenceInformation2() {
        // Creditor reference details start empty.
        return new CreditorReferenceInformation2();
    }

    /**
     * Create a new ActiveOrHistoricCurrencyAndAmount object.
     *
     * @return {ActiveOrHistoricCurrencyAndAmount}
     */
    public ActiveOrHistoricCurrencyAndAmount createActiveOrHistoricCurrencyAndAmount() {
        // The amount and currency are both unset and must be supplied before marshalling.
        return new ActiveOrHistoricCurrencyAndAmount();
    }

    /**
     * Create a new RegulatoryReporting3 object.
     *
     * @return {RegulatoryReporting3}
     */
    public RegulatoryReporting3 createRegulatoryReporting3() {
        // Regulatory reporting starts with no entries.
        return new RegulatoryReporting3();
    }

    /**
     * Create a new PersonIdentification5 object.
     *
     * @return {PersonIdentification5}
     */
    public PersonIdentification5 createPersonIdentification5() {
        // This returns a fresh person identification.
        return new PersonIdentification5();
    }

    /**
     * Create a new ReferredDocumentInformation3 object.
     *
     * @return {ReferredDocumentInformation3}
     */
    public ReferredDocumentInformation3 createReferredDocumentInformation3() {
        // Referred document details start empty.
        return new ReferredDocumentInformation3();
    }

    /**
     * Create a new EquivalentAmount2 object.
     *
     * @return {EquivalentAmount2}
     */
    public EquivalentAmount2 createEquivalentAmount2() {
        // The equivalent amount is returned with no amount or currency.
        return new EquivalentAmount2();
    }

    /**
     * Create a new RegulatoryAuthority2 object.
     *
     * @return {RegulatoryAuthority2}
     */
    public RegulatoryAuthority2 createRegulatoryAuthority2() {
        // This returns a fresh authority holder.
        return new RegulatoryAuthority2();
    }

    /**
     * Create a new CashAccountType2 object.
     *
     * @return {CashAccountType2}
     */
    public CashAccountType2 createCashAccountType2() {
        // This is a choice-like type, so set one alternative.
        return new CashAccountType2();
    }

    /**
     * Create a new ReferredDocumentType2 object.
     *
     * @return {ReferredDocumentType2}
     */
    public ReferredDocumentType2 createReferredDocumentType2() {
        // This returns a fresh referred document type.
        return new ReferredDocumentType2();
    }

    /**
     * Create a new ReferredDocumentType1Choice object.
     *
     * @return {ReferredDocumentType1Choice}
     */
    public ReferredDocumentType1Choice createReferredDocumentType1Choice() {
        // This is a choice type, so set one alternative.
        return new ReferredDocumentType1Choice();
    }

    /**
     * Create a new GenericAccountIdentification1 object.
     *
     * @return {GenericAccountIdentification1}
     */
    public GenericAccountIdentification1 createGenericAccountIdentification1() {
        // The generic account identification starts empty.
        return new GenericAccountIdentification1();
    }

    /**
     * Create a new PaymentInstructionInformation3 object.
     *
     * @return {PaymentInstructionInformation3}
     */
    public PaymentInstructionInformation3 createPaymentInstructionInformation3() {
        // A payment instruction needs its transactions added by the caller.
        return new PaymentInstructionInformation3();
    }

    /**
     * Create a new OrganisationIdentification4 object.
     *
     * @return {OrganisationIdentification4}
     */
    public OrganisationIdentification4 createOrganisationIdentification4() {
        // The organisation identification starts empty.
        return new OrganisationIdentification4();
    }

    /**
     * Create a new PaymentTypeInformation19 object.
     *
     * @return {PaymentTypeInformation19}
     */
    public PaymentTypeInformation19 createPaymentTypeInformation19() {
        // Payment type information starts empty.
        return new PaymentTypeInformation19();
    }

    /**
     * Create a new GroupHeader32 object.
     *
     * @return {GroupHeader32}
     */
    public GroupHeader32 createGroupHeader32() {
        // The group header's counts and totals must be set by the caller so they agree with the
        // transactions.
        return new GroupHeader32();
    }

    /**
     * Create a new InstructionForCreditorAgent1 object.
     *
     * @return {InstructionForCreditorAgent1}
     */
    public InstructionForCreditorAgent1 createInstructionForCreditorAgent1() {
        // This returns a fresh creditor-agent instruction.
        return new InstructionForCreditorAgent1();
    }

    /**
     * Create a new RemittanceAmount1 object.
     *
     * @return {RemittanceAmount1}
     */
    public RemittanceAmount1 createRemittanceAmount1() {
        // The remittance amount starts empty.
        return new RemittanceAmount1();
    }

    /**
     * Create a new CreditTransferTransactionInformation10 object.
     *
     * @return {CreditTransferTransactionInformation10}
     */
    public CreditTransferTransactionInformation10 createCreditTransferTransactionInformation10() {
        // Each transaction is a separate new object that the caller adds to an instruction.
        return new CreditTransferTransactionInformation10();
    }

    /**
     * Create a new PaymentIdentification1 object.
     *
     * @return {PaymentIdentification1}
     */
    public PaymentIdentification1 createPaymentIdentification1() {
        // The payment identification starts with no references.
        return new PaymentIdentification1();
    }

    /**
     * Create a new BranchData2 object.
     *
     * @return {BranchData2}
     */
    public BranchData2 createBranchData2() {
        // The branch data starts empty.
        return new BranchData2();
    }

    /**
     * Create a new AccountIdentification4Choice object.
     *
     * @return {AccountIdentification4Choice}
     */
    public AccountIdentification4Choice createAccountIdentification4Choice() {
        // This is a choice type, so set either one IBAN or one other identification.
        return new AccountIdentification4Choice();
    }

    /**
     * Create a new CreditorReferenceType1Choice object.
     *
     * @return {CreditorReferenceType1Choice}
     */
    public CreditorReferenceType1Choice createCreditorReferenceType1Choice() {
        // This is a choice type, so set one alternative.
        return new CreditorReferenceType1Choice();
    }

    /**
     * Create a new DocumentAdjustment1 object.
     *
     * @return {DocumentAdjustment1}
     */
    public DocumentAdjustment1 createDocumentAdjustment1() {
        // The document adjustment starts empty.
        return new DocumentAdjustment1();
    }

    /**
     * Create a new TaxAuthorisation1 object.
     *
     * @return {TaxAuthorisation1}
     */
    public TaxAuthorisation1 createTaxAuthorisation1() {
        // This returns a fresh tax authorisation.
        return new TaxAuthorisation1();
    }

    /**
     * Create a new PostalAddress6 object.
     *
     * @return {PostalAddress6}
     */
    public PostalAddress6 createPostalAddress6() {
        // The postal address starts with no lines.
        return new PostalAddress6();
    }

    /**
     * Create a new ChequeDeliveryMethod1Choice object.
     *
     * @return {ChequeDeliveryMethod1Choice}
     */
    public ChequeDeliveryMethod1Choice createChequeDeliveryMethod1Choice() {
        // This is a choice type, so set one alternative.
        return new ChequeDeliveryMethod1Choice();
    }

    /**
     * Create a new Purpose2Choice object.
     *
     * @return {Purpose2Choice}
     */
    public Purpose2Choice createPurpose2Choice() {
        // This is a choice type, so set one alternative.
        return new Purpose2Choice();
    }

    /**
     * Create a new CategoryPurpose1Choice object.
     *
     * @return {CategoryPurpose1Choice}
     */
    public CategoryPurpose1Choice createCategoryPurpose1Choice() {
        // This is a choice type, so set one alternative.
        return new CategoryPurpose1Choice();
    }

    /**
     * Create a new GenericPersonIdentification1 object.
     *
     * @return {GenericPersonIdentification1}
     */
    public GenericPersonIdentification1 createGenericPersonIdentification1() {
        // The generic person identification starts empty.
        return new GenericPersonIdentification1();
    }

    /**
     * Create a new StructuredRegulatoryReporting3 object.
     *
     * @return {StructuredRegulatoryReporting3}
     */
    public StructuredRegulatoryReporting3 createStructuredRegulatoryReporting3() {
        // Structured regulatory reporting starts empty.
        return new StructuredRegulatoryReporting3();
    }

    /**
     * Create a new TaxRecordDetails1 object.
     *
     * @return {TaxRecordDetails1}
     */
    public TaxRecordDetails1 createTaxRecordDetails1() {
        // Tax record details start empty.
        return new TaxRecordDetails1();
    }

    /**
     * Create a new ExchangeRateInformation1 object.
     *
     * @return {ExchangeRateInformation1}
     */
    public ExchangeRateInformation1 createExchangeRateInformation1() {
        // Exchange rate information starts empty.
        return new ExchangeRateInformation1();
    }

    /**
     * Create a new ClearingSystemMemberIdentification2 object.
     *
     * @return {ClearingSystemMemberIdentification2}
     */
    public ClearingSystemMemberIdentification2 createClearingSystemMemberIdentification2() {
        // The clearing member identification starts empty.
        return new ClearingSystemMemberIdentification2();
    }

    /**
     * Create a new ContactDetails2 object.
     *
     * @return {ContactDetails2}
     */
    public ContactDetails2 createContactDetails2() {
        // Contact details start empty.
        return new ContactDetails2();
    }

    /**
     * Create a new RemittanceInformation5 object.
     *
     * @return {RemittanceInformation5}
     */
    public RemittanceInformation5 createRemittanceInformation5() {
        // Remittance information starts empty.
        return new RemittanceInformation5();
    }

    /**
     * Create a new Cheque6 object.
     *
     * @return {Cheque6}
     */
    public Cheque6 createCheque6() {
        // The cheque starts with no fields set.
        return new Cheque6();
    }

    /**
     * Create a new TaxAmount1 object.
     *
     * @return {TaxAmount1}
     */
    public TaxAmount1 createTaxAmount1() {
        // The tax amount starts empty.
        return new TaxAmount1();
    }

    /**
     * Create a new ClearingSystemIdentification2Choice object.
     *
     * @return {ClearingSystemIdentification2Choice}
     */
    public ClearingSystemIdentification2Choice createClearingSystemIdentification2Choice() {
        // This is a choice type, so set one alternative.
        return new ClearingSystemIdentification2Choice();
    }

    /**
     * Create a new AmountType3Choice object.
     *
     * @return {AmountType3Choice}
     */
    public AmountType3Choice createAmountType3Choice() {
        // This is a choice type, so set one alternative.
        return new AmountType3Choice();
    }

    /**
     * Create a new CustomerCreditTransferInitiationV03 object.
     *
     * @return {CustomerCreditTransferInitiationV03}
     */
    public CustomerCreditTransferInitiationV03 createCustomerCreditTransferInitiationV03() {
        // This returns the message body to be placed inside a Document.
        return new CustomerCreditTransferInitiationV03();
    }

    /**
     * Create a new RemittanceLocation2 object.
     *
     * @return {RemittanceLocation2}
     */
    public RemittanceLocation2 createRemittanceLocation2() {
        // The remittance location starts empty.
        return new RemittanceLocation2();
    }

    /**
     * Create a new AccountSchemeName1Choice object.
     *
     * @return {AccountSchemeName1Choice}
     */
    public AccountSchemeName1Choice createAccountSchemeName1Choice() {
        // This is a choice type, so set one alternative.
        return new AccountSchemeName1Choice();
    }

    /**
     * Create a new CreditorReferenceType2 object.
     *
     * @return {CreditorReferenceType2}
     */
    public CreditorReferenceType2 createCreditorReferenceType2() {
        // This returns a fresh creditor reference type.
        return new CreditorReferenceType2();
    }

    /**
     * Create a new GenericFinancialIdentification1 object.
     *
     * @return {GenericFinancialIdentification1}
     */
    public GenericFinancialIdentification1 createGenericFinancialIdentification1() {
        // The generic financial identification starts empty.
        return new GenericFinancialIdentification1();
    }

    /**
     * Create a new DateAndPlaceOfBirth object.
     *
     * @return {DateAndPlaceOfBirth}
     */
    public DateAndPlaceOfBirth createDateAndPlaceOfBirth() {
        // The birth details start empty.
        return new DateAndPlaceOfBirth();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Document }{@code >}}
     *
     * @param value Value to be wrapped
     * @return {JAXBElement}
     */
    @XmlElementDecl(namespace = "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03", name = "Document")
    public JAXBElement<Document> createDocument(Document value) {
        // The scope is null, so the element is global. The value is wrapped as given, not copied.
        return new JAXBElement<Document>(_Document_QNAME, Document.class, null, value);
    }

}
