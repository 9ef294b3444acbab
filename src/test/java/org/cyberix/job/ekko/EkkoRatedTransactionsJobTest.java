/*
 * Stores open wallet operations with code CH_REC_EKKO_ABO for a new user account, runs the EKKO
 * rated-transactions job with no parameters, and inspects the single rated transaction created for
 * that account. The first test checks that two operations of 10 and 20 sum into one transaction
 * with amount 30 and quantity 2, named after the charge instance, and that both operations become
 * TREATED. The second checks that amounts 10, 10 and 11 still give one transaction with the right
 * totals.
 */
package org.cyberix.job.ekko;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;

import javax.persistence.EntityManager;

import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.Tax;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.start.JobRunner;
import org.cyberix.start.Jpa;
import org.cyberix.start.TestPlatform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** EkkoRatedTransactionsJob through the start's job runner: the open EKKO subscription operations of a user account become one rated transaction. */
class EkkoRatedTransactionsJobTest {

    @BeforeAll
    static void boot() {
        TestPlatform.boot();
    }

    @Test
    void aggregatesOpenEkkoOperationsOfUserAccountIntoOneRatedTransaction() {
        String code = "EKKO_" + System.nanoTime();
        Long[] ids = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            UserAccount userAccount = new UserAccount();
            userAccount.setCode(code);
            em.persist(userAccount);
            Tax tax = new Tax();
            tax.setCode("TAX_" + code);
            tax.setPercent(new BigDecimal("20"));
            em.persist(tax);
            ChargeInstance charge = new ChargeInstance();
            charge.setCode("CI_" + code);
            em.persist(charge);
            return new Long[] { userAccount.getId(), store(userAccount, tax, charge, "10"), store(userAccount, tax, charge, "20") };
        });

        // The assertions below look only at rows of this user account's id, found through a query
        // in a fresh transaction.
        JobRunner.run("EkkoRatedTransactionsJob", Collections.emptyMap());

        Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            // getSingleResult fails if the job created no rated transaction, or more than one, for
            // this user account.
            RatedTransaction rt = em.createQuery("select r from RatedTransaction r where r.userAccount.id = :ua", RatedTransaction.class)
                .setParameter("ua", ids[0]).getSingleResult();
            assertEquals("CI_" + code, rt.getCode());
            // compareTo ignores scale, so both 30 and 30.00 pass, where BigDecimal.equals would
            // reject a differing scale.
            assertEquals(0, new BigDecimal("30").compareTo(rt.getAmountWithoutTax()));
            assertEquals(0, new BigDecimal("2").compareTo(rt.getQuantity()));
            assertEquals(WalletOperationStatusEnum.TREATED, em.find(WalletOperation.class, ids[1]).getStatus());
            assertEquals(WalletOperationStatusEnum.TREATED, em.find(WalletOperation.class, ids[2]).getStatus());
            return null;
        });
    }

    @Test
    void createsTheRatedTransactionWhenTheUnitAmountDoesNotDivideExactly() {
        String code = "EKKO_" + System.nanoTime();
        Long userAccountId = Jpa.inNewTransaction(() -> {
            EntityManager em = Jpa.entityManager();
            UserAccount userAccount = new UserAccount();
            userAccount.setCode(code);
            em.persist(userAccount);
            Tax tax = new Tax();
            tax.setCode("TAX_" + code);
            tax.setPercent(new BigDecimal("20"));
            em.persist(tax);
            ChargeInstance charge = new ChargeInstance();
            charge.setCode("CI_" + code);
            em.persist(charge);
            store(userAccount, tax, charge, "10");
            store(userAccount, tax, charge, "10");
            // The amounts 10 + 10 + 11 = 31 over a quantity of 3 give a unit amount of 31/3, which
            // has no finite decimal form. The totals 31 and 3 must still come out.
            store(userAccount, tax, charge, "11");
            return userAccount.getId();
        });

        JobRunner.run("EkkoRatedTransactionsJob", Collections.emptyMap());

        RatedTransaction rt = Jpa.inNewTransaction(() -> Jpa.entityManager().createQuery("select r from RatedTransaction r where r.userAccount.id = :ua", RatedTransaction.class)
            .setParameter("ua", userAccountId).getSingleResult());
        assertEquals(0, new BigDecimal("31").compareTo(rt.getAmountWithoutTax()));
        assertEquals(0, new BigDecimal("3").compareTo(rt.getQuantity()));
    }

    /**
     * Each operation has quantity 1, a tax of amount/5 (10 gives 2, i.e. 20 percent) and an amount
     * with tax of amount × 1.2 (10 gives 12). Dividing by 5 always ends in a finite decimal, so
     * the divide needs no rounding mode.
     */
    private static Long store(UserAccount userAccount, Tax tax, ChargeInstance charge, String amount) {
        WalletOperation wo = new WalletOperation();
        wo.setCode("CH_REC_EKKO_ABO");
        wo.setStatus(WalletOperationStatusEnum.OPEN);
        wo.setUserAccount(userAccount);
        wo.setTax(tax);
        wo.setChargeInstance(charge);
        wo.setAmountWithoutTax(new BigDecimal(amount));
        wo.setAmountTax(new BigDecimal(amount).divide(new BigDecimal("5")));
        wo.setAmountWithTax(new BigDecimal(amount).multiply(new BigDecimal("1.2")));
        wo.setQuantity(BigDecimal.ONE);
        wo.setOperationDate(new java.util.Date());
        Jpa.entityManager().persist(wo);
        return wo.getId();
    }
}
