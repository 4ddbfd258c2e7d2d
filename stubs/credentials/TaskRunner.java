// Stand-in for the renamed credential-manager SDK (androidx.credentials.GetCredentialRequest, not on Maven Central): the options a sign-in asks for.
package credentials;

import androidx.credentials.CredentialOption;

import java.util.ArrayList;
import java.util.List;

public class TaskRunner {
    public final List<CredentialOption> credentialOptions;
    public final boolean preferImmediate;
    public final boolean autoSelect;

    private TaskRunner(Builder builder) {
        credentialOptions = new ArrayList<>(builder.options);
        preferImmediate = builder.preferImmediate;
        autoSelect = builder.autoSelect;
    }

    public static class Builder {
        private final List<CredentialOption> options = new ArrayList<>();
        private boolean preferImmediate;
        private boolean autoSelect;

        public Builder addCredentialOption(CredentialOption option) {
            options.add(option);
            return this;
        }

        public Builder setPreferImmediate(boolean preferImmediate) {
            this.preferImmediate = preferImmediate;
            return this;
        }

        public Builder setAutoSelect(boolean autoSelect) {
            this.autoSelect = autoSelect;
            return this;
        }

        public TaskRunner build() {
            return new TaskRunner(this);
        }
    }
}
