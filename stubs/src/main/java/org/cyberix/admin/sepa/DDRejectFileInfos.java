// Stand-in for the billing platform's DDRejectFileInfos (report of a direct-debit reject file): only the members this project uses.
package org.cyberix.admin.sepa;

import java.util.ArrayList;
import java.util.List;

public class DDRejectFileInfos {

    private String fileName;
    private int nbItemsOk;
    private int nbItemsKo;
    private List<String> listErrors = new ArrayList<>();
    /** The whole direct-debit file was rejected by the bank (group status RJCT), not single items. */
    private boolean theDDRequestFileWasRejected;
    /** Message id of the rejected direct-debit file (its lot file name). */
    private String ddRequestLotFileName;
    /** Rejected items: DDRequestItem id (the end-to-end id) to reject reason. */
    private java.util.Map<Long, String> rejectedItems = new java.util.LinkedHashMap<>();

    public boolean isTheDDRequestFileWasRejected() {
        return theDDRequestFileWasRejected;
    }

    public void setTheDDRequestFileWasRejected(boolean theDDRequestFileWasRejected) {
        this.theDDRequestFileWasRejected = theDDRequestFileWasRejected;
    }

    public String getDdRequestLotFileName() {
        return ddRequestLotFileName;
    }

    public void setDdRequestLotFileName(String ddRequestLotFileName) {
        this.ddRequestLotFileName = ddRequestLotFileName;
    }

    public java.util.Map<Long, String> getRejectedItems() {
        return rejectedItems;
    }

    public void setRejectedItems(java.util.Map<Long, String> rejectedItems) {
        this.rejectedItems = rejectedItems;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getNbItemsOk() {
        return nbItemsOk;
    }

    public void setNbItemsOk(int nbItemsOk) {
        this.nbItemsOk = nbItemsOk;
    }

    public int getNbItemsKo() {
        return nbItemsKo;
    }

    public void setNbItemsKo(int nbItemsKo) {
        this.nbItemsKo = nbItemsKo;
    }

    public List<String> getListErrors() {
        return listErrors;
    }

    public void setListErrors(List<String> listErrors) {
        this.listErrors = listErrors;
    }

    /** One error per line. */
    public String formatErrorsReport() {
        StringBuilder report = new StringBuilder();
        for (String error : listErrors) {
            report.append(error).append("\n");
        }
        return report.toString();
    }

    @Override
    public String toString() {
        return "nbItemsOk: " + nbItemsOk + ", nbItemsKo: " + nbItemsKo + "\n" + formatErrorsReport();
    }
}
