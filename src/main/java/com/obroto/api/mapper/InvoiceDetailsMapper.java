/*
 * Turns raw query result rows into an invoice details response. Each invoice row becomes an
 * invoice DTO, the separately set line rows are attached to it by matching invoice number, and
 * totals metadata is recomputed afterwards. Column values are read through inherited typed getters
 * keyed by result enums. The subscribed power column holds JSON entries with validity ranges, and
 * the entry whose range holds the invoice date (read as Paris local time) is rendered as text such
 * as "36kVA", prefixed with a class label for segments other than C5. Call setInvoiceLines before
 * mapping, because line attachment reads that shared field.
 */
package com.obroto.api.mapper;

import com.obroto.api.dto.SubscribedPowerClassDto;
import com.obroto.api.dto.SubscribedPowerDto;
import com.obroto.api.dto.response.GetInvoiceDetailsMetadataResponseDto;
import com.obroto.api.dto.response.GetInvoiceDetailsResponseDto;
import com.obroto.api.dto.response.InvoiceDetailsResponseDto;
import com.obroto.api.dto.response.InvoiceLineResponseDto;
import com.obroto.api.enums.InvoiceDetailsLinesResultEnum;
import com.obroto.api.enums.InvoiceDetailsResultEnum;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class InvoiceDetailsMapper extends GenericResultListMapper<GetInvoiceDetailsResponseDto> {
  private static final String POWER_UNIT = "kVA";
  private static final String SUBSCRIBED_SEPARATOR = ":";
  private static final String C5_SEGMENT = "C5";
  /**
   * Invoice dates arrive as local date-times, and this zone supplies the offset needed to compare
   * them with the offset-bearing range bounds in the JSON.
   */
  private static final ZoneId ZONE_PARIS = ZoneId.of("Europe/Paris");
  /**
   * Positions within one block after splitting on the "--" separator: the class list comes first
   * and the power value list second.
   */
  private static final int PS_CLASS_X = 0;
  private static final int POD_PS_X = 1;
  private static final int PS_COLUMN_NUMBER = 2;


  /**
   * Line rows for every invoice of the current call. It starts empty, so invoices mapped without
   * calling setInvoiceLines get no lines, and it is kept across calls until replaced.
   */
  private List<Object[]> invoiceLines = new ArrayList<>();

  @Override
  public GetInvoiceDetailsResponseDto mapResultToResponseDto(List<Object[]> invoices,
      GetInvoiceDetailsResponseDto getInvoiceDetailsResponseToUpdate) {
    // When an existing response is passed in, new invoices are appended to it, and the metadata is
    // rebuilt over all of its invoices.
    final GetInvoiceDetailsResponseDto getInvoiceDetailsResponseDto =
        getInvoiceDetailsResponseToUpdate != null
            ? getInvoiceDetailsResponseToUpdate
            : new GetInvoiceDetailsResponseDto();
    invoices.forEach(invoice -> getInvoiceDetailsResponseDto.getInvoices()
        .add(mapInvoiceDetailsToResponseDto(invoice)));
    mapMetadataToResponseDto(invoices, getInvoiceDetailsResponseDto);
    return getInvoiceDetailsResponseDto;
  }


  public List<Object[]> getInvoiceLines() {
    return invoiceLines;
  }

  /**
   * Replaces the shared line rows; the list is stored by reference.
   */
  public void setInvoiceLines(List<Object[]> invoiceLines) {
    this.invoiceLines = invoiceLines;
  }

  /**
   * Copies each column through the inherited getters. Invoice totals come back as doubles, while
   * consumption quantity is parsed from a string column.
   */
  private InvoiceDetailsResponseDto mapInvoiceDetailsToResponseDto(Object[] invoice) {
    final InvoiceDetailsResponseDto invoiceDetailsResponseDto = new InvoiceDetailsResponseDto();
    invoiceDetailsResponseDto
        .setLegalName(getStringValue(invoice, InvoiceDetailsResultEnum.LEGAL_NAME));
    invoiceDetailsResponseDto
        .setBilledCompany(getStringValue(invoice, InvoiceDetailsResultEnum.BILLED_COMPANY));
    invoiceDetailsResponseDto.setSiren(getStringValue(invoice, InvoiceDetailsResultEnum.SIREN));
    invoiceDetailsResponseDto.setSiret(getStringValue(invoice, InvoiceDetailsResultEnum.SIRET));
    invoiceDetailsResponseDto
        .setCustomerTVAValue(getStringValue(invoice, InvoiceDetailsResultEnum.CUSTOMER_TVA));
    invoiceDetailsResponseDto
        .setCustomerNumber(getStringValue(invoice, InvoiceDetailsResultEnum.CUSTOMER_NUMBER));
    invoiceDetailsResponseDto
        .setContractNumber(getStringValue(invoice, InvoiceDetailsResultEnum.CONTRACT_NUMBER));
    invoiceDetailsResponseDto
        .setInvoiceNumber(getStringValue(invoice, InvoiceDetailsResultEnum.INVOICE_NUMBER));
    invoiceDetailsResponseDto
        .setInvoiceDate(getLocalDateTimeValue(invoice, InvoiceDetailsResultEnum.INVOICE_DATE));
    invoiceDetailsResponseDto
        .setDueDate(getLocalDateTimeValue(invoice, InvoiceDetailsResultEnum.DUE_DATE));
    invoiceDetailsResponseDto
        .setDeliveryPoint(getStringValue(invoice, InvoiceDetailsResultEnum.DELIVERY_POINT));
    invoiceDetailsResponseDto
        .setBillingCompany(getStringValue(invoice, InvoiceDetailsResultEnum.BILLING_COMPANY));
    invoiceDetailsResponseDto.setFta(getStringValue(invoice, InvoiceDetailsResultEnum.FTA));
    invoiceDetailsResponseDto
        .setSegment(getStringValue(invoice, InvoiceDetailsResultEnum.SEGMENT));
    invoiceDetailsResponseDto
        .setOrderNumber(getStringValue(invoice, InvoiceDetailsResultEnum.ORDER_NUMBER));
    invoiceDetailsResponseDto.setCustomerAccountNumber(
        getStringValue(invoice, InvoiceDetailsResultEnum.CUSTOMER_ACCOUNT_NUMBER));
    invoiceDetailsResponseDto.setBillingAccountNumber(
        getStringValue(invoice, InvoiceDetailsResultEnum.BILLING_ACCOUNT_NUMBER));
    invoiceDetailsResponseDto
        .setUserAccountNumber(
            getStringValue(invoice, InvoiceDetailsResultEnum.USER_ACCOUNT_NUMBER));
    invoiceDetailsResponseDto.setStatus(getStringValue(invoice, InvoiceDetailsResultEnum.STATUS));
    invoiceDetailsResponseDto
        .setPaymentMethod(getStringValue(invoice, InvoiceDetailsResultEnum.PAYMENT_METHOD));
    invoiceDetailsResponseDto.setTotalAmountExcludeTax(
        getDoubleValue(invoice, InvoiceDetailsResultEnum.TOTAL_AMOUNT_EXCL_TAX));
    invoiceDetailsResponseDto
        .setTvaAmount(getDoubleValue(invoice, InvoiceDetailsResultEnum.TVA_AMOUNT));
    invoiceDetailsResponseDto.setTotalAmountIncludeTax(
        getDoubleValue(invoice, InvoiceDetailsResultEnum.TOTAL_AMOUNT_INCL_TAX));
    invoiceDetailsResponseDto.setConsumptionQuantity(
        getDoubleValueFromString(invoice, InvoiceDetailsResultEnum.CONSUMPTION_QUANTITY));
    invoiceDetailsResponseDto
        .setConsumptionUnity(
            getStringValue(invoice, InvoiceDetailsResultEnum.CONSUMPTION_UNIT));
    // Segment and invoice date must already be set on the DTO, because the subscribed power lookup
    // reads them back from it. A null column leaves subscribed power unset, and a JSON parse
    // failure sets it to null.
    final String subscribedPowerJson =
        getStringValue(invoice, InvoiceDetailsResultEnum.SUBSCRIBED_POWER);
    if (subscribedPowerJson != null) {
      invoiceDetailsResponseDto.setSubscribedPower(
          mapSubscribedPower(invoiceDetailsResponseDto.getSegment(),
              invoiceDetailsResponseDto.getInvoiceDateLocalDateTime(), subscribedPowerJson));
    }
    // Scans every line row and keeps those whose invoice number equals this invoice's, so N
    // invoices and M lines cost N×M comparisons. Lines whose number matches no invoice end up
    // nowhere.
    invoiceDetailsResponseDto.getInvoiceLines().addAll(invoiceLines.stream().filter(
            invoiceLine -> invoiceDetailsResponseDto.getInvoiceNumber()
                .equals(getStringValue(invoiceLine, InvoiceDetailsLinesResultEnum.INVOICE_NUMBER)))
        .map(this::mapInvoiceLine).collect(Collectors.toList()));

    return invoiceDetailsResponseDto;
  }

  private String mapSubscribedPower(String segment, LocalDateTime invoiceDate,
      String subscribedPower) {
    // Paris daylight saving decides the offset, for example +01:00 for a winter invoice time and
    // +02:00 for a summer one.
    OffsetDateTime invoiceOffset = invoiceDate.atZone(ZONE_PARIS).toOffsetDateTime();
    ObjectMapper mapper = configureMapper();
    try {
      // The segment comparison ignores case, so "c5" also takes the single-list path, and a null
      // segment takes the block path.
      if (segment != null && segment.equalsIgnoreCase(C5_SEGMENT)) {
        return mapC5SubscribedPower(invoiceOffset, subscribedPower, mapper);
      } else {
        return mapOtherThanC5SubscribedPower(invoiceOffset, subscribedPower, mapper);
      }
    } catch (JsonProcessingException e) {
      // Malformed JSON yields no subscribed power rather than failing the whole invoice.
      return null;
    }
  }

  /**
   * Builds a fresh mapper on each call, with the custom deserializer registered so that range
   * bounds in the JSON are read as offset date-times.
   */
  private ObjectMapper configureMapper() {
    SimpleModule module = new SimpleModule();
    module.addDeserializer(OffsetDateTime.class, new OffsetDateTimeDeserializer());
    ObjectMapper mapper = new ObjectMapper();
    mapper.registerModule(module);
    return mapper;
  }

  // Blocks are separated by "---"; each block holds a class JSON list and a value JSON list
  // separated by "--".
  private String mapOtherThanC5SubscribedPower(OffsetDateTime invoiceOffset,
      String subscribedPower,
      ObjectMapper mapper) throws JsonProcessingException {
    List<String> subscribedPowerList = new ArrayList<>();

    // Separators only match with "\n" line endings, so text using other line endings stays a
    // single block.
    for (String subscribedPowerClass : List.of(subscribedPower.split("\n---\n"))) {
      List<String> subscribedPowerValues = List.of(subscribedPowerClass.split("\n--\n"));

      // Class comes first, then value: a class match "B:" and a value match "36kVA" merge to
      // "B:36kVA". If only one list matches, only that half appears, and if neither matches the
      // block is skipped.
      String subscribedPowerValue =
          mergeAlternating(getTempSubscribedPowerClasses(invoiceOffset, mapper,
              subscribedPowerValues),
              getTempSubscribedPowerValues(invoiceOffset, mapper, subscribedPowerValues));
      if (subscribedPowerValue != null) {
        subscribedPowerList.add(subscribedPowerValue);
      }
    }
    // Matched blocks are joined with single spaces, e.g. "B:36kVA C:12kVA", and no match in any
    // block gives null.
    return subscribedPowerList.isEmpty() ? null : String.join(" ", subscribedPowerList);
  }

  /**
   * Returns at most one element: the first value entry, in JSON order, whose range covers the
   * invoice time, formatted as its long value plus the unit.
   */
  private List<String> getTempSubscribedPowerValues(OffsetDateTime invoiceOffset,
      ObjectMapper mapper,
      List<String> subscribedPowerValues) throws JsonProcessingException {
    List<String> tempSubscribedPowerListValues = new ArrayList<>();
    List<SubscribedPowerDto> subscribedPowerDto =
        mapper.readValue(subscribedPowerValues.get(POD_PS_X),
            new TypeReference<>() {});
    Optional<String> subscribedPowerDtoOptional =
        subscribedPowerDto.stream()
            .filter(dto -> isDateInRange(invoiceOffset, dto.getFrom(), dto.getTo()))
            .findFirst().map(dto -> dto.getLongValue() + POWER_UNIT);
    subscribedPowerDtoOptional.ifPresent(tempSubscribedPowerListValues::add);
    return tempSubscribedPowerListValues;
  }

  /**
   * Uses the same selection as the value lookup but on the class list, and appends the separator
   * so the label reads as a prefix.
   */
  private List<String> getTempSubscribedPowerClasses(OffsetDateTime invoiceOffset,
      ObjectMapper mapper, List<String> subscribedPowerValues) throws JsonProcessingException {
    List<String> tempSubscribedPowerListClasses = new ArrayList<>();
    List<SubscribedPowerClassDto> subscribedPowerClassDto =
        mapper.readValue(subscribedPowerValues.get(PS_CLASS_X),
            new TypeReference<>() {});
    Optional<String> subscribedPowerClassDtoOptional = subscribedPowerClassDto.stream()
        .filter(dto -> isDateInRange(invoiceOffset, dto.getFrom(), dto.getTo()))
        .findFirst().map(dto -> dto.getString() + SUBSCRIBED_SEPARATOR);
    subscribedPowerClassDtoOptional.ifPresent(tempSubscribedPowerListClasses::add);
    return tempSubscribedPowerListClasses;
  }

  /**
   * Interleaves by index and then appends the tail of the longer list, so [a1, a2] and [b1] give
   * "a1b1a2". Returns null when nothing was appended, which covers two empty lists or lists
   * holding only empty strings.
   */
  public String mergeAlternating(List<String> listA, List<String> listB) {
    StringBuilder mergedString = new StringBuilder();

    int totalIterations = Math.max(listA.size(), listB.size());

    for (int index = 0; index < totalIterations; index++) {
      if (index < listA.size()) {
        mergedString.append(listA.get(index));
      }
      if (index < listB.size()) {
        mergedString.append(listB.get(index));
      }
    }
    return mergedString.length() > 0 ? mergedString.toString() : null;
  }

  private String mapC5SubscribedPower(OffsetDateTime invoiceOffset, String subscribedPower,
      ObjectMapper mapper)
      throws JsonProcessingException {
    // For C5 the whole column is one JSON list of power entries without class labels, and the
    // first entry in range wins.
    List<SubscribedPowerDto> powerList =
        mapper.readValue(subscribedPower, new TypeReference<>() {
        });
    return powerList.stream()
        .filter(dto -> isDateInRange(invoiceOffset, dto.getFrom(), dto.getTo()))
        .findFirst().map(dto -> dto.getLongValue() + POWER_UNIT).orElse(null);
  }

  /**
   * Both bounds are inclusive, and an entry with a missing bound never matches.
   */
  private boolean isDateInRange(OffsetDateTime target, OffsetDateTime from, OffsetDateTime to) {
    return from != null && to != null && !target.isBefore(from) && !target.isAfter(to);
  }


  /**
   * Indexes are parsed from string columns into longs. Quantities, prices, amounts and rates use
   * BigDecimal, unlike the invoice-level totals, which are doubles.
   */
  private InvoiceLineResponseDto mapInvoiceLine(Object[] invoiceLine) {
    final InvoiceLineResponseDto invoiceLineResponseDto = new InvoiceLineResponseDto();
    invoiceLineResponseDto
        .setQuantityUnit(getStringValue(invoiceLine, InvoiceDetailsLinesResultEnum.QUANTITY_UNIT));
    invoiceLineResponseDto
        .setCharge(getStringValue(invoiceLine, InvoiceDetailsLinesResultEnum.CHARGE_LABEL));
    invoiceLineResponseDto
        .setStartDate(getLocalDateTimeValue(invoiceLine, InvoiceDetailsLinesResultEnum.START_DATE));
    invoiceLineResponseDto
        .setEndDate(getLocalDateTimeValue(invoiceLine, InvoiceDetailsLinesResultEnum.END_DATE));
    invoiceLineResponseDto.setDial(getStringValue(invoiceLine, InvoiceDetailsLinesResultEnum.DIAL));
    invoiceLineResponseDto.setStartIndex(
        getLongValueFromString(invoiceLine, InvoiceDetailsLinesResultEnum.START_INDEX));
    invoiceLineResponseDto
        .setEndIndex(getLongValueFromString(invoiceLine, InvoiceDetailsLinesResultEnum.END_INDEX));
    invoiceLineResponseDto.setQuantity(getBigDecimal(invoiceLine, InvoiceDetailsLinesResultEnum.QUANTITY));
    invoiceLineResponseDto.setUnitPriceExcludeTax(
        getBigDecimal(invoiceLine, InvoiceDetailsLinesResultEnum.UNIT_PRICE));
    invoiceLineResponseDto
        .setPriceUnit(getStringValue(invoiceLine, InvoiceDetailsLinesResultEnum.PRICE_UNIT));
    invoiceLineResponseDto.setAmountExcludeTax(
        getBigDecimal(invoiceLine, InvoiceDetailsLinesResultEnum.TOTAL_BEFORE_TAX));
    invoiceLineResponseDto.setTvaRate(getBigDecimal(invoiceLine, InvoiceDetailsLinesResultEnum.TVA_RATE));
    return invoiceLineResponseDto;
  }

  /**
   * Invoices with a null amount are left out of that amount's sum but still counted in the invoice
   * total. Every sum starts at 0, so an empty response gives zeros.
   */
  private void mapMetadataToResponseDto(List<Object[]> invoices,
      GetInvoiceDetailsResponseDto getInvoiceDetailsResponseDto) {
    final GetInvoiceDetailsMetadataResponseDto getInvoiceDetailsMetadataResponseDto =
        new GetInvoiceDetailsMetadataResponseDto();
    getInvoiceDetailsMetadataResponseDto.setTotalInvoices(
        getInvoiceDetailsResponseDto.getInvoices().size());
    getInvoiceDetailsMetadataResponseDto
        .setTotalLines(getInvoiceDetailsResponseDto.getInvoices().stream()
            .mapToInt(invoice -> invoice.getInvoiceLines().size()).sum());
    getInvoiceDetailsMetadataResponseDto
        .setTotalAmountExcludeTax(getInvoiceDetailsResponseDto.getInvoices().stream()
            .filter(invoice -> invoice.getTotalAmountExcludeTax() != null)
            .mapToDouble(InvoiceDetailsResponseDto::getTotalAmountExcludeTax).sum());
    getInvoiceDetailsMetadataResponseDto
        .setTotalAmountIncludeTax(getInvoiceDetailsResponseDto.getInvoices().stream()
            .filter(invoice -> invoice.getTotalAmountIncludeTax() != null)
            .mapToDouble(InvoiceDetailsResponseDto::getTotalAmountIncludeTax).sum());
    getInvoiceDetailsResponseDto.setMetadata(getInvoiceDetailsMetadataResponseDto);
  }
}
