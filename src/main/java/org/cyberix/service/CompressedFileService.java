/*
 * Marks rows of ct_compressed_files as FAILED or ACTIVE, stamping each update with the current
 * time and the injected current user's name as updater. Both status methods run the same native
 * UPDATE keyed by id, differing only in the status value and error message, and a static helper
 * formats dates by pattern.
 */
package org.cyberix.service;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.cyberix.security.CurrentUser;
import org.cyberix.security.CyberixUser;

@Stateless
public class CompressedFileService {
  
	@PersistenceContext
	private EntityManager em;
	
    @Inject
    @CurrentUser
    protected CyberixUser currentUser;

    /**
     * REQUIRES_NEW commits this status change in its own transaction, so a FAILED mark persists
     * even if the caller's transaction later rolls back.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateFileStatusToFailed(BigInteger id) {
        try {
        	Date today = new Date();
            // The updated-row count is ignored, so an unknown id changes nothing and raises no
            // error.
            em.createNativeQuery("UPDATE ct_compressed_files SET status = 'FAILED',updated = :today,updater= :user WHERE id = :id")
            		.setParameter("id", id)
            		.setParameter("today",today)
            		.setParameter("user",currentUser.getUserName())
            		.executeUpdate();
        } catch (Exception e) {
    		// Wrapping in an unchecked exception makes the container treat it as a system
    		// exception and roll back this new transaction.
    		throw new RuntimeException("Failed to update file status to FAILED",e);
        }
    }
	
    
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateFileStatusToActive(BigInteger id) {
		try {
			Date today = new Date();
			em.createNativeQuery("UPDATE ct_compressed_files SET status = 'ACTIVE',updated = :today,updater= :user WHERE id = :id")
					.setParameter("id", id)
					.setParameter("today", today)
					.setParameter("user", currentUser.getUserName())
					.executeUpdate();
		} catch (Exception e) {
			throw new RuntimeException("Failed to update file status to ACTIVE", e);
		}
	}
    
    
    public static String dateToString(Date date, String format) {
		// A new SimpleDateFormat is built per call because instances are not thread-safe; for
		// example, pattern "yyyy-MM-dd" yields a string like "2020-01-31".
		SimpleDateFormat formatDateJour = new SimpleDateFormat(format);
		return formatDateJour.format(date);
	}
}
