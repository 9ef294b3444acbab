// Runtime glue of the stand-in: gives @Inject/@PersistenceContext EntityManager fields the entity manager of the current transaction.
package org.cyberix.start;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

@ApplicationScoped
public class EntityManagerProducer {

    @Produces
    public EntityManager entityManager() {
        return Jpa.entityManager();
    }

    @Produces
    public EntityManagerFactory entityManagerFactory() {
        return Jpa.factory();
    }
}
