package leclerc.siplec.ccpro.utils.scripts;

/**
 * Outcome of handling one entry: success, skip (nothing done, not an error) or error with its message
 * and optional error code. SUCCESS and SKIP are shared instances, so callers may compare them by identity.
 */
public class HandlingResult {

    public enum ResultType {
        SUCCESS,
        SKIP,
        ERROR
    }

    /**
     * SUCCESS and SKIP are shared, but each error call builds a new object, so every error keeps
     * its own message and code.
     */
    public static final HandlingResult SUCCESS = new HandlingResult(ResultType.SUCCESS, null, null);
    public static final HandlingResult SKIP = new HandlingResult(ResultType.SKIP, null, null);

    public final ResultType type;
    public final String error;
    public final String code;

    protected HandlingResult(ResultType type, String error, String code) {
        this.type = type;
        this.error = error;
        this.code = code;
    }

    public static HandlingResult error(String error) {
        return new HandlingResult(ResultType.ERROR, error, null);
    }

    public static HandlingResult error(String error, String code) {
        return new HandlingResult(ResultType.ERROR, error, code);
    }

    /**
     * This compares the type, not the instance, so a CreationResult built by ok also counts as a
     * success.
     */
    public boolean isSuccess() {
        return type == ResultType.SUCCESS;
    }

    public boolean isSkip() {
        return type == ResultType.SKIP;
    }

    public boolean isError() {
        return type == ResultType.ERROR;
    }

    @Override
    public String toString() {
        // An error with code "E1" and message "bad" prints as "ERROR E1 : bad", and SUCCESS prints
        // as just "SUCCESS".
        return type + (code == null ? "" : " " + code) + (error == null ? "" : " : " + error);
    }
}
