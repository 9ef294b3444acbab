package com.cytemex.workflow;

import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilitaire de transformation des objets JAVA attendus par le workflow BPMN 
 */
public class WorkflowHelper {
	
	// Transformer une date en XmlGregorianCalendar
	public static XMLGregorianCalendar dateToXmlGregorianCalendar(Date date) {

		// Uses the JVM default time zone; the XML value carries that offset. A null date throws
		// NullPointerException from setTime.
		try {
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(date);
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
		} catch (DatatypeConfigurationException e) {
			// DatatypeConfigurationException is checked, so it is wrapped to keep the signature
			// free of throws clauses.
			throw new RuntimeException(e);
		}
	}
	
	// Transformer un Timestamp en XmlGregorianCalendar
	public static XMLGregorianCalendar dateTimeToXmlGregorianCalendar(Timestamp timestamp) {
		
		try {
			GregorianCalendar c = new GregorianCalendar();
			// Timestamp is a Date, so setTime keeps millisecond precision; the nanoseconds beyond
			// a millisecond are dropped.
			c.setTime(timestamp);
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
		} catch (DatatypeConfigurationException e) {
			throw new RuntimeException(e);
		}
	}

	// Transformer une sting en objet Date
	public static Date stringToDate(String date, String format) {
	
		// A new SimpleDateFormat on each call, since that class is not thread-safe and these
		// helpers are static.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		
		// The ParsePosition form returns null instead of throwing when the text does not match;
		// trailing text after a match is ignored.
		return simpleDateFormat.parse(date, new ParsePosition(0));
		 
	}
	
	// Transformer un objet Date en String
	public static String dateToString(Date date, String format) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(date);
	}
	
	// Transformer un objet JAVA en une Chaine de caractères au format XML avec JAXB
	public static String convertToXml(Object object, Class<?> objectClass, String qName) {
		try {
			// Context principal
			JAXBContext context = JAXBContext.newInstance(objectClass);
			// On cree le marshaller qui sera en charge de la conversion JAXB
			Marshaller marshaller = context.createMarshaller();
			// On demande ensuite un formatage (indentation)
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// Wraps the object in a root element named qName, so a class without @XmlRootElement
			// can still be marshalled. The QName has no namespace.
			JAXBElement<? extends Object> rootElement = new JAXBElement<Object>(new QName(qName), (Class<Object>) objectClass,
					object);
			StringWriter sw = new StringWriter();
			marshaller.marshal(rootElement, sw);
			String commandeSouscriptionXML = sw.toString();
			// Strips the XML declaration that the marshaller adds, so the result can be placed
			// inside another document.
			commandeSouscriptionXML = commandeSouscriptionXML.replaceAll("<\\?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"\\?>", "");
			if (StringUtils.isBlank(commandeSouscriptionXML)) {
				return null;
			} else {
				return commandeSouscriptionXML;
			}
		} catch (JAXBException e) {
			// Any JAXB failure gives null, like an empty result; callers cannot tell the two
			// apart.
			return null;
		}
	}
	

}
