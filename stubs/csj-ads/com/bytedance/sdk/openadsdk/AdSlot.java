// Stand-in for the CSJ ad SDK: an ad request (code id, sizes, count, user, mediation extras).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

/**
 * An immutable request made by Builder. Only the code id, image width, template size and ad count
 * can be read back; load type, orientation, user id, image height and mediation extras are stored
 * but not exposed.
 */
public final class AdSlot {
    private final String codeId;
    private final TTAdLoadType adLoadType;
    private final int orientation;
    private final String userId;
    private final MediationAdSlot mediationAdSlot;
    private final int imgAcceptedWidth;
    private final int imgAcceptedHeight;
    private final float expressViewAcceptedWidth;
    private final float expressViewAcceptedHeight;
    private final int adCount;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        adLoadType = b.adLoadType;
        orientation = b.orientation;
        userId = b.userId;
        mediationAdSlot = b.mediationAdSlot;
        imgAcceptedWidth = b.imgAcceptedWidth;
        imgAcceptedHeight = b.imgAcceptedHeight;
        expressViewAcceptedWidth = b.expressViewAcceptedWidth;
        expressViewAcceptedHeight = b.expressViewAcceptedHeight;
        adCount = b.adCount;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public int getAdCount() {
        return adCount;
    }

    public static final class Builder {
        private String codeId;
        private TTAdLoadType adLoadType = TTAdLoadType.UNKNOWN;
        private int orientation = TTAdConstant.VERTICAL;
        private String userId;
        private MediationAdSlot mediationAdSlot;
        private int imgAcceptedWidth;
        private int imgAcceptedHeight;
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;
        private int adCount = 1;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            this.adLoadType = type;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot slot) {
            this.mediationAdSlot = slot;
            return this;
        }

        /** Image size in px. */
        public Builder setImageAcceptedSize(int width, int height) {
            this.imgAcceptedWidth = width;
            this.imgAcceptedHeight = height;
            return this;
        }

        /** Template size in dp; a height of 0 lets the ad choose its height. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressViewAcceptedWidth = width;
            this.expressViewAcceptedHeight = height;
            return this;
        }

        /** Ads per load, 1 to 3. */
        public Builder setAdCount(int count) {
            this.adCount = Math.max(1, Math.min(3, count));
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
