/*
 * Declares a single boolean check operation for implementers to answer.
 */
package app.diag;

public interface Checkable {
    boolean check();
}
