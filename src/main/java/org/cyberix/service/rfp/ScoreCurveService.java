/*
 * Stateless EJB that stores ScoreCurve rows, each holding one value for a test code on one Curve,
 * and reads them back by RFP and segments or by Prm reference and RFP. persistScoreCurve upserts
 * on the (curve, test code) pair, and the create and update overrides stamp creator or updater and
 * time from currentUser. updateWithoutRequiresNew also stamps the owning Curve and, when present,
 * its binary curve, all with one user name.
 */
package org.cyberix.service.rfp;

import static javax.ejb.TransactionAttributeType.REQUIRES_NEW;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.rfp.Curve;
import org.cyberix.model.rfp.ScoreCurve;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class ScoreCurveService extends PersistenceService<ScoreCurve> {

	@Override
	public void create(ScoreCurve entity) throws BusinessException {
		entity.setCreatedAt(new Date());
		entity.setCreatedBy(currentUser.getUserName());

		super.create(entity);
	}

	/**
	 * Upserts on curve id and test code. If several rows already share that pair, only the first
	 * one found gets the new value. The create and update calls are this-calls, so they run inside
	 * this method's new transaction.
	 */
	@TransactionAttribute(REQUIRES_NEW)
	public void persistScoreCurve(Curve curve, String testCode, Double scoreValue) throws BusinessException {
		ScoreCurve sc = this.findOneByByCurveIdAndTestCode(curve, testCode);

		if (sc == null) {
			ScoreCurve newSc = new ScoreCurve();
			newSc.setCurve(curve);
			newSc.setAscOutputCode(testCode);
			newSc.setAscValue(scoreValue);
			this.create(newSc);
		} else {
			sc.setAscValue(scoreValue);
			this.update(sc);
		}
	}

	@Override
	public ScoreCurve update(ScoreCurve entity) throws BusinessException {
		entity.setUpdatedAt(new Date());
		entity.setUpdatedBy(currentUser.getUserName());

		return super.update(entity);
	}

	/**
	 * Unlike the public update, this path also stamps the owning Curve and its binary curve.
	 */
	public ScoreCurve updateWithoutRequiresNew(ScoreCurve entity) throws BusinessException {
		return this.update(entity, currentUser.getUserName());
	}

	/**
	 * entity.getCurve() must not be null. The binary curve is stamped only when present, and each
	 * timestamp comes from its own new Date().
	 */
	private ScoreCurve update(ScoreCurve entity, String userName) throws BusinessException {
		validate(entity);

		entity.getCurve().setUpdatedBy(userName);
		entity.getCurve().setUpdatedAt(new Date());

		if (entity.getCurve().getBinaryCurve() != null) {
			entity.getCurve().getBinaryCurve().setUpdatedBy(userName);
			entity.getCurve().getBinaryCurve().setUpdatedAt(new Date());
		}

		entity.setUpdatedBy(userName);
		entity.setUpdatedAt(new Date());

		return super.update(entity);
	}

	private void validate(ScoreCurve entity) throws BusinessException {
		ArrayList<String> errors = new ArrayList<>();

		if (!errors.isEmpty()) {
			throw new BusinessException(String.join(", ", errors));
		}
	}

	/**
	 * curve must not be null. At most one row is fetched, and the method returns null when there
	 * is none.
	 */
	public ScoreCurve findOneByByCurveIdAndTestCode(Curve curve, String testCode) {
		return getEntityManager()
				.createQuery("select c from ScoreCurve c where c.curve.id = :prmId and c.ascOutputCode = :testCode", ScoreCurve.class)
				.setParameter("prmId", curve.getId())
				.setParameter("testCode", testCode)
				.setMaxResults(1)
				.getResultList().stream().findFirst().orElse(null);
	}

	/**
	 * Joins through LoadCurve, an unarchived detail and the contractual situation, so a ScoreCurve
	 * appears once per matching detail and situation row, with no distinct. Prms without a
	 * situation in the listed segments are left out.
	 */
	public List<ScoreCurve> findByRfpAndSegments(Long rfpId, List<String> segments) {
		return getEntityManager()
				.createQuery("select sc from ScoreCurve sc"
						+ " inner join LoadCurve lc on lc.curve.id = sc.curve.id"
						+ " inner join RfpDetail rfd on rfd.prm.id = lc.prm.id and rfd.archived = false"
						+ " inner join IxnebexContractualData ecd on ecd.prm.id = lc.prm.id"
						+ " inner join ContractualSituation cos on cos.ixnebexContractualData.id = ecd.id"
						+ " where lc.prm.archived = false"
						+ " and cos.segment in :segments"
						+ " and rfd.rfp.id in :rfpId ", ScoreCurve.class)
				.setParameter("segments", segments)
				.setParameter("rfpId", rfpId)
				.getResultList();
	}

	/**
	 * Filters only on detail archiving, not on segment or on the Prm's own archived flag.
	 */
	public List<ScoreCurve> findByPrmRefAndRfpId(String prmReference, Long rfpId) {
		return getEntityManager()
				.createQuery("select sc from ScoreCurve sc"
								+ " inner join LoadCurve lc on lc.curve.id = sc.curve.id"
								+ " inner join RfpDetail rfd on rfd.prm.id = lc.prm.id and rfd.archived = false"
								+ " where lc.prm.reference = :prmReference and rfd.rfp.id = :rfpId", ScoreCurve.class)
				.setParameter("rfpId", rfpId)
				.setParameter("prmReference", prmReference)
				.getResultList();
	}

}
