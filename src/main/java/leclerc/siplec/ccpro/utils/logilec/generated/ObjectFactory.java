/*
 * JAXB registry with one factory method for the report root and one for its nested Document
 * element.
 */
package leclerc.siplec.ccpro.utils.logilec.generated;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public InvoiceManagerReport createInvoiceManagerReport() {
		return new InvoiceManagerReport();
	}

	public InvoiceManagerReport.Document createInvoiceManagerReportDocument() {
		return new InvoiceManagerReport.Document();
	}

}
