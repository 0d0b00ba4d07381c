// Stand-in for the sign-in service's UserProfileChangeRequest.
package com.google.firebase.auth;

/**
 * Carries a display name only; no photo URI setter.
 */
public class UserProfileChangeRequest {
    final String displayName;

    private UserProfileChangeRequest(String displayName) {
        this.displayName = displayName;
    }

    public static class Builder {
        private String displayName;

        public Builder setDisplayName(String name) {
            displayName = name;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName);
        }
    }
}
