/*
 * Atomic counters of created and deleted lines that concurrent threads can update.
 */
package org.obroto.admin.async;

import java.util.concurrent.atomic.AtomicInteger;

public class SimulationProvisionsCounters {
	
	public final AtomicInteger createdLines = new AtomicInteger();
	public final AtomicInteger deletedLines = new AtomicInteger();
	

}
