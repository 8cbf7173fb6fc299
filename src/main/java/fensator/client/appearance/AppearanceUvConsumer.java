package fensator.client.appearance;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * A VertexConsumer that hands every call on to {@code delegate} and counts the finished vertices,
 * so a subclass can remap the texture coordinates of each face in {@link #m_7421_}.
 */
public abstract class AppearanceUvConsumer implements VertexConsumer {
    protected final VertexConsumer delegate;
    /** Vertices finished so far; the vertex being built has index {@code vertices}. */
    protected int vertices;

    protected AppearanceUvConsumer(VertexConsumer delegate) {
        this.delegate = delegate;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        delegate.m_5483_(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        delegate.m_6122_(red, green, blue, alpha);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        delegate.m_7421_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        delegate.m_7122_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        delegate.m_7120_(u, v);
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        delegate.m_5601_(x, y, z);
        return this;
    }

    @Override
    public void m_5752_() {
        delegate.m_5752_();
        vertices++;
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        delegate.m_7404_(red, green, blue, alpha);
    }
}
