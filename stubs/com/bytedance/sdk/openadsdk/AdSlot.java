// Stand-in for the ad SDK (not the real one): only the members this app calls. See README.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String codeId;
    /** Height asked for a banner, in dp. */
    final float expressHeight;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        expressHeight = builder.expressHeight;
    }

    public static class Builder {
        private String codeId;
        private float expressHeight = 50f;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * The width is dropped here, unlike the SDK's AdSlot, which keeps both accepted sizes.
         */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
