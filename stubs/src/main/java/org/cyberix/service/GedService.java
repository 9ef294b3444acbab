// Stand-in for the billing platform's GedService (where document files are stored): only the members this project uses.
package org.cyberix.service;

import java.io.File;

import javax.ejb.Stateless;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.document.Document;
import org.cyberix.model.document.DocumentCategory;

@Stateless
public class GedService {

    /** Folder of the documents, below the provider's root directory. */
    public static final String DOCUMENT_ROOT_DIR = "documents";

    /** Creates the documents folder when it does not exist. */
    public void init() {
        new File(ParamBean.getInstance().getChrootDir(), DOCUMENT_ROOT_DIR).mkdirs();
    }

    /** Folder of the document's file: the documents folder, then the category's relative path. */
    public String getFileLocationPath(String documentRootDir, Document document, DocumentCategory documentCategory) {
        String relativePath = documentCategory != null && documentCategory.getRelativePath() != null
                ? documentCategory.getRelativePath() : "";
        return ParamBean.getInstance().getChrootDir() + File.separator + documentRootDir + File.separator + relativePath;
    }
}
