/*
 * Holds the outcome of a simulated rating: the EDRs that were triggered, whether the rated units
 * reached the balance, and the simulated and source wallet operations. Each kind of wallet
 * operation is stored as a list. The single-value setters replace that list with a one-element
 * list, and the single-value getters return its first element.
 */
package org.cyberix.billing.impl;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.model.SimulatedEdr;
import org.cyberix.model.SimulatedWalletOperation;
import org.cyberix.model.billing.WalletOperation;

public class RatingSimResult {

    private List<SimulatedEdr> triggeredEDRs;
    /**
     * True when the rated units reach the balance unity.
     */
    private boolean fullyRated;
    private SimulatedWalletOperation walletOperation;
    private WalletOperation sourceWalletOperation;

    /**
     * @return Triggered EDRs
     */
    public List<SimulatedEdr> getTriggeredEDRs() {
        return triggeredEDRs;
    }

    /**
     * @param triggeredEDRs Triggered EDRs
     */
    public void setTriggeredEDRs(List<SimulatedEdr> triggeredEDRs) {
        this.triggeredEDRs = triggeredEDRs;
    }

    /**
     * @return Is balance unity reached by rated units
     */
    public boolean isFullyRated() {
        return fullyRated;
    }

    /**
     * @param fullyRated Is balance unity reached by rated units
     */
    public void setFullyRated(boolean fullyRated) {
        this.fullyRated = fullyRated;
    }

    /**
     * @param walletOperation Simulated wallet operation
     */
    public void setWalletOperation(SimulatedWalletOperation walletOperation) {
        // Any earlier list is discarded. After this call the list holds only this operation, or
        // nothing if it is null, in which case getWalletOperation returns null.
        this.walletOperation = walletOperation;
        this.walletOperations = new ArrayList<SimulatedWalletOperation>();
        if (walletOperation != null) {
            this.walletOperations.add(walletOperation);
        }
    }

    /**
     * @param sourceWalletOperation Source wallet operation
     */
    public void setSourceWalletOperation(WalletOperation sourceWalletOperation) {
        // This works the same way as setWalletOperation. A null argument leaves
        // sourceWalletOperations empty, so getSourceWalletOperation returns null.
        this.sourceWalletOperation = sourceWalletOperation;
        this.sourceWalletOperations = new ArrayList<WalletOperation>();
        if (sourceWalletOperation != null) {
            this.sourceWalletOperations.add(sourceWalletOperation);
        }
    }

    /**
     * The list starts empty, and setWalletOperations replaces null with an empty list, so
     * getWalletOperation can call isEmpty without a null check.
     */
    private List<SimulatedWalletOperation> walletOperations = new ArrayList<SimulatedWalletOperation>();

    public List<SimulatedWalletOperation> getWalletOperations() {
        return walletOperations;
    }

    public void setWalletOperations(List<SimulatedWalletOperation> walletOperations) {
        this.walletOperations = walletOperations == null ? new ArrayList<SimulatedWalletOperation>() : walletOperations;
    }

    public SimulatedWalletOperation getWalletOperation() {
        // This reads the list, not the single field. For example, after setWalletOperations([a,
        // b]) it returns a.
        return walletOperations.isEmpty() ? null : walletOperations.get(0);
    }

    private List<WalletOperation> sourceWalletOperations = new ArrayList<WalletOperation>();

    /**
     * @return List of wallet operations
     */
    public List<WalletOperation> getSourceWalletOperations() {
        return sourceWalletOperations;
    }

    /**
     * @param sourceWalletOperations List of wallet operations
     */
    public void setSourceWalletOperations(List<WalletOperation> sourceWalletOperations) {
        this.sourceWalletOperations = sourceWalletOperations == null ? new ArrayList<WalletOperation>() : sourceWalletOperations;
    }

    public WalletOperation getSourceWalletOperation() {
        // The null check adds a guard here, although the setter already turns null into an empty
        // list.
        return sourceWalletOperations == null || sourceWalletOperations.isEmpty() ? null : sourceWalletOperations.get(0);
    }

}
