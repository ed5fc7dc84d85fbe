/*
 * Holds consent request settings built through Builder. The constructor copies the builder's
 * fields through static accessors, so changing the builder afterward does not affect a request
 * that is already built. A field the builder never set reads back as false or null.
 */
package consent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;

// Representa os parâmetros de solicitação de consentimento.
public class ConsentRequest {
    private final ConsentDebugSettings debugSettings;
    private final boolean tagForUnderAge;
    private final String tagValue;

    /**
     * Package-private, so code outside this package must go through Builder.build.
     */
    ConsentRequest(Builder builder) {
        tagForUnderAge = Builder.tagForUnderAgeOf(builder);
        tagValue = Builder.tagValueOf(builder);
        debugSettings = Builder.debugSettingsOf(builder);
    }

    @Nullable
    public ConsentDebugSettings getDebugSettings() {
        return debugSettings;
    }

    public boolean isTagForUnderAge() {
        return tagForUnderAge;
    }

    @Nullable
    public final String getTagValue() {
        return tagValue;
    }

    public static final class Builder {
        private boolean tagForUnderAge;
        private String tagValue;
        private ConsentDebugSettings debugSettings;

        static ConsentDebugSettings debugSettingsOf(Builder builder) {
            return builder.debugSettings;
        }

        static String tagValueOf(Builder builder) {
            return builder.tagValue;
        }

        static boolean tagForUnderAgeOf(Builder builder) {
            return builder.tagForUnderAge;
        }

        @NonNull
        public ConsentRequest build() {
            return new ConsentRequest(this);
        }

        @NonNull
        public Builder setTagForUnderAge(boolean value) {
            // Returns the same builder so that calls can be chained before build.
            this.tagForUnderAge = value;
            return this;
        }
    }
}
