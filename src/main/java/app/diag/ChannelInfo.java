/*
 * Read-only contract for a labeled collection of integer values looked up by index.
 */
package app.diag;

public interface ChannelInfo {
    int getCount();
    String getLabel();
    int getValue(int i);
}
