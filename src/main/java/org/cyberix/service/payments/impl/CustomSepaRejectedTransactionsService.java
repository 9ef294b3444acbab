package org.cyberix.service.payments.impl;

import java.io.File;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.CustomDDRejectFileInfos;
import org.cyberix.admin.sepa.DDRejectFileInfos;
import org.cyberix.model.payments.OperationCategoryEnum;

/**
 * Reads a SEPA reject file with the builder of the direct-debit lots: a CREDIT category (payment) file
 * holds rejected direct debits (SDD), a DEBIT one (refund) rejected credit transfers (SCT).
 */
@Stateless
public class CustomSepaRejectedTransactionsService {

    /**
     * Returns the file's infos as CustomDDRejectFileInfos. A file whose rejects cannot be read throws a
     * SepaBusinessException that still carries them, so the job can report and route the file.
     */
    public DDRejectFileInfos processRejectedFile(OperationCategoryEnum operationCategory, DDRequestBuilderInterface ddRequestBuilderInterface, File file) throws BusinessException {
        DDRejectFileInfos read = operationCategory == OperationCategoryEnum.CREDIT ? ddRequestBuilderInterface.processSDDRejectedFile(file)
                : ddRequestBuilderInterface.processSCTRejectedFile(file);
        CustomDDRejectFileInfos infos = new CustomDDRejectFileInfos();
        infos.setFileName(read.getFileName());
        infos.setNbItemsOk(read.getNbItemsOk());
        infos.setNbItemsKo(read.getNbItemsKo());
        infos.setListErrors(read.getListErrors());
        infos.setTheDDRequestFileWasRejected(read.isTheDDRequestFileWasRejected());
        infos.setDdRequestLotFileName(read.getDdRequestLotFileName());
        infos.setRejectedItems(read.getRejectedItems());
        if (infos.getNbItemsKo() > 0) {
            throw new SepaBusinessException(infos);
        }
        return infos;
    }
}
