// Stand-in for the Pangle ad SDK's ad request: ad unit id, accepted image size and load type.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    /**
     * Kept but never read, as no ad is fetched, while the Pangle SDK uses this id to choose the ad
     * unit it loads.
     */
    private String codeId;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private TTAdLoadType adLoadType;

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            slot.adLoadType = type;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
