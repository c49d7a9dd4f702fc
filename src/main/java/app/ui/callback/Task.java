package app.ui.callback;

/**
 * A piece of work run later, such as a dialog button's action. A task that also has a result, like
 * a settings check, gives it through getResult.
 */
@FunctionalInterface
public interface Task<T> {

    void execute();

    /**
     * Runs the task; a plain task has no result. A task with one returns it, or throws its failure
     * as failureType.
     */
    default <X extends Throwable> T getResult(Class<X> failureType) throws X {
        execute();
        return null;
    }

    /**
     * The task is complete when it is handed out, so the listener is called at once.
     */
    default Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }
}
