/*
 * Completion hook with no arguments; CheckTask calls onFinished on the UI thread once
 * authentication ends.
 */
package fr.fenvavio.anhds.actions.callback;

public interface Callback {

    void onFinished();
}
