package app.device;

/**
 * Answer of a UserStatusChecker request, called on the checker's own thread.
 */
public interface ResultCallback {
    void onSuccess(String body);

    void onFailure();
}
