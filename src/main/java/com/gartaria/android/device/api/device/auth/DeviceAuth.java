/*
 * AuthState is a value type compared by username, state and session-key content; state is its only
 * mutable field, and logout() changes it in place, so every holder of that instance sees the
 * logout.
 */
package com.gartaria.android.device.api.device.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;

/**
 * Authentication types of a device: the current auth state, its listener and the login error.
 */
public class DeviceAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(AuthState authState);
    }

    public static class Error extends Exception {
        public Error(String message) {
            super(message);
        }
    }

    public static class AuthState {

        public enum State {
            LOGGED_IN, LOGGED_OUT
        }

        /**
         * Stays LOGGED_OUT for good: logout() is the only mutator and only sets LOGGED_OUT, so
         * this one instance can be shared.
         */
        public static final AuthState ANONYMOUS = new AuthState("anonymous", State.LOGGED_OUT);

        @NonNull
        private final String username;
        @NonNull
        private State state;
        /**
         * Only a SCRAM login gives a session key; null otherwise.
         */
        @Nullable
        private final byte[] sessionKey;

        /**
         * The one-argument form means logged in without a session key.
         */
        public AuthState(@NonNull String username) {
            this(username, State.LOGGED_IN);
        }

        public AuthState(@NonNull String username, @NonNull State state) {
            this(username, state, null);
        }

        public AuthState(@NonNull String username, @NonNull State state, @Nullable byte[] sessionKey) {
            this.username = username;
            this.state = state;
            this.sessionKey = sessionKey;
        }

        @NonNull
        public String getUsername() {
            return username;
        }

        @NonNull
        public State getState() {
            return state;
        }

        @Nullable
        public byte[] getSessionKey() {
            // Returns the stored array itself, and the constructor keeps the caller's array too,
            // so changes to it show in this state.
            return sessionKey;
        }

        public boolean isLoggedIn() {
            return state == State.LOGGED_IN;
        }

        public void logout() {
            this.state = State.LOGGED_OUT;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AuthState authState = (AuthState) o;
            // Two null keys are equal; because state takes part, an instance's equality and hash
            // change once logout() runs.
            return username.equals(authState.username) && state == authState.state
                    && Arrays.equals(sessionKey, authState.sessionKey);
        }

        @Override
        public int hashCode() {
            // Arrays.hashCode hashes the key by content, matching Arrays.equals above.
            return 31 * Objects.hash(username, state) + Arrays.hashCode(sessionKey);
        }
    }
}
