package timing;

/**
 * A clock: the current time in milliseconds.
 */
public interface BackupClickListener {
    long nowMillis();
}
