/*
 * Receives one trial check result: whether it came from the server, a status text and the days
 * left.
 */
package unnamed;

public interface TrialCallback {
    void onTrialStatus(boolean fromServer, String status, int daysLeft);
}
