// Stand-in for the billing platform's FileTypeService: only the members this project uses.
package org.cyberix.service.admin.impl;

import javax.ejb.Stateless;

import org.cyberix.model.admin.FileType;
import org.cyberix.service.base.BusinessService;

@Stateless
public class FileTypeService extends BusinessService<FileType> {
}
