// Stand-in for the billing platform's DDRequestBuilderInterface (a direct-debit file builder): only the members this project uses.
package org.cyberix.service.payments.impl;

import java.util.List;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.DDRequestLotOp;

public interface DDRequestBuilderInterface {

    /** The account operations the lot operation must pay or refund. */
    List<AccountOperation> findListAoToPay(DDRequestLotOp ddRequestLotOp) throws BusinessException;

    /** Reads a bank's direct-debit (SDD) reject file, a pain.002 status report on a pain.008 message. */
    default org.cyberix.admin.sepa.DDRejectFileInfos processSDDRejectedFile(java.io.File file) throws BusinessException {
        return Pain002.read(file, "pain.008");
    }

    /** Reads a bank's credit-transfer (SCT) reject file, a pain.002 status report on a pain.001 message. */
    default org.cyberix.admin.sepa.DDRejectFileInfos processSCTRejectedFile(java.io.File file) throws BusinessException {
        return Pain002.read(file, "pain.001");
    }

    /**
     * pain.002 reading: the group status, the original message id, and each transaction's end-to-end id and reason code.
     * A report whose original message name (OrgnlMsgNmId) is of another kind than the one expected is refused.
     */
    final class Pain002 {
        private static final java.util.regex.Pattern TX = java.util.regex.Pattern.compile("<(?:\\w+:)?TxInfAndSts>(.*?)</(?:\\w+:)?TxInfAndSts>", java.util.regex.Pattern.DOTALL);

        private Pain002() {
        }

        static String tag(String xml, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(?:\\w+:)?" + name + ">\\s*([^<]*?)\\s*</(?:\\w+:)?" + name + ">").matcher(xml);
            return m.find() ? m.group(1) : null;
        }

        static org.cyberix.admin.sepa.DDRejectFileInfos read(java.io.File file, String originalMessageName) throws BusinessException {
            String xml;
            try {
                xml = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                throw new BusinessException("Cannot read reject file " + file.getName(), e);
            }
            String reported = tag(xml, "OrgnlMsgNmId");
            if (reported != null && !reported.startsWith(originalMessageName)) {
                throw new BusinessException("Reject file " + file.getName() + " reports on a " + reported + " message, not a " + originalMessageName + " one");
            }
            org.cyberix.admin.sepa.DDRejectFileInfos infos = new org.cyberix.admin.sepa.DDRejectFileInfos();
            infos.setFileName(file.getName());
            infos.setDdRequestLotFileName(tag(xml, "OrgnlMsgId"));
            infos.setTheDDRequestFileWasRejected("RJCT".equals(tag(xml, "GrpSts")));
            java.util.regex.Matcher tx = TX.matcher(xml);
            while (tx.find()) {
                String id = tag(tx.group(1), "OrgnlEndToEndId");
                String reason = tag(tx.group(1), "Cd");
                try {
                    infos.getRejectedItems().put(Long.valueOf(id), reason);
                    infos.setNbItemsOk(infos.getNbItemsOk() + 1);
                } catch (NumberFormatException e) {
                    infos.setNbItemsKo(infos.getNbItemsKo() + 1);
                    infos.getListErrors().add("Unknown end-to-end id " + id);
                }
            }
            return infos;
        }
    }
}
