// Stand-in for androidx.work.ExistingWorkPolicy: only the policy the callers use.
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE
}
