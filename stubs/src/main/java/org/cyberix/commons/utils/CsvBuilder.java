// Stand-in for the billing platform's CsvBuilder utility: only the members this project uses.
package org.cyberix.commons.utils;

/**
 * Builds CSV text line by line; values are quoted when they hold the separator, a quote or a line break.
 */
public class CsvBuilder {

    private final String separator;
    private final StringBuilder sb = new StringBuilder();
    private boolean firstValueOfLine = true;

    public CsvBuilder() {
        this(";");
    }

    public CsvBuilder(String separator) {
        this.separator = separator;
    }

    public CsvBuilder appendValue(String value) {
        if (!firstValueOfLine) {
            sb.append(separator);
        }
        if (value != null) {
            boolean quote = value.contains(separator) || value.contains("\"") || value.contains("\n") || value.contains("\r");
            sb.append(quote ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
        }
        firstValueOfLine = false;
        return this;
    }

    public CsvBuilder appendValues(String[] values) {
        for (String value : values) {
            appendValue(value);
        }
        return this;
    }

    public CsvBuilder startNewLine() {
        sb.append("\n");
        firstValueOfLine = true;
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
