/*
 * Extends the direct-debit reject file report with a count of ignored (warning) items and a flag
 * for a file already processed, and builds the report text from the inherited OK/KO counts and
 * error list. toString is not read-only: it resets counters (all of them when the file was already
 * treated, the OK count when any item failed), so a second call can print different numbers.
 */
package org.cyberix.admin.sepa;

import java.util.Collections;

public class CustomDDRejectFileInfos extends DDRejectFileInfos {
    private int nbItemsWarn = 0;
    private boolean fileAlredayTreated;
    public int getNbItemsWarn() {
        return nbItemsWarn;
    }

    public void setNbItemsWarn(int nbItemsWarn) {
        this.nbItemsWarn = nbItemsWarn;
    }

    /**
     * Incrementer le nombre d'elements Warnings
     */
    public void addItemWarn() {
        nbItemsWarn++;
    }
    
    /**
     * Ajouter un message d'erreur
     * @param errMsg le message d'erreur
     */
    public void addErrMsg(String errMsg) {
        getListErrors().add(errMsg);
    }
    
    public boolean isFileAlredayTreated() {
        return fileAlredayTreated;
    }

    public void setFileAlredayTreated(boolean fileAlredayTreated) {
        this.fileAlredayTreated = fileAlredayTreated;
    }

    /**
     * Permet d'afficher le rapport
     * (Ecraser la methode de la classe mere)
     */
    @Override
    public String toString() {
        // An already treated file clears every counter and the error list before returning the
        // short message, so later reads of this object see zero.
        if (fileAlredayTreated) {
            setNbItemsOk(0);
            setNbItemsKo(0);
            setNbItemsWarn(0);
            setListErrors(Collections.emptyList());
            return "Fichier déja traité.";
        }
        StringBuilder reportLineBuilder = new StringBuilder();
        int nbItemsOk = getNbItemsOk();
        int nbItemsKo = getNbItemsKo();
        // With OK 5 and KO 0 only the success line is written; with both at 0 only the ignored
        // line below appears.
        if (nbItemsKo == 0 && nbItemsOk > 0) {
            reportLineBuilder.append("Nombre d’éléments traités avec succès : ").append(nbItemsOk).append("\n");
        } else if (nbItemsKo > 0) {
            // Any failure reports the whole file as unprocessed: with OK 3 and KO 2 this prints 5
            // to process and 0 processed, then zeroes the OK count.
            reportLineBuilder.append("Nombre d’éléments à traiter : ").append(nbItemsOk + nbItemsKo).append("\n");
            reportLineBuilder.append("Nombre d’éléments traités : " + 0).append("\n");
            reportLineBuilder.append(formatErrorsReport());
            setNbItemsOk(0);
        }
        reportLineBuilder.append("Nombre d’éléments ignorés :  : ").append(nbItemsWarn).append("\n");
        return reportLineBuilder.toString();
    }
}
