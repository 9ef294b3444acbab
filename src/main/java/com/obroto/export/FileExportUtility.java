/*
 * Declares only string constants and a private constructor, so the class cannot be instantiated
 * and its values are always read statically. The constants group into script variable names, JSON
 * field keys, configuration keywords, JSON type labels and a default date pattern.
 */
package com.obroto.export;

public class FileExportUtility {

  public static final String SCRIPT_VARIABLE_CONFIG_JSON_DATA = "configJsonData";
  public static final String SCRIPT_VARIABLE_RESULT = "result";
  public static final String SCRIPT_VARIABLE_DATASET = "dataset";
  public static final String SCRIPT_VARIABLE_DATAFILTER = "datafilter";
  public static final String SCRIPT_VARIABLE_EXTERNAL_PARAMETERS = "externalParameters";

  /**
   * Key spellings are mixed: every key is lower case except that JSON_FIELD_INPUT maps to the
   * plural "inputs".
   */
  public static final String JSON_FIELD_TYPE = "type";
  public static final String JSON_FIELD_DATA = "data";
  public static final String JSON_FIELD_FIELDS = "fields";
  public static final String JSON_FIELD_ITEMS = "items";
  public static final String JSON_FIELD_PARAMETERS = "parameters";
  public static final String JSON_FIELD_INPUT = "inputs";

  public static final String CONFIG_CURRENT_DATE = "CURRENT_DATE";
  public static final String CONFIG_SQL = "SQL";
  public static final String CONFIG_SCRIPT = "SCRIPT";

  /**
   * Several labels name related kinds under different spellings (string and varchar; number, int,
   * integer and decimal; date and datetime), so each spelling exists as its own constant to
   * compare against.
   */
  public static final String JSON_TYPE_STRING = "string";
  public static final String JSON_TYPE_VARCHAR = "varchar";
  public static final String JSON_TYPE_NUMBER = "number";
  public static final String JSON_TYPE_INT = "int";
  public static final String JSON_TYPE_INTEGER = "integer";
  public static final String JSON_TYPE_DECIMAL = "decimal";
  public static final String JSON_TYPE_BOOLEAN = "boolean";
  public static final String JSON_TYPE_ARRAY = "array";
  public static final String JSON_TYPE_OBJECT = "object";
  public static final String JSON_TYPE_DATE = "date";
  public static final String JSON_TYPE_DATETIME = "datetime";

  /**
   * SimpleDateFormat-style pattern: four-digit year, month (capital MM, not minutes) and day,
   * separated by hyphens.
   */
  public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

  private FileExportUtility() {
  }

}
