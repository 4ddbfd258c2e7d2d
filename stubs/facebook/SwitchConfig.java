// Stand-in for the renamed Facebook SDK switches (not on Maven Central).
package facebook;

public enum SwitchConfig {
    APP_EVENTS
}
