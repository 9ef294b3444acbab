// Stand-in for the billing platform's QueryBuilder: only the members this project uses.
package org.cyberix.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QueryBuilder {

    /** A value written as an SQL literal: quoted text, a timestamp literal for a date, a number as is. */
    public static String paramToString(Object param) {
        if (param == null) {
            return "NULL";
        }
        if (param instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) param) + "'";
        }
        if (param instanceof Number || param instanceof Boolean) {
            return param.toString();
        }
        return "'" + param.toString().replace("'", "''") + "'";
    }
}
