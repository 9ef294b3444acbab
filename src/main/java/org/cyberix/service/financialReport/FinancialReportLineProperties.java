/*
 * Parses one semicolon-separated text entry into the fields of a financial report line and a set
 * of periodicities. All parsing happens in the constructor, which pulls each position through
 * field so that short input yields empty strings instead of an index error. Only article and
 * periodicities are converted; the other fields are kept as raw, untrimmed text.
 */
package org.cyberix.service.financialReport;

import java.util.EnumSet;
import java.util.Set;

/**
 * Properties of one financial report line, read from a billing account's lines_N entry:
 * id;postingKey;GLAccount;codeSgl;customer;article;periodicities, where article is true or false
 * and periodicities is a comma separated list of ePeriodicity names.
 */
public class FinancialReportLineProperties {

    public enum ePeriodicity {
        FIRST_MONTH, DURING_CONTRACT, AFTER_CONTRACT
    }

    private String id;
    private String postingKey;
    private String GLAccount;
    private String codeSgl;
    private String customer;
    private boolean article;
    /**
     * EnumSet keeps the periodicities in declaration order and drops duplicates, so
     * "AFTER_CONTRACT,FIRST_MONTH,FIRST_MONTH" gives [FIRST_MONTH, AFTER_CONTRACT].
     */
    private Set<ePeriodicity> periodicities = EnumSet.noneOf(ePeriodicity.class);

    public FinancialReportLineProperties(String fields) {
        // The -1 limit keeps trailing empty fields: "a;b;;" gives four values, not two. A null
        // argument throws NullPointerException here.
        String[] values = fields.split(";", -1);
        id = field(values, 0);
        postingKey = field(values, 1);
        GLAccount = field(values, 2);
        codeSgl = field(values, 3);
        customer = field(values, 4);
        // Boolean.parseBoolean is true only for "true" in any case. "yes", "1" or a missing field
        // all give false.
        article = Boolean.parseBoolean(field(values, 5).trim());
        // For "...;true;FIRST_MONTH, AFTER_CONTRACT" each piece is trimmed before valueOf, and
        // blank pieces are skipped. An unknown name throws IllegalArgumentException out of the
        // constructor.
        for (String periodicity : field(values, 6).split(",")) {
            if (!periodicity.isBlank()) {
                periodicities.add(ePeriodicity.valueOf(periodicity.trim()));
            }
        }
    }

    /**
     * Returns "" for a position past the end, so an entry with only three fields still builds,
     * with empty customer and no periodicities.
     */
    private static String field(String[] values, int index) {
        return index < values.length ? values[index] : "";
    }

    public String getId() {
        return id;
    }

    public String getPostingKey() {
        return postingKey;
    }

    public String getGLAccount() {
        return GLAccount;
    }

    public String getCodeSgl() {
        return codeSgl;
    }

    public String getCustomer() {
        return customer;
    }

    public boolean isArticle() {
        return article;
    }

    /**
     * Hands out the internal set itself, so a caller's changes alter this object.
     */
    public Set<ePeriodicity> getPeriodicities() {
        return periodicities;
    }

    @Override
    public String toString() {
        return "FinancialReportLineProperties [id=" + id + ", postingKey=" + postingKey + ", GLAccount=" + GLAccount
                + ", codeSgl=" + codeSgl + ", customer=" + customer + ", article=" + article + ", periodicities="
                + periodicities + "]";
    }
}
