// Stand-in for the billing platform's DocumentCategoryService: only the members this project uses.
package org.cyberix.service.document;

import javax.ejb.Stateless;

import org.cyberix.model.document.DocumentCategory;
import org.cyberix.service.base.BusinessService;

@Stateless
public class DocumentCategoryService extends BusinessService<DocumentCategory> {
}
