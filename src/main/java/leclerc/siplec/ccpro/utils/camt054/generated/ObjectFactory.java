package leclerc.siplec.ccpro.utils.camt054.generated;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the leclerc.siplec.ccpro.utils.camt054.generated package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content can
 * consist of schema derived interfaces and classes representing the binding of
 * schema type definitions, element declarations and model groups.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The namespace must match the one in package-info exactly. Otherwise the root element's
     * qualified name differs from its children's, and parsing fails to bind the root.
     */
    private final static QName _Document_QNAME = new QName("urn:iso:std:iso:20022:tech:xsd:camt.054.001.02", "Document");

    /**
     * Create a new ObjectFactory
     */
    public ObjectFactory() {
    }

    /**
     * Create a new Document.
     * 
     */
    public Document createDocument() {
        // Plain constructor, kept because JAXB looks up a factory method for each type in a class
        // annotated with XmlRegistry. Removing one can stop the type from being bound when the
        // context is built from this package.
        return new Document();
    }

    /**
     * Create a new AccountIdentification4Choice.
     * 
     */
    public AccountIdentification4Choice createAccountIdentification4Choice() {
        // Returns a new empty instance on every call. No instances are cached or shared.
        return new AccountIdentification4Choice();
    }

    /**
     * Create a new AccountInterest2.
     * 
     */
    public AccountInterest2 createAccountInterest2() {
        return new AccountInterest2();
    }

    /**
     * Create a new AccountNotification2.
     * 
     */
    public AccountNotification2 createAccountNotification2() {
        return new AccountNotification2();
    }

    /**
     * Create a new AccountSchemeName1Choice.
     * 
     */
    public AccountSchemeName1Choice createAccountSchemeName1Choice() {
        return new AccountSchemeName1Choice();
    }

    /**
     * Create a new ActiveOrHistoricCurrencyAndAmount.
     * 
     */
    public ActiveOrHistoricCurrencyAndAmount createActiveOrHistoricCurrencyAndAmount() {
        return new ActiveOrHistoricCurrencyAndAmount();
    }

    /**
     * Create a new AlternateSecurityIdentification2.
     * 
     */
    public AlternateSecurityIdentification2 createAlternateSecurityIdentification2() {
        return new AlternateSecurityIdentification2();
    }

    /**
     * Create a new AmountAndCurrencyExchange3.
     * 
     */
    public AmountAndCurrencyExchange3 createAmountAndCurrencyExchange3() {
        return new AmountAndCurrencyExchange3();
    }

    /**
     * Create a new AmountAndCurrencyExchangeDetails3.
     * 
     */
    public AmountAndCurrencyExchangeDetails3 createAmountAndCurrencyExchangeDetails3() {
        return new AmountAndCurrencyExchangeDetails3();
    }

    /**
     * Create a new AmountAndCurrencyExchangeDetails4.
     * 
     */
    public AmountAndCurrencyExchangeDetails4 createAmountAndCurrencyExchangeDetails4() {
        return new AmountAndCurrencyExchangeDetails4();
    }

    /**
     * Create a new AmountRangeBoundary1.
     * 
     */
    public AmountRangeBoundary1 createAmountRangeBoundary1() {
        return new AmountRangeBoundary1();
    }

    /**
     * Create a new BankToCustomerDebitCreditNotificationV02.
     * 
     */
    public BankToCustomerDebitCreditNotificationV02 createBankToCustomerDebitCreditNotificationV02() {
        // Every field of the returned object starts null. Required children must be set before
        // marshalling.
        return new BankToCustomerDebitCreditNotificationV02();
    }

    /**
     * Create a new BankTransactionCodeStructure4.
     * 
     */
    public BankTransactionCodeStructure4 createBankTransactionCodeStructure4() {
        return new BankTransactionCodeStructure4();
    }

    /**
     * Create a new BankTransactionCodeStructure5.
     * 
     */
    public BankTransactionCodeStructure5 createBankTransactionCodeStructure5() {
        return new BankTransactionCodeStructure5();
    }

    /**
     * Create a new BankTransactionCodeStructure6.
     * 
     */
    public BankTransactionCodeStructure6 createBankTransactionCodeStructure6() {
        return new BankTransactionCodeStructure6();
    }

    /**
     * Create a new BatchInformation2.
     * 
     */
    public BatchInformation2 createBatchInformation2() {
        return new BatchInformation2();
    }

    /**
     * Create a new BranchAndFinancialInstitutionIdentification4.
     * 
     */
    public BranchAndFinancialInstitutionIdentification4 createBranchAndFinancialInstitutionIdentification4() {
        return new BranchAndFinancialInstitutionIdentification4();
    }

    /**
     * Create a new BranchData2.
     * 
     */
    public BranchData2 createBranchData2() {
        return new BranchData2();
    }

    /**
     * Create a new CashAccount16.
     * 
     */
    public CashAccount16 createCashAccount16() {
        // The factory methods only construct objects and never populate them. All values come from
        // setters or from unmarshalling.
        return new CashAccount16();
    }

    /**
     * Create a new CashAccount20.
     * 
     */
    public CashAccount20 createCashAccount20() {
        return new CashAccount20();
    }

    /**
     * Create a new CashAccountType2.
     * 
     */
    public CashAccountType2 createCashAccountType2() {
        return new CashAccountType2();
    }

    /**
     * Create a new CashBalanceAvailability2.
     * 
     */
    public CashBalanceAvailability2 createCashBalanceAvailability2() {
        return new CashBalanceAvailability2();
    }

    /**
     * Create a new CashBalanceAvailabilityDate1.
     * 
     */
    public CashBalanceAvailabilityDate1 createCashBalanceAvailabilityDate1() {
        return new CashBalanceAvailabilityDate1();
    }

    /**
     * Create a new ChargeType2Choice.
     * 
     */
    public ChargeType2Choice createChargeType2Choice() {
        return new ChargeType2Choice();
    }

    /**
     * Create a new ChargesInformation6.
     * 
     */
    public ChargesInformation6 createChargesInformation6() {
        return new ChargesInformation6();
    }

    /**
     * Create a new ClearingSystemIdentification2Choice.
     * 
     */
    public ClearingSystemIdentification2Choice createClearingSystemIdentification2Choice() {
        return new ClearingSystemIdentification2Choice();
    }

    /**
     * Create a new ClearingSystemMemberIdentification2.
     * 
     */
    public ClearingSystemMemberIdentification2 createClearingSystemMemberIdentification2() {
        return new ClearingSystemMemberIdentification2();
    }

    /**
     * Create a new ContactDetails2.
     * 
     */
    public ContactDetails2 createContactDetails2() {
        return new ContactDetails2();
    }

    /**
     * Create a new CorporateAction1.
     * 
     */
    public CorporateAction1 createCorporateAction1() {
        // Same empty-instance pattern as the other factory methods. Adding a generated type means
        // adding a matching method here.
        return new CorporateAction1();
    }

    /**
     * Create a new CreditorReferenceInformation2.
     * 
     */
    public CreditorReferenceInformation2 createCreditorReferenceInformation2() {
        return new CreditorReferenceInformation2();
    }

    /**
     * Create a new CreditorReferenceType1Choice.
     * 
     */
    public CreditorReferenceType1Choice createCreditorReferenceType1Choice() {
        return new CreditorReferenceType1Choice();
    }

    /**
     * Create a new CreditorReferenceType2.
     * 
     */
    public CreditorReferenceType2 createCreditorReferenceType2() {
        return new CreditorReferenceType2();
    }

    /**
     * Create a new CurrencyAndAmountRange2.
     * 
     */
    public CurrencyAndAmountRange2 createCurrencyAndAmountRange2() {
        return new CurrencyAndAmountRange2();
    }

    /**
     * Create a new CurrencyExchange5.
     * 
     */
    public CurrencyExchange5 createCurrencyExchange5() {
        return new CurrencyExchange5();
    }

    /**
     * Create a new DateAndDateTimeChoice.
     * 
     */
    public DateAndDateTimeChoice createDateAndDateTimeChoice() {
        return new DateAndDateTimeChoice();
    }

    /**
     * Create a new DateAndPlaceOfBirth.
     * 
     */
    public DateAndPlaceOfBirth createDateAndPlaceOfBirth() {
        return new DateAndPlaceOfBirth();
    }

    /**
     * Create a new DatePeriodDetails.
     * 
     */
    public DatePeriodDetails createDatePeriodDetails() {
        return new DatePeriodDetails();
    }

    /**
     * Create a new DateTimePeriodDetails.
     * 
     */
    public DateTimePeriodDetails createDateTimePeriodDetails() {
        return new DateTimePeriodDetails();
    }

    /**
     * Create a new DocumentAdjustment1.
     * 
     */
    public DocumentAdjustment1 createDocumentAdjustment1() {
        return new DocumentAdjustment1();
    }

    /**
     * Create a new EntryDetails1.
     * 
     */
    public EntryDetails1 createEntryDetails1() {
        return new EntryDetails1();
    }

    /**
     * Create a new EntryTransaction2.
     * 
     */
    public EntryTransaction2 createEntryTransaction2() {
        // Each call yields an independent object, so entries built from it do not alias one
        // another.
        return new EntryTransaction2();
    }

    /**
     * Create a new FinancialIdentificationSchemeName1Choice.
     * 
     */
    public FinancialIdentificationSchemeName1Choice createFinancialIdentificationSchemeName1Choice() {
        return new FinancialIdentificationSchemeName1Choice();
    }

    /**
     * Create a new FinancialInstitutionIdentification7.
     * 
     */
    public FinancialInstitutionIdentification7 createFinancialInstitutionIdentification7() {
        return new FinancialInstitutionIdentification7();
    }

    /**
     * Create a new FinancialInstrumentQuantityChoice.
     * 
     */
    public FinancialInstrumentQuantityChoice createFinancialInstrumentQuantityChoice() {
        return new FinancialInstrumentQuantityChoice();
    }

    /**
     * Create a new FromToAmountRange.
     * 
     */
    public FromToAmountRange createFromToAmountRange() {
        return new FromToAmountRange();
    }

    /**
     * Create a new GenericAccountIdentification1.
     * 
     */
    public GenericAccountIdentification1 createGenericAccountIdentification1() {
        return new GenericAccountIdentification1();
    }

    /**
     * Create a new GenericFinancialIdentification1.
     * 
     */
    public GenericFinancialIdentification1 createGenericFinancialIdentification1() {
        return new GenericFinancialIdentification1();
    }

    /**
     * Create a new GenericIdentification3.
     * 
     */
    public GenericIdentification3 createGenericIdentification3() {
        return new GenericIdentification3();
    }

    /**
     * Create a new GenericOrganisationIdentification1.
     * 
     */
    public GenericOrganisationIdentification1 createGenericOrganisationIdentification1() {
        return new GenericOrganisationIdentification1();
    }

    /**
     * Create a new GenericPersonIdentification1.
     * 
     */
    public GenericPersonIdentification1 createGenericPersonIdentification1() {
        return new GenericPersonIdentification1();
    }

    /**
     * Create a new GroupHeader42.
     * 
     */
    public GroupHeader42 createGroupHeader42() {
        // The group header starts empty. Every field still needs to be set before marshalling.
        return new GroupHeader42();
    }

    /**
     * Create a new ImpliedCurrencyAmountRangeChoice.
     * 
     */
    public ImpliedCurrencyAmountRangeChoice createImpliedCurrencyAmountRangeChoice() {
        return new ImpliedCurrencyAmountRangeChoice();
    }

    /**
     * Create a new InterestType1Choice.
     * 
     */
    public InterestType1Choice createInterestType1Choice() {
        return new InterestType1Choice();
    }

    /**
     * Create a new MessageIdentification2.
     * 
     */
    public MessageIdentification2 createMessageIdentification2() {
        return new MessageIdentification2();
    }

    /**
     * Create a new NameAndAddress10.
     * 
     */
    public NameAndAddress10 createNameAndAddress10() {
        return new NameAndAddress10();
    }

    /**
     * Create a new NumberAndSumOfTransactions1.
     * 
     */
    public NumberAndSumOfTransactions1 createNumberAndSumOfTransactions1() {
        return new NumberAndSumOfTransactions1();
    }

    /**
     * Create a new NumberAndSumOfTransactions2.
     * 
     */
    public NumberAndSumOfTransactions2 createNumberAndSumOfTransactions2() {
        return new NumberAndSumOfTransactions2();
    }

    /**
     * Create a new OrganisationIdentification4.
     * 
     */
    public OrganisationIdentification4 createOrganisationIdentification4() {
        return new OrganisationIdentification4();
    }

    /**
     * Create a new OrganisationIdentificationSchemeName1Choice.
     * 
     */
    public OrganisationIdentificationSchemeName1Choice createOrganisationIdentificationSchemeName1Choice() {
        return new OrganisationIdentificationSchemeName1Choice();
    }

    /**
     * Create a new Pagination.
     * 
     */
    public Pagination createPagination() {
        return new Pagination();
    }

    /**
     * Create a new Party6Choice.
     * 
     */
    public Party6Choice createParty6Choice() {
        return new Party6Choice();
    }

    /**
     * Create a new PartyIdentification32.
     * 
     */
    public PartyIdentification32 createPartyIdentification32() {
        return new PartyIdentification32();
    }

    /**
     * Create a new PersonIdentification5.
     * 
     */
    public PersonIdentification5 createPersonIdentification5() {
        return new PersonIdentification5();
    }

    /**
     * Create a new PersonIdentificationSchemeName1Choice.
     * 
     */
    public PersonIdentificationSchemeName1Choice createPersonIdentificationSchemeName1Choice() {
        return new PersonIdentificationSchemeName1Choice();
    }

    /**
     * Create a new PostalAddress6.
     * 
     */
    public PostalAddress6 createPostalAddress6() {
        return new PostalAddress6();
    }

    /**
     * Create a new ProprietaryAgent2.
     * 
     */
    public ProprietaryAgent2 createProprietaryAgent2() {
        return new ProprietaryAgent2();
    }

    /**
     * Create a new ProprietaryBankTransactionCodeStructure1.
     * 
     */
    public ProprietaryBankTransactionCodeStructure1 createProprietaryBankTransactionCodeStructure1() {
        return new ProprietaryBankTransactionCodeStructure1();
    }

    /**
     * Create a new ProprietaryDate2.
     * 
     */
    public ProprietaryDate2 createProprietaryDate2() {
        return new ProprietaryDate2();
    }

    /**
     * Create a new ProprietaryParty2.
     * 
     */
    public ProprietaryParty2 createProprietaryParty2() {
        return new ProprietaryParty2();
    }

    /**
     * Create a new ProprietaryPrice2.
     * 
     */
    public ProprietaryPrice2 createProprietaryPrice2() {
        return new ProprietaryPrice2();
    }

    /**
     * Create a new ProprietaryQuantity1.
     * 
     */
    public ProprietaryQuantity1 createProprietaryQuantity1() {
        return new ProprietaryQuantity1();
    }

    /**
     * Create a new ProprietaryReference1.
     * 
     */
    public ProprietaryReference1 createProprietaryReference1() {
        return new ProprietaryReference1();
    }

    /**
     * Create a new Purpose2Choice.
     * 
     */
    public Purpose2Choice createPurpose2Choice() {
        return new Purpose2Choice();
    }

    /**
     * Create a new Rate3.
     * 
     */
    public Rate3 createRate3() {
        return new Rate3();
    }

    /**
     * Create a new RateType4Choice.
     * 
     */
    public RateType4Choice createRateType4Choice() {
        return new RateType4Choice();
    }

    /**
     * Create a new ReferredDocumentInformation3.
     * 
     */
    public ReferredDocumentInformation3 createReferredDocumentInformation3() {
        return new ReferredDocumentInformation3();
    }

    /**
     * Create a new ReferredDocumentType1Choice.
     * 
     */
    public ReferredDocumentType1Choice createReferredDocumentType1Choice() {
        return new ReferredDocumentType1Choice();
    }

    /**
     * Create a new ReferredDocumentType2.
     * 
     */
    public ReferredDocumentType2 createReferredDocumentType2() {
        return new ReferredDocumentType2();
    }

    /**
     * Create a new RemittanceAmount1.
     * 
     */
    public RemittanceAmount1 createRemittanceAmount1() {
        return new RemittanceAmount1();
    }

    /**
     * Create a new RemittanceInformation5.
     * 
     */
    public RemittanceInformation5 createRemittanceInformation5() {
        return new RemittanceInformation5();
    }

    /**
     * Create a new RemittanceLocation2.
     * 
     */
    public RemittanceLocation2 createRemittanceLocation2() {
        return new RemittanceLocation2();
    }

    /**
     * Create a new ReportEntry2.
     * 
     */
    public ReportEntry2 createReportEntry2() {
        // Returns an empty report entry. Its lists, if any, are created lazily by the class
        // itself, not here.
        return new ReportEntry2();
    }

    /**
     * Create a new ReportingSource1Choice.
     * 
     */
    public ReportingSource1Choice createReportingSource1Choice() {
        return new ReportingSource1Choice();
    }

    /**
     * Create a new ReturnReason5Choice.
     * 
     */
    public ReturnReason5Choice createReturnReason5Choice() {
        return new ReturnReason5Choice();
    }

    /**
     * Create a new ReturnReasonInformation10.
     * 
     */
    public ReturnReasonInformation10 createReturnReasonInformation10() {
        return new ReturnReasonInformation10();
    }

    /**
     * Create a new SecurityIdentification4Choice.
     * 
     */
    public SecurityIdentification4Choice createSecurityIdentification4Choice() {
        return new SecurityIdentification4Choice();
    }

    /**
     * Create a new StructuredRemittanceInformation7.
     * 
     */
    public StructuredRemittanceInformation7 createStructuredRemittanceInformation7() {
        return new StructuredRemittanceInformation7();
    }

    /**
     * Create a new TaxAmount1.
     * 
     */
    public TaxAmount1 createTaxAmount1() {
        return new TaxAmount1();
    }

    /**
     * Create a new TaxAuthorisation1.
     * 
     */
    public TaxAuthorisation1 createTaxAuthorisation1() {
        return new TaxAuthorisation1();
    }

    /**
     * Create a new TaxCharges2.
     * 
     */
    public TaxCharges2 createTaxCharges2() {
        return new TaxCharges2();
    }

    /**
     * Create a new TaxInformation3.
     * 
     */
    public TaxInformation3 createTaxInformation3() {
        return new TaxInformation3();
    }

    /**
     * Create a new TaxParty1.
     * 
     */
    public TaxParty1 createTaxParty1() {
        return new TaxParty1();
    }

    /**
     * Create a new TaxParty2.
     * 
     */
    public TaxParty2 createTaxParty2() {
        return new TaxParty2();
    }

    /**
     * Create a new TaxPeriod1.
     * 
     */
    public TaxPeriod1 createTaxPeriod1() {
        return new TaxPeriod1();
    }

    /**
     * Create a new TaxRecord1.
     * 
     */
    public TaxRecord1 createTaxRecord1() {
        return new TaxRecord1();
    }

    /**
     * Create a new TaxRecordDetails1.
     * 
     */
    public TaxRecordDetails1 createTaxRecordDetails1() {
        return new TaxRecordDetails1();
    }

    /**
     * Create a new TechnicalInputChannel1Choice.
     * 
     */
    public TechnicalInputChannel1Choice createTechnicalInputChannel1Choice() {
        return new TechnicalInputChannel1Choice();
    }

    /**
     * Create a new TotalTransactions2.
     * 
     */
    public TotalTransactions2 createTotalTransactions2() {
        return new TotalTransactions2();
    }

    /**
     * Create a new TotalsPerBankTransactionCode2.
     * 
     */
    public TotalsPerBankTransactionCode2 createTotalsPerBankTransactionCode2() {
        return new TotalsPerBankTransactionCode2();
    }

    /**
     * Create a new TransactionAgents2.
     * 
     */
    public TransactionAgents2 createTransactionAgents2() {
        return new TransactionAgents2();
    }

    /**
     * Create a new TransactionDates2.
     * 
     */
    public TransactionDates2 createTransactionDates2() {
        return new TransactionDates2();
    }

    /**
     * Create a new TransactionInterest2.
     * 
     */
    public TransactionInterest2 createTransactionInterest2() {
        return new TransactionInterest2();
    }

    /**
     * Create a new TransactionParty2.
     * 
     */
    public TransactionParty2 createTransactionParty2() {
        return new TransactionParty2();
    }

    /**
     * Create a new TransactionPrice2Choice.
     * 
     */
    public TransactionPrice2Choice createTransactionPrice2Choice() {
        return new TransactionPrice2Choice();
    }

    /**
     * Create a new TransactionQuantities1Choice.
     * 
     */
    public TransactionQuantities1Choice createTransactionQuantities1Choice() {
        return new TransactionQuantities1Choice();
    }

    /**
     * Create a new TransactionReferences2.
     * 
     */
    public TransactionReferences2 createTransactionReferences2() {
        // The last plain factory method. The order of these methods has no effect on binding.
        return new TransactionReferences2();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Document }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:iso:std:iso:20022:tech:xsd:camt.054.001.02", name = "Document")
    public JAXBElement<Document> createDocument(Document value) {
        // Wraps a Document as the root element named by _Document_QNAME. Marshal this wrapper
        // rather than a bare Document, because Document has an XmlType but no XmlRootElement. A
        // null scope marks it as a global element. The value is stored as given, and a null value
        // is not rejected here.
        return new JAXBElement<Document>(_Document_QNAME, Document.class, null, value);
    }

}
