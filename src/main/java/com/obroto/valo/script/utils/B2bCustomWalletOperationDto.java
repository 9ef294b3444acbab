/*
 * Holds one row of a query result, read by position from an Object array, describing a wallet
 * operation. The row carries the operation's code, a time class string, the id and dates of a
 * processing operation, and its own start and end dates. Predicates test the code and time class
 * against fixed string constants, and the matchers compare this row's dates with another row's. A
 * mutable checked flag is kept alongside the row, and ordering goes by start date.
 */
package com.obroto.valo.script.utils;

import java.math.BigInteger;
import java.util.Date;

/**
 * Ordered by startDate only, so two rows with the same start compare as equal even when their end
 * dates differ.
 */
public class B2bCustomWalletOperationDto implements Comparable<B2bCustomWalletOperationDto> {

    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    Long id;
    String code;
    String classeTemporelle;
    String operationDeTraitementId;
    Date operationDeTraitementStartDate;
    Date operationDeTraitementEndDate;

    Date startDate;
    Date endDate;

    /**
     * Never set by the constructor: it starts false and changes only through setChecked.
     */
    boolean checked;

    /**
     * Columns are read by fixed position: 0 id, 1 code, 2 time class, 3 processing operation id, 4
     * and 5 its start and end, 6 and 7 this row's start and end. A null array or a null column
     * leaves the field null. An array shorter than eight entries throws
     * ArrayIndexOutOfBoundsException, and a column of another type throws ClassCastException.
     */
    public B2bCustomWalletOperationDto(Object[] resultSetLine) {
        if (resultSetLine != null) {

            Object idObject = resultSetLine[0];
            if (idObject != null) {
                // Column 0 must be a BigInteger; longValue keeps only the low 64 bits, so an id
                // above Long.MAX_VALUE would come out changed.
                this.id = ((BigInteger) idObject).longValue();
            }

            Object codeObject = resultSetLine[1];
            if (codeObject != null) {
                this.code = (String) codeObject;
            }

            Object classeTemporelleObject = resultSetLine[2];
            if (classeTemporelleObject != null) {
                this.classeTemporelle = (String) classeTemporelleObject;
            }

            Object operationDeTraitementIdObject = resultSetLine[3];
            if (operationDeTraitementIdObject != null) {
                this.operationDeTraitementId = (String) operationDeTraitementIdObject;
            }

            Object operationDeTraitementStartDateObject = resultSetLine[4];
            if (operationDeTraitementStartDateObject != null) {
                this.operationDeTraitementStartDate = (Date) operationDeTraitementStartDateObject;
            }

            Object operationDeTraitementEndDateObject = resultSetLine[5];
            if (operationDeTraitementEndDateObject != null) {
                this.operationDeTraitementEndDate = (Date) operationDeTraitementEndDateObject;
            }

            Object startDateObject = resultSetLine[6];
            if (startDateObject != null) {
                this.startDate = (Date) startDateObject;
            }

            Object endDateObject = resultSetLine[7];
            if (endDateObject != null) {
                this.endDate = (Date) endDateObject;
            }
        }
    }

    public boolean matchConsoEnergie() {
        // The constant is the receiver of equals, so a null code gives false instead of throwing.
        return "CH_AQ_USG_CONSO_ENERGIE".equals(code) || "CH_AQ_USG_CONSO_PRO_ENERGIE".equals(code);
    }

    public boolean matchConsoTurpe() {
        return "CH_AQ_USG_CONSO_TURPE".equals(code) || "CH_AQ_USG_CONSO_PRO_TURPE".equals(code);
    }

    /*
     * checks
     */

    public boolean matchFBase() {
        // Exact, case-sensitive match: "f_base" gives false, and a null time class makes every
        // predicate here false.
        return "F_BASE".equals(classeTemporelle);
    }

    public boolean matchDBase() {
        return "D_BASE".equals(classeTemporelle);
    }

    public boolean matchFHp() {
        return "F_HP".equals(classeTemporelle);
    }

    public boolean matchFHc() {
        return "F_HC".equals(classeTemporelle);
    }

    public boolean matchFHpOrFHc() {
        // True when the time class is either of the two values, for example "F_HC".
        return matchFHp() || matchFHc();
    }

    public boolean matchDhp() {
        return "D_HP".equals(classeTemporelle);
    }

    public boolean matchDhc() {
        return "D_HC".equals(classeTemporelle);
    }

    public boolean matchDhpOrDhc() {
        return matchDhp() || matchDhc();
    }

    public boolean matchDHpb() {
        return "D_HPB".equals(classeTemporelle);
    }

    public boolean matchDHcb() {
        return "D_HCB".equals(classeTemporelle);
    }

    public boolean matchDHpbOrDHcb() {
        return matchDHpb() || matchDHcb();
    }

    public boolean matchFHph() {
        return "F_HPH".equals(classeTemporelle);
    }

    public boolean matchFHch() {
        return "F_HCH".equals(classeTemporelle);
    }

    public boolean matchFHphOrFHch() {
        return matchFHph() || matchFHch();
    }

    public boolean matchDHph() {
        return "D_HPH".equals(classeTemporelle);
    }

    public boolean matchDHch() {
        return "D_HCH".equals(classeTemporelle);
    }

    public boolean matchDHphOrDHch() {
        return matchDHph() || matchDHch();
    }

    public boolean matchFHce() {
        return "F_HCE".equals(classeTemporelle);
    }

    public boolean matchFHpe() {
        return "F_HPE".equals(classeTemporelle);
    }

    public boolean matchFHceOrFHpe() {
        return matchFHce() || matchFHpe();
    }

    public boolean matchDHce() {
        return "D_HCE".equals(classeTemporelle);
    }

    public boolean matchDHpe() {
        return "D_HPE".equals(classeTemporelle);
    }

    public boolean matchDHceOrDHpe() {
        return matchDHce() || matchDHpe();
    }

    public boolean matchFPointe() {
        // This constant is mixed case, so "F_POINTE" would not match.
        return "F_Pointe".equals(classeTemporelle);
    }

    public boolean matchDPointe() {
        return "D_Pointe".equals(classeTemporelle);
    }

    public boolean matchDhpb() {
        // Tests the same "D_HPB" value as matchDHpb, so both always return the same result.
        return "D_HPB".equals(classeTemporelle);
    }

    /*
     * Matchers
     */
    public boolean matchPeriod(B2bCustomWalletOperationDto first) {
        // A null argument gives false through the short-circuit, but this row's startDate and
        // endDate must be non-null or compareTo throws. Date equality is to the millisecond, for
        // example 00:00:00.000 against 00:00:00.001 gives false.
        return first != null && this.startDate.compareTo(first.getStartDate()) == 0 && this.endDate.compareTo(first.getEndDate()) == 0;
    }

    public boolean matchStartDate(B2bCustomWalletOperationDto first) {
        // Compares only start dates, so rows with different ends still match.
        return first != null && this.startDate.compareTo(first.getStartDate()) == 0;
    }

    public boolean matchEndDate(B2bCustomWalletOperationDto first) {
        // Compares only end dates; a null endDate on either side throws NullPointerException.
        return first != null && this.endDate.compareTo(first.getEndDate()) == 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getClasseTemporelle() {
        return classeTemporelle;
    }

    public void setClasseTemporelle(String classeTemporelle) {
        this.classeTemporelle = classeTemporelle;
    }

    public String getOperationDeTraitementId() {
        return operationDeTraitementId;
    }

    public void setOperationDeTraitementId(String operationDeTraitementId) {
        this.operationDeTraitementId = operationDeTraitementId;
    }

    public Date getOperationDeTraitementStartDate() {
        return operationDeTraitementStartDate;
    }

    public void setOperationDeTraitementStartDate(Date operationDeTraitementStartDate) {
        this.operationDeTraitementStartDate = operationDeTraitementStartDate;
    }

    public Date getOperationDeTraitementEndDate() {
        return operationDeTraitementEndDate;
    }

    public void setOperationDeTraitementEndDate(Date operationDeTraitementEndDate) {
        this.operationDeTraitementEndDate = operationDeTraitementEndDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; checked is included even though the constructor never sets
        // it.
        return "id=" + id + " code=" + code + " classeTemporelle=" + classeTemporelle + " operationDeTraitementId=" + operationDeTraitementId + " operationDeTraitementStartDate=" + operationDeTraitementStartDate + " operationDeTraitementEndDate=" + operationDeTraitementEndDate + " startDate=" + startDate + " endDate=" + endDate + " checked=" + checked;
    }

    @Override
    public int compareTo(B2bCustomWalletOperationDto o) {
        // A null startDate on either row throws NullPointerException, so sorting a list needs
        // every start date filled.
        return this.startDate.compareTo(o.startDate);
    }

}
