package app.ui.callback;

/**
 * A piece of work run later, such as a dialog button's action.
 */
@FunctionalInterface
public interface Task {

    void execute();
}
