/*
 * Holds one ad request's space id and reward name and amount, set through Builder, and can be
 * written to and rebuilt from a Parcel.
 */
package com.tapsdk.tapad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad request of the host: the ad space, and for a reward video the reward that its listener
 * reports once the video has been watched.
 */
public class AdRequest implements Parcelable {
    public final long spaceId;
    public final String rewardName;
    public final int rewardAmount;

    public AdRequest(Builder builder) {
        this.spaceId = builder.spaceId;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
    }

    /**
     * Reads a long, a string and an int in the order writeToParcel writes them; changing one side
     * alone misreads every later field.
     */
    protected AdRequest(Parcel in) {
        spaceId = in.readLong();
        rewardName = in.readString();
        rewardAmount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(spaceId);
        dest.writeString(rewardName);
        dest.writeInt(rewardAmount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * The Parcelable contract looks up this static field to rebuild requests.
     */
    public static final Creator<AdRequest> CREATOR = new Creator<AdRequest>() {
        @Override
        public AdRequest createFromParcel(Parcel in) {
            return new AdRequest(in);
        }

        @Override
        public AdRequest[] newArray(int size) {
            return new AdRequest[size];
        }
    };

    /**
     * Unset values stay at 0, null and 0, as in a banner request that sets only the space id.
     */
    public static class Builder {
        private long spaceId;
        private String rewardName;
        private int rewardAmount;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
