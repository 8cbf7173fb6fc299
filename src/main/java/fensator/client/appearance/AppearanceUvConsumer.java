package fensator.client.appearance;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraftforge.client.model.pipeline.VertexConsumerWrapper;

/**
 * A VertexConsumer that hands every call on to {@code delegate} and counts the finished vertices,
 * so a subclass can remap the texture coordinates of each face in {@link #m_7421_}.
 */
public abstract class AppearanceUvConsumer extends VertexConsumerWrapper {
    protected final VertexConsumer delegate;
    /** Vertices finished so far; the vertex being built has index {@code vertices}. */
    protected int vertices;

    protected AppearanceUvConsumer(VertexConsumer delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public void m_5752_() {
        super.m_5752_();
        vertices++;
    }
}
