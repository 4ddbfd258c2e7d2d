/*
 * Base class for a volatile on/off flag, false until set, that can be reset.
 */
package app.diag;

public abstract class ToggleState {
    protected volatile boolean enabled = false;

    ToggleState() { }

    public void reset() {
        enabled = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
