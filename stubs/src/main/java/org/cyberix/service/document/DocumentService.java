// Stand-in for the billing platform's DocumentService: only the members this project uses.
package org.cyberix.service.document;

import javax.ejb.Stateless;

import org.cyberix.model.document.Document;
import org.cyberix.service.base.BusinessService;

@Stateless
public class DocumentService extends BusinessService<Document> {
}
