// Runtime glue of the stand-in: Hibernate on PostgreSQL and the thread's container-managed transactions.
package org.cyberix.start;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.ejb.EJBTransactionRolledbackException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.persistence.spi.ClassTransformer;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.jpa.HibernatePersistenceProvider;

/**
 * One EntityManagerFactory for the process. Each thread keeps a stack of frames: a frame with a transaction
 * (REQUIRED/REQUIRES_NEW) or without (NOT_SUPPORTED/NEVER, or no frame at all). {@link #entityManager()} is a
 * proxy that always speaks to the entity manager of the thread's current frame, as a container-managed
 * entity manager does.
 */
public final class Jpa {

    private static volatile EntityManagerFactory emf;

    private static final ThreadLocal<Deque<Frame>> FRAMES = ThreadLocal.withInitial(ArrayDeque::new);

    /** Entity manager used outside any frame (e.g. the start's own reads), one per thread. */
    private static final ThreadLocal<Frame> AMBIENT = new ThreadLocal<>();

    private static final EntityManager PROXY = (EntityManager) Proxy.newProxyInstance(Jpa.class.getClassLoader(), new Class<?>[] { EntityManager.class },
        (proxy, method, args) -> {
            if (method.getName().equals("toString") && (args == null || args.length == 0)) {
                return "EntityManager of the current transaction";
            }
            try {
                return method.invoke(currentFrame().entityManager(), args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });

    private Jpa() {
    }

    static final class Frame {
        final boolean transactional;
        EntityManager em;

        Frame(boolean transactional) {
            this.transactional = transactional;
        }

        EntityManager entityManager() {
            if (em == null) {
                em = factory().createEntityManager();
                if (transactional) {
                    em.getTransaction().begin();
                }
            }
            return em;
        }
    }

    // ------------------------------------------------------------------ settings

    /** A setting: system property {@code name}, else environment variable {@code env}, else the default. */
    public static String setting(String name, String env, String defaultValue) {
        String value = System.getProperty(name);
        if (value == null || value.isEmpty()) {
            value = System.getenv(env);
        }
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static String jdbcUrl() {
        String url = setting("db.url", "DB_URL", null);
        if (url != null) {
            return url;
        }
        return "jdbc:postgresql://" + setting("db.host", "DB_HOST", "localhost") + ":" + setting("db.port", "DB_PORT", "5432") + "/"
                + setting("db.name", "DB_NAME", "cyberix");
    }

    // ------------------------------------------------------------------ factory

    public static synchronized void start(Collection<Class<?>> entityClasses) {
        if (emf != null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (Class<?> c : entityClasses) {
            names.add(c.getName());
        }
        Map<String, Object> props = new HashMap<>();
        props.put("javax.persistence.jdbc.driver", "org.postgresql.Driver");
        props.put("javax.persistence.jdbc.url", jdbcUrl());
        props.put("javax.persistence.jdbc.user", setting("db.user", "DB_USER", "cyberix"));
        props.put("javax.persistence.jdbc.password", setting("db.password", "DB_PASSWORD", "cyberix"));
        props.put("hibernate.dialect", "org.hibernate.dialect.PostgreSQL10Dialect");
        props.put("hibernate.hbm2ddl.auto", setting("hibernate.hbm2ddl.auto", "HIBERNATE_HBM2DDL_AUTO", "update"));
        props.put("hibernate.show_sql", setting("hibernate.show_sql", "HIBERNATE_SHOW_SQL", "false"));
        props.put("hibernate.connection.pool_size", "20");
        props.put("hibernate.jdbc.lob.non_contextual_creation", "true");
        // Entities read in one transaction are often navigated after it (as in the platform's long jobs).
        props.put("hibernate.enable_lazy_load_no_trans", "true");
        props.put("hibernate.archive.autodetection", "");
        props.put("hibernate.metadata_builder_contributor", new PlatformTypes());
        Unit unit = new Unit(names);
        StandInSequences.addTo(entityClasses, unit.mappingFiles, loader -> unit.classLoader = loader);
        emf = new HibernatePersistenceProvider().createContainerEntityManagerFactory(unit, props);
        applyCustomTables();
    }

    /** The program's custom tables (custom_tables.sql of its resources), created after Hibernate's schema. */
    private static void applyCustomTables() {
        String sql;
        try (InputStream in = Jpa.class.getClassLoader().getResourceAsStream("custom_tables.sql")) {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read custom_tables.sql", e);
        }
        inNewTransaction(() -> {
            entityManager().unwrap(Session.class).doWork(connection -> {
                try (Statement statement = connection.createStatement()) {
                    statement.execute(sql);
                }
            });
            return null;
        });
    }

    public static EntityManagerFactory factory() {
        if (emf == null) {
            throw new IllegalStateException("JPA is not started");
        }
        return emf;
    }

    public static synchronized void stop() {
        if (emf != null) {
            emf.close();
            emf = null;
        }
    }

    // ------------------------------------------------------------------ frames

    /** The entity manager of the current transaction (a proxy, safe to keep in fields). */
    public static EntityManager entityManager() {
        return PROXY;
    }

    static Frame currentFrame() {
        Frame top = FRAMES.get().peek();
        if (top != null) {
            return top;
        }
        // Outside any frame, one entity manager per thread is kept until closeAmbient, so entities
        // it loads stay managed across calls. A container's transaction-scoped entity manager
        // instead detaches them after each call made without a transaction.
        Frame ambient = AMBIENT.get();
        if (ambient == null) {
            ambient = new Frame(false);
            AMBIENT.set(ambient);
        }
        return ambient;
    }

    public static boolean isTransactionActive() {
        Frame top = FRAMES.get().peek();
        return top != null && top.transactional;
    }

    /** Runs the work in a new transaction of its own, committed at the end, rolled back on a runtime exception. */
    public static <T> T inNewTransaction(Callable<T> work) {
        return call(new Frame(true), work, true);
    }

    /** Runs the work in the current transaction, or in a new one if there is none. */
    public static <T> T inTransaction(Callable<T> work) {
        if (isTransactionActive()) {
            return unchecked(work);
        }
        return inNewTransaction(work);
    }

    /** Runs the work with the current transaction suspended. */
    public static <T> T withoutTransaction(Callable<T> work) {
        return call(new Frame(false), work, false);
    }

    static <T> T unchecked(Callable<T> work) {
        try {
            return work.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pushes the frame, runs the work, then commits (or rolls back) and closes the frame's entity manager. */
    static <T> T call(Frame frame, Callable<T> work, boolean rollbackOnChecked) {
        try {
            // Because inNewTransaction passes true, a checked exception from the work rolls its
            // transaction back too. This differs from the EJB default, where a checked application
            // exception leaves the transaction to commit unless that exception is marked for
            // rollback.
            return callChecked(frame, work, e -> e instanceof RuntimeException || e instanceof Error || rollbackOnChecked);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            // A checked exception from the work reaches the caller wrapped in
            // IllegalStateException, whereas an EJB container hands a checked application
            // exception to the caller unchanged.
            throw new IllegalStateException(e);
        }
    }

    interface RollbackRule {
        boolean rollback(Throwable t);
    }

    static <T> T callChecked(Frame frame, Callable<T> work, RollbackRule rule) throws Exception {
        Deque<Frame> frames = FRAMES.get();
        frames.push(frame);
        boolean ok = false;
        Throwable failure = null;
        try {
            T result = work.call();
            ok = true;
            return result;
        } catch (Exception | Error e) {
            failure = e;
            throw e;
        } finally {
            frames.pop();
            EntityManager em = frame.em;
            if (em != null) {
                try {
                    if (frame.transactional) {
                        EntityTransaction tx = em.getTransaction();
                        if (tx.isActive()) {
                            if ((ok || (failure != null && !rule.rollback(failure))) && !tx.getRollbackOnly()) {
                                tx.commit();
                            } else {
                                tx.rollback();
                                if (ok) {
                                    // as a container does when it must roll back at commit: the caller is told
                                    throw new EJBTransactionRolledbackException("Transaction marked for rollback only: rolled back");
                                }
                            }
                        }
                    }
                } finally {
                    em.close();
                }
            }
        }
    }

    /** Closes this thread's entity manager used outside transactions. */
    public static void closeAmbient() {
        Frame ambient = AMBIENT.get();
        if (ambient != null && ambient.em != null) {
            ambient.em.close();
        }
        AMBIENT.remove();
    }

    /** The persistence unit: the mapped classes found by the start, no persistence.xml. */
    private static final class Unit implements PersistenceUnitInfo {
        private final List<String> classes;
        private final List<String> mappingFiles = new ArrayList<>();
        private ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        Unit(List<String> classes) {
            this.classes = classes;
        }

        @Override
        public String getPersistenceUnitName() {
            return "cyberix";
        }

        @Override
        public String getPersistenceProviderClassName() {
            return HibernatePersistenceProvider.class.getName();
        }

        /**
         * Transactions here are resource-local, begun and ended on each frame's EntityTransaction,
         * not JTA transactions as in an EJB container.
         */
        @Override
        public PersistenceUnitTransactionType getTransactionType() {
            return PersistenceUnitTransactionType.RESOURCE_LOCAL;
        }

        @Override
        public DataSource getJtaDataSource() {
            return null;
        }

        @Override
        public DataSource getNonJtaDataSource() {
            return null;
        }

        @Override
        public List<String> getMappingFileNames() {
            return mappingFiles;
        }

        @Override
        public List<URL> getJarFileUrls() {
            return new ArrayList<>();
        }

        @Override
        public URL getPersistenceUnitRootUrl() {
            return null;
        }

        @Override
        public List<String> getManagedClassNames() {
            return classes;
        }

        @Override
        public boolean excludeUnlistedClasses() {
            return true;
        }

        @Override
        public SharedCacheMode getSharedCacheMode() {
            return SharedCacheMode.NONE;
        }

        @Override
        public ValidationMode getValidationMode() {
            return ValidationMode.NONE;
        }

        @Override
        public Properties getProperties() {
            return new Properties();
        }

        @Override
        public String getPersistenceXMLSchemaVersion() {
            return "2.2";
        }

        @Override
        public ClassLoader getClassLoader() {
            return classLoader;
        }

        /**
         * Any transformer offered is ignored here, whereas a JPA container must apply it to the
         * classes its unit's class loader loads afterwards.
         */
        @Override
        public void addTransformer(ClassTransformer transformer) {
        }

        /**
         * Gives null here, where the JPA contract asks for a new temporary class loader.
         */
        @Override
        public ClassLoader getNewTempClassLoader() {
            return null;
        }
    }
}
