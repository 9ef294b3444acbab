/*
 * Pairs a handling outcome with the created object, built through the static factories; only ok
 * sets result, while skip and fail leave it null and the type says why.
 */
package leclerc.siplec.ccpro.utils.scripts;

/**
 * Outcome of creating an object: on success it carries the created object in {@link #result}.
 */
public class CreationResult<T> extends HandlingResult {

    public final T result;

    protected CreationResult(ResultType type, T result, String error, String code) {
        super(type, error, code);
        this.result = result;
    }

    public static <T> CreationResult<T> ok(T result) {
        return new CreationResult<>(ResultType.SUCCESS, result, null, null);
    }

    /**
     * Each call returns a new instance, so test it with isSkip, not by identity with
     * HandlingResult.SKIP.
     */
    public static <T> CreationResult<T> skip() {
        return new CreationResult<>(ResultType.SKIP, null, null, null);
    }

    public static <T> CreationResult<T> fail(String error) {
        return new CreationResult<>(ResultType.ERROR, null, error, null);
    }

    public static <T> CreationResult<T> fail(String error, String code) {
        return new CreationResult<>(ResultType.ERROR, null, error, code);
    }
}
