/*
 * Static helpers for contract scripts: date arithmetic and formatting, custom-field value
 * replacement on order items, safer XML parsing, and string format checks. createOrUpdateCfValue
 * is the one method with side effects: it closes the latest stored value of a custom field, adds a
 * new one and saves the order item through the shared orderItemService. getEndDatePeriode supplies
 * the open end of every period it creates. The XML loaders all pass their factory through
 * disableExternalEntities before building a parser. The validators share one pattern: null or
 * malformed input is caught and reported as false instead of thrown.
 */
package com.oc.contrat.script.utils;

import com.oc.valo.script.utils.OcValoScriptHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.exception.MissingParameterException;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.order.OrderItem;
import org.cyberix.service.order.OrderItemService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * @description:definir les methode globale du contrat
 *
 */
public abstract class OcContratScriptHelper {
	private static Logger log = LoggerFactory.getLogger(OcValoScriptHelper.class);
	
	/**
	 * Looked up once, when the class loads, by its simple name through EjbUtils, then shared by
	 * every call to createOrUpdateCfValue.
	 */
	private static OrderItemService orderItemService = (OrderItemService) EjbUtils
            .getServiceInterface(OrderItemService.class.getSimpleName());
	
	/**
	 * @description: ajouter nouvelle valeur pour un custom field ou bien modifier
	 * @param entity
	 * @param codeCfValue
	 * @param newCfValue
	 * @param currentDate
	 */
	public static void createOrUpdateCfValue(OrderItem entity, String codeCfValue, Object newCfValue, Date currentDate) {
    	// Holds all stored values for this code; a null result means the field has never been set
    	// on this entity.
    	List<CustomFieldValue> customFieldValues = entity.getCfValuesNullSafe().getValuesByCode().get(codeCfValue);
		
		if(customFieldValues == null) {
			customFieldValues = Collections.emptyList();
		}

		
		// Only the non-empty value with the greatest period is closed; older or empty values keep
		// their periods unchanged.
		customFieldValues.stream()
		.filter(customFieldValue -> !customFieldValue.isValueEmpty())
		.max(Comparator.comparing(CustomFieldValue::getPeriod))
		.ifPresent(customFieldValue -> {
			DatePeriod datePeriod = new DatePeriod();
			datePeriod.setFrom(customFieldValue.getPeriod().getFrom());
			datePeriod.setTo(getEndDatePeriode());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			// The old value now ends 30 seconds before currentDate, where the new value starts.
			calendar.add(Calendar.SECOND, -30);
			log.info("update new value {} with new period:  {}", newCfValue, datePeriod);
			customFieldValue.getPeriod().setTo(calendar.getTime());
		});
		// The new value always starts exactly at currentDate and runs to the fixed end date;
		// update persists the entity with both the closed and the new value.
		DatePeriod period = new DatePeriod(currentDate, getEndDatePeriode());
		log.info("Create new value {} with new period:  {}", newCfValue, period);
		entity.setCfValue(codeCfValue, period, 0, newCfValue);
		orderItemService.update(entity);
    }
    
    /**
     * Builds a new Date from a fixed epoch-millisecond constant on each call, so callers can
     * change the returned object without affecting later calls.
     */
    public static Date getEndDatePeriode() {
		return new Date(253402210800000L);
	}
    
    /**
	 * @description convertir  la date vers un string selon un format
	 * @param date
	 * @param format
	 * @return
	 */
	public static String dateToString(Date date, String format) {
		// A new formatter is built per call, so nothing is shared between threads; a pattern that
		// SimpleDateFormat rejects throws IllegalArgumentException.
		SimpleDateFormat formatDateJour = new SimpleDateFormat(format);
		return formatDateJour.format(date);
	}

	
	/**
	 * @description convertir un string a une date selon un format 
	 * @param date
	 * @param format
	 * @return
	 */
	public static Date stringToDate(String date,String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		// This parse overload does not throw: it returns null when the text does not match, and
		// ignores any trailing text after a matching prefix.
		return simpleDateFormat.parse(date,new ParsePosition(0));
	}
	
	/**
	 * @description retourner le date selon le parametre passee 
	 * @return
	 * @throws BusinessException
	 */
	public static Date getNextYears(Date currentDate) throws BusinessException {
    	Calendar calCurrentDate;
    	try {
    		calCurrentDate = Calendar.getInstance();
        	calCurrentDate.setTime(currentDate);
        	calCurrentDate.add(Calendar.YEAR, 1);
        	calCurrentDate.add(Calendar.DAY_OF_YEAR, -1);
		} catch (Exception e) {
			throw new BusinessException("Problems get date next years  ", e);
		}
    	return calCurrentDate.getTime();
    }
	
	/**
	 * Returns the earlier date, treating null as absent: if one is null the other is returned, if
	 * both are null the result is null, and equal dates return second.
	 */
	public static Date least(Date first,Date second) {
		return first == null ? second :
            second == null ? first :
            (first.before(second) ? first : second);
	}
	
	/**
	 * Mirror of least: returns the later date with the same null rules, and equal dates return
	 * first.
	 */
	public static Date biggest(Date first,Date second) {
		return (first == null ? second :
            second == null ? first :
            (first.before(second) ? second : first));
	}
	
	/**
	 * @description mettre un valeur dans un custom field 
	 * @param valuesByCode
	 * @param cfK
	 * @param cfv
	 */
	@SuppressWarnings("unchecked")
	public static void setCfValue(Map<String, List<CustomFieldValue>> valuesByCode, String cfK, Object cfv) {
		// Replaces any existing list for cfK with a new list holding one value, so earlier values
		// for that key are discarded.
		valuesByCode.put(cfK, new ArrayList<CustomFieldValue>());
		CustomFieldValue cfValue = new CustomFieldValue(cfv);
		valuesByCode.get(cfK).add(cfValue);               
    }
	
	/**
	 * @description verifier les champs null
	 * @param missingParameters
	 * @throws MissingParameterException
	 */
	public static void handleMissingParameters(List<String> missingParameters) throws MissingParameterException {
        // The caller's list is emptied before the exception is thrown, so it can be reused to
        // collect the next round of missing names.
        if (!missingParameters.isEmpty()) {
            MissingParameterException mpe = new MissingParameterException(missingParameters);
            missingParameters.clear();
            throw mpe;
        }
    }
	
	/**
	 * YEAR and MONTH subtract one day after adding, giving an inclusive term end; the other units
	 * add exactly nbAdd. An unrecognised typeAdd returns the date unchanged, while a null typeAdd
	 * or null date ends in BusinessException. Example: MONTH with 1 from the 31st of a month
	 * followed by a 30-day month clamps to the 30th, then the minus-one-day step gives the 29th.
	 */
	public static Date addDate(Date currentDate, String typeAdd, int nbAdd) throws BusinessException {
    	Calendar calCurrentDate;
    	try {
    		calCurrentDate = Calendar.getInstance();
        	calCurrentDate.setTime(currentDate);
        	if(typeAdd.equalsIgnoreCase("YEAR")) {
        		calCurrentDate.add(Calendar.YEAR, nbAdd);
                calCurrentDate.add(Calendar.DAY_OF_YEAR, -1);
        	} 
        	else if(typeAdd.equalsIgnoreCase("MONTH")) {
				calCurrentDate.add(Calendar.MONTH, nbAdd);
				calCurrentDate.add(Calendar.DAY_OF_MONTH, -1);
			} 
        	else if(typeAdd.equalsIgnoreCase("DAY_OF_MONTH")) {
				calCurrentDate.add(Calendar.DAY_OF_MONTH, nbAdd);
			} 
        	else if(typeAdd.equalsIgnoreCase("HOUR")) {
				calCurrentDate.add(Calendar.HOUR, nbAdd);
			} 
        	else if(typeAdd.equalsIgnoreCase("MINUTE")) {
				calCurrentDate.add(Calendar.MINUTE, nbAdd);
			}
        	else if(typeAdd.equalsIgnoreCase("SECOND")) {
				calCurrentDate.add(Calendar.SECOND, nbAdd);
			}
        	else if(typeAdd.equalsIgnoreCase("MILLISECOND")) {
				calCurrentDate.add(Calendar.MILLISECOND, nbAdd);
			}
		} catch (Exception e) {
			throw new BusinessException("Problems get date next years  ", e);
		}
    	return calCurrentDate.getTime();
    }
	
	// Prevent resolution of external entities and DTDs while parsing
	private static void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException {
		// Must run before newDocumentBuilder, because the builder takes these settings when it is
		// created; if the parser does not support a feature, setFeature throws
		// ParserConfigurationException.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
	}
	
	/**
	 * Every failure, including an unsupported feature, bad XML or null input, prints the stack
	 * trace and returns null, so callers must check for null.
	 */
	public static Document convertStringToXMLDocument(String xmlString) {
		//Parser that produces DOM object trees from XML content
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		//API to obtain DOM Document instance
		try {
			//Create DocumentBuilder without external entity resolution
			disableExternalEntities(factory);
			builder = factory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xmlString));
			is.setEncoding("UTF-8");
			//Parse the content to Document object
			return builder.parse(is);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same null-on-failure contract as convertStringToXMLDocument; the stream is read but not
	 * closed here.
	 */
	public static Document convertInputToXMLDocument(InputStream input) {
		//Parser that produces DOM object trees from XML content
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		//API to obtain DOM Document instance
		try {
			//Create DocumentBuilder without external entity resolution
			disableExternalEntities(factory);
			builder = factory.newDocumentBuilder();
			// Setting UTF-8 makes the parser decode the byte stream as UTF-8.
			InputSource is = new InputSource(input);
			is.setEncoding("UTF-8");
			//Parse the content to Document object
			return builder.parse(is);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The caller supplies the regex, compiled on each call; it must match the whole string, and an
	 * invalid pattern throws PatternSyntaxException.
	 */
	public static boolean isValidHex(String hex, String pattern) {
        Pattern patternCar = Pattern.compile(pattern);
        Matcher matcher = patternCar.matcher(hex);
        return matcher.matches();
    }
	
	public static boolean isValidateMail(String hex) {
        Pattern patternMail = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = patternMail.matcher(hex);
        return matcher.matches();
    }
	
	/**
	 * Three letters and then three groups of three digits, the first two each followed by a
	 * hyphen, e.g. "abc123-456-789"; input is trimmed and lowercased first, and null gives false.
	 */
	public static boolean isNumClient(String codeClient) {
		Matcher matcher;
		try {
			String myPatterns = "^([a-zA-Z]){3}(\\d{3}[-]){2}\\d{3}$";
			Pattern pattern = Pattern.compile(myPatterns);
			matcher = pattern.matcher(codeClient.trim().toLowerCase());
		} catch (Exception e) {
			return false;
		}
		return matcher.matches();
	}

	/**
	 * The leading empty alternative and the digits-only alternative both accept a blank string;
	 * the third accepts 7 to 15 digits with single spaces between them.
	 */
	public static boolean isNumPhone(String s) {
		String myPatterns = "|^[0-9]*$|(?:[0-9]\\ ?){6,14}[0-9]$";
		Matcher matcher;
		try {
			Pattern pattern = Pattern.compile(myPatterns);
			matcher = pattern.matcher(s.trim().toLowerCase());
		} catch (Exception e) {
			return false;
		}
		return matcher.matches();
	}

	/**
	 * Any parse failure, including null, overflow beyond int range or surrounding spaces, gives
	 * false.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts whatever Double.parseDouble accepts, such as "1e3" or "NaN"; null or bad text gives
	 * false.
	 */
	public static boolean isDouble(String s) {
		try {
			Double.parseDouble(s);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static boolean isLong(String s) {
		try {
			Long.parseLong(s);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * After trim and lowercasing, only the exact words "true" or "false" match, so " TRUE "
	 * passes; null gives false.
	 */
	public static boolean isBoolean(String s) {
		Matcher matcher;
		try {
			Pattern pattern = Pattern.compile("^(true|false)");
			matcher = pattern.matcher(s.trim().toLowerCase());
		} catch (Exception e) {
			return false;
		}
		return matcher.matches();
	}
	
	/**
	 * Unlike the two convert methods, this parser is namespace-aware and lets every failure
	 * propagate to the caller.
	 */
	public static Document loadXMLFromString(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        disableExternalEntities(factory);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The string is turned into bytes with the platform default charset before parsing.
        return builder.parse(new ByteArrayInputStream(xml.getBytes(Charset.defaultCharset())));
    }
	
	
}
