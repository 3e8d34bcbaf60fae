/*
 * Names the app's top-level sections, from fixtures and logs to results and logout.
 */
package za.co.melmerix;

public enum AppSection {
    FIXTURES,
    LOGS,
    RESULTS, LOGOUT
}
