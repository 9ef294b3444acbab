/*
 * Manages Saison records, each a recurring period given by a start and an end day and month.
 * Create and update validate those values and stamp audit fields with the current user before
 * persisting. findByName returns the first season with an exact name, or null.
 */
package org.cyberix.service.rfp.nominations;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.nominations.Saison;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class SaisonService extends PersistenceService<Saison> {
	
	@Override
	public void create(Saison entity) throws BusinessException {
		validate(entity);
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());
		super.create(entity);
	}
	
	@Override
	public Saison update(Saison entity) throws BusinessException {
		validate(entity);
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());
		return super.update(entity);
	}
	
	public Saison findByName(String name) {
		var saisons = getEntityManager()
				.createQuery("select s from Saison s where s.name = :name", Saison.class)
				.setParameter("name", name)
				.getResultList();
		
		// Unlike the Poste lookup, no match returns null and duplicates return the first row
		// rather than throwing.
		if (saisons.isEmpty()) {
			return null;
		}
		
		return saisons.get(0);
	}
	
	private void validate(Saison saison) {
		if (saison == null) {
			throw new BusinessException("saison is null");
		}
		
		// Only null is rejected; an empty name passes.
		if (saison.getName() == null) {							 
			throw new BusinessException("saison name is null");
		}
		
		// Range checks come first, so the date checks below only see days from 1 to 31 and months
		// from 1 to 12.
		if (saison.getStartDay() == null || saison.getStartDay() < 1 || saison.getStartDay() > 31) {
			throw new BusinessException("saison start day is required and must be between 1 and 31");
		}
		if (saison.getStartMonth() == null || saison.getStartMonth() < 1 || saison.getStartMonth() > 12) {
			throw new BusinessException("saison start month is required and must be between 1 and 12");
		}
		if (saison.getEndDay() == null || saison.getEndDay() < 1 || saison.getEndDay() > 31) {
			throw new BusinessException("saison end day is required and must be between 1 and 31");
		}
		if (saison.getEndMonth() == null || saison.getEndMonth() < 1 || saison.getEndMonth() > 12) {
			throw new BusinessException("saison end month is required and must be between 1 and 12");
		}
		// Building a date in the current year rejects combinations the ranges allow, such as day
		// 31 of month 4; day 29 of month 2 passes only when the current year is a leap year.
		try {
			LocalDate.of(LocalDate.now().getYear(), saison.getStartMonth(), saison.getStartDay());
		} catch (Exception e) {
			throw new BusinessException("saison start date is invalid");
		}
		try {
			LocalDate.of(LocalDate.now().getYear(), saison.getEndMonth(), saison.getEndDay());
		} catch (Exception e) {
			throw new BusinessException("saison end date is invalid");
		}
	} 
	
}
