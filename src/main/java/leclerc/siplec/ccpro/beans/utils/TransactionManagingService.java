package leclerc.siplec.ccpro.beans.utils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import leclerc.siplec.ccpro.utils.scripts.HandlingResult;
import leclerc.siplec.ccpro.utils.scripts.JobScript;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.MethodCallingUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.IEntity;
import org.cyberix.service.base.PersistenceService;
import org.cyberix.service.crm.impl.ProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the beans that manage their transactions themselves (bean-managed): each unit of work
 * passed to {@link #exec} runs in its own new transaction, so one failing item rolls back alone and
 * the others are kept.
 */
public abstract class TransactionManagingService {

    /**
     * Named after the runtime subclass, so log lines show which bean wrote them.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    @PersistenceContext
    protected EntityManager entityManager;

    @Inject
    protected ProviderService providerService;

    @Inject
    protected MethodCallingUtils methodCallingUtils;

    /**
     * Runs the work in a new transaction; an exception rolls it back and is given to onError.
     *
     * @return true when the work was committed
     */
    protected boolean exec(Runnable work, Consumer<Exception> onError) {
        try {
            // The work is wrapped as a callable returning null; its result is dropped, and
            // handlers pass results out through captured state.
            methodCallingUtils.callCallableInNewTx(() -> {
                work.run();
                return null;
            });
            return true;
        } catch (Exception e) {
            // Every rollback is logged here before onError runs, so callers need not log it again.
            log.error("transaction rolled back", e);
            if (onError != null) {
                onError.accept(e);
            }
            return false;
        }
    }

    /**
     * Runs the work in a new transaction; an exception rolls it back and is logged.
     */
    protected boolean exec(Runnable work) {
        return exec(work, null);
    }

    /**
     * Lists the entities matching the filters, pageSize at a time, and handles each one in its own
     * transaction, reporting the result to the job: SUCCESS counts OK, an error counts KO with its
     * message, SKIP counts nothing.
     *
     * @param onError given the exception of an entity whose handling failed (null: reported KO)
     */
    protected <E extends IEntity> void execOnEntity(JobScript.JobContext jobContext, PersistenceService<E> service,
            Map<String, Object> filters, BiFunction<JobScript.JobContext, E, HandlingResult> handler, int pageSize,
            Consumer<Exception> onError) {
        int first = 0;
        while (true) {
            // Sorting by id keeps each offset page in the same order between calls.
            List<E> page = service.list(new PaginationConfiguration(first, pageSize, filters, null, null, "id", "ASC"));
            for (E entity : page) {
                // A one-slot array because the lambda can only capture effectively final locals,
                // yet must hand the handler's result back.
                HandlingResult[] result = new HandlingResult[1];
                boolean done = exec(() -> result[0] = handler.apply(jobContext, entity),
                        onError != null ? onError : e -> jobContext.reportKO(entity.getId() + " : " + e.getMessage()));
                // A failed transaction was already reported through onError; a null result counts
                // nothing.
                if (!done || result[0] == null) {
                    continue;
                }
                // A result that is neither success nor error, such as SKIP, is not reported.
                if (result[0].isSuccess()) {
                    jobContext.reportOK();
                } else if (result[0].isError()) {
                    jobContext.reportKO(result[0].error);
                }
            }
            // A short page ends the loop. When the total is an exact multiple of pageSize, one
            // more empty page is fetched before stopping.
            if (page.size() < pageSize) {
                break;
            }
            first += pageSize;
        }
    }

    /**
     * Directory below the provider's root directory, created when missing.
     *
     * @return the directory, or null (reported to onError) when it cannot be created
     */
    protected File requireDir(String path, Consumer<String> onError) {
        // The root depends on the current provider's code.
        File root = new File(ParamBean.getInstance().getChrootDir(providerService.getProvider().getCode()));
        return requireDir(root, path, onError);
    }

    /**
     * Sub-directory of parent, created when missing.
     *
     * @return the directory, or null (reported to onError) when it cannot be created
     */
    protected File requireDir(File parent, String name, Consumer<String> onError) {
        File dir = new File(parent, name);
        // mkdirs also creates missing parents. A plain file already at this path makes it fail,
        // and null is returned.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            onError.accept("impossible de créer le répertoire " + dir.getAbsolutePath());
            return null;
        }
        return dir;
    }
}
