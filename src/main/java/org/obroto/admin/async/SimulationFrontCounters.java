/*
 * Groups atomic counters of created lines, updated provisions and ignored provisions, which are
 * passed into front simulation processing.
 */
package org.obroto.admin.async;

import java.util.concurrent.atomic.AtomicInteger;

public class SimulationFrontCounters {
	
	public final AtomicInteger createdLines = new AtomicInteger();
	public final AtomicInteger updatedProvisions = new AtomicInteger();
	public final AtomicInteger ignoredProvisions = new AtomicInteger();
	

}
