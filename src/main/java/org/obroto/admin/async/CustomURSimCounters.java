/*
 * Groups three atomic counters, for rated EDRs, rejected EDRs and wallet operations, that
 * concurrent threads can update.
 */
package org.obroto.admin.async;

import java.util.concurrent.atomic.AtomicInteger;

public class CustomURSimCounters {


    public final AtomicInteger ratedEdrCount = new AtomicInteger();
	public final AtomicInteger rejectedEdrCount = new AtomicInteger();
	public final AtomicInteger walletOperationCount = new AtomicInteger();

}
