/*
 * Gathers WalletOperation objects for the current thread between start and clear, so code on that
 * thread can record operations without passing a list around. Calls go start, then any number of
 * add, then getOperations, then clear. Clear has to run even on failure, otherwise the list stays
 * bound to the thread and the next start on it throws.
 */
package org.cyberix.simulated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cyberix.model.billing.WalletOperation;

/**
 * Collecteur thread-local des opérations produites pendant une simulation de facturation.
 */
public final class SimulatedWalletOperationCollector {

    private static final ThreadLocal<List<WalletOperation>> OPERATIONS = new ThreadLocal<>();

    private SimulatedWalletOperationCollector() {
    }

    public static void start() {
        if (OPERATIONS.get() != null) {
            throw new IllegalStateException("Une collecte de simulation est déjà active");
        }
        OPERATIONS.set(new ArrayList<>());
    }

    public static boolean isActive() {
        return OPERATIONS.get() != null;
    }

    public static void add(WalletOperation operation) {
        List<WalletOperation> operations = OPERATIONS.get();
        if (operations == null) {
            throw new IllegalStateException("Aucune collecte de simulation active");
        }
        if (operation != null) {
            operations.add(operation);
        }
    }

    public static List<WalletOperation> getOperations() {
        List<WalletOperation> operations = OPERATIONS.get();
        if (operations == null) {
            return Collections.emptyList();
        }
        // Returns a copy, so later adds do not change a list already handed out.
        return new ArrayList<>(operations);
    }

    public static void clear() {
        OPERATIONS.remove();
    }
}
