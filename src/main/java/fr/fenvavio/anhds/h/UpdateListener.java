/*
 * Callback that VersionCheckTask invokes with true when a newer version is available.
 */
package fr.fenvavio.anhds.h;

public interface UpdateListener {

    void onResult(boolean value);

}
