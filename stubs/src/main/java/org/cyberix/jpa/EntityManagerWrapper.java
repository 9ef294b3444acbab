// Stand-in for the billing platform's EntityManagerWrapper: gives the entity manager of the current transaction.
package org.cyberix.jpa;

import javax.persistence.EntityManager;

import org.cyberix.start.Jpa;

@CyberixJpa
public class EntityManagerWrapper {

    public EntityManager getEntityManager() {
        return Jpa.entityManager();
    }
}
