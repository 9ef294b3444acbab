// Stand-in for the billing platform's FileFormatService: only the members this project uses.
package org.cyberix.service.admin.impl;

import javax.ejb.Stateless;

import org.cyberix.model.admin.FileFormat;
import org.cyberix.service.base.BusinessService;

@Stateless
public class FileFormatService extends BusinessService<FileFormat> {
}
