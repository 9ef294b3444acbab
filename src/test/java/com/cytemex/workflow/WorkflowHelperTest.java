/*
 * Exercises WorkflowHelper's date conversions and its XML writer. A string is parsed with one
 * pattern and formatted with another, and then turned into an XMLGregorianCalendar. That calendar
 * is marshalled as a field of a small JAXB class under a chosen root element name.
 */
package com.cytemex.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.jupiter.api.Test;

class WorkflowHelperTest {

    /**
     * FIELD access makes JAXB write the public fields directly; pointId has a default value so the
     * output always has a fixed element to look for.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Demande {
        public String pointId = "30001234567890";
        public XMLGregorianCalendar dateEffet;
    }

    @Test
    void convertsDatesAndWritesAnObjectAsXml() {
        Date date = WorkflowHelper.stringToDate("15/03/2024 10:30", "dd/MM/yyyy HH:mm");
        assertEquals("2024-03-15T10:30", WorkflowHelper.dateToString(date, "yyyy-MM-dd'T'HH:mm"));
        XMLGregorianCalendar xml = WorkflowHelper.dateTimeToXmlGregorianCalendar(new Timestamp(date.getTime()));
        assertEquals(2024, xml.getYear());
        assertEquals(10, xml.getHour());

        Demande demande = new Demande();
        demande.dateEffet = WorkflowHelper.dateToXmlGregorianCalendar(date);
        String xmlText = WorkflowHelper.convertToXml(demande, Demande.class, "demande");
        // The output may or may not start with a newline before the root element, and both forms
        // are accepted.
        assertTrue(xmlText.startsWith("\n<demande>") || xmlText.startsWith("<demande>"), xmlText);
        assertTrue(xmlText.contains("<pointId>30001234567890</pointId>"), xmlText);
        assertTrue(xmlText.contains("<dateEffet>2024-03-15T10:30:00"), xmlText);
    }
}
