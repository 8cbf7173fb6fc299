// Stand-in for Citadel's com.github.alexthe666.citadel.client.model.TabulaModelRenderUtils: the box of a bone.
package com.github.alexthe666.citadel.client.model;

public class TabulaModelRenderUtils {
    /**
     * Keeps only the box's two corners, while Citadel's ModelBox also builds the textured faces it
     * draws.
     */
    public static class ModelBox {
        public final float posX1;
        public final float posY1;
        public final float posZ1;
        public final float posX2;
        public final float posY2;
        public final float posZ2;

        public ModelBox(float x, float y, float z, float width, float height, float depth) {
            this.posX1 = x;
            this.posY1 = y;
            this.posZ1 = z;
            this.posX2 = x + width;
            this.posY2 = y + height;
            this.posZ2 = z + depth;
        }
    }
}
