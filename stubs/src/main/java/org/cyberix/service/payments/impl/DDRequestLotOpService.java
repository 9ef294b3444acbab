// Stand-in for the billing platform's DDRequestLotOpService: only the members this project uses.
package org.cyberix.service.payments.impl;

import org.cyberix.model.payments.PaymentOrRefundEnum;
import org.cyberix.model.payments.DDRequestOpStatusEnum;
import org.cyberix.model.payments.DDRequestBuilder;
import org.cyberix.model.admin.Seller;
import java.util.List;
import javax.ejb.Stateless;

import org.cyberix.model.payments.DDRequestLotOp;
import org.cyberix.service.base.PersistenceService;

@Stateless
public class DDRequestLotOpService extends PersistenceService<DDRequestLotOp> {

    /** The waiting lot operations of the builder, of the seller when one is given, oldest first. */
    public List<DDRequestLotOp> getDDRequestOps(DDRequestBuilder ddRequestBuilder, Seller seller, PaymentOrRefundEnum paymentOrRefundEnum) {
        return getEntityManager()
            .createQuery("SELECT o FROM DDRequestLotOp o WHERE o.status = :status AND o.ddRequestBuilder = :builder AND o.paymentOrRefundEnum = :paymentOrRefund"
                    + (seller == null ? "" : " AND o.seller = :seller") + " ORDER BY o.id", DDRequestLotOp.class)
            .setParameter("status", DDRequestOpStatusEnum.WAIT).setParameter("builder", ddRequestBuilder).setParameter("paymentOrRefund", paymentOrRefundEnum)
            .getResultList().stream().filter(o -> seller == null || seller.equals(o.getSeller())).collect(java.util.stream.Collectors.toList());
    }
}
