/*
 * Holds one user action as four final numeric fields, copied from a Builder when build is called;
 * arrays of these are what TapAdManager.uploadUserAction passes to its upload model.
 */
package com.tapsdk.tapad;

public class UserAction {
    public final int actionType;
    public final long actionTime;
    public final int amount;
    public final int winStatus;

    public UserAction(Builder builder) {
        this.actionType = builder.actionType;
        this.actionTime = builder.actionTime;
        this.amount = builder.amount;
        this.winStatus = builder.winStatus;
    }

    /**
     * Fields never set stay 0, the Java default for int and long; each with method returns this
     * builder so calls chain, and build can be called again for another copy.
     */
    public static class Builder {
        private int actionType;
        private long actionTime;
        private int amount;
        private int winStatus;

        public Builder withActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder withActionTime(long actionTime) {
            this.actionTime = actionTime;
            return this;
        }

        public Builder withAmount(int amount) {
            this.amount = amount;
            return this;
        }

        public Builder withWinStatus(int winStatus) {
            this.winStatus = winStatus;
            return this;
        }

        public UserAction build() {
            return new UserAction(this);
        }
    }
}
