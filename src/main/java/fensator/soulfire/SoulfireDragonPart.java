/*
 * A sub-hitbox of the dragon that has its own size but no behaviour of its own. It sends damage
 * and interactions to the parent entity and counts as the same entity as that parent. resize
 * scales the base width and height given at construction.
 */
package fensator.soulfire;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class SoulfireDragonPart extends PartEntity<SoulfireDragonEntity> {
    private final String partName;
    private final float baseWidth;
    private final float baseHeight;
    /**
     * Rebuilt from the base dimensions on each resize, so scaling never compounds. For example,
     * base 2x1 at scale 1.5 gives 3x1.5, whatever scale was used before.
     */
    private EntityDimensions size;

    public SoulfireDragonPart(SoulfireDragonEntity parent, String name, float width, float height) {
        super(parent);
        partName = name;
        baseWidth = width;
        baseHeight = height;
        size = EntityDimensions.m_20395_(width, height);
        m_6210_();
    }

    public String getPartName() { return partName; }

    public void resize(float scale) { size = EntityDimensions.m_20395_(baseWidth * scale, baseHeight * scale); m_6210_(); }

    /**
     * size is null until the constructor assigns it. Any call made during super(parent) therefore
     * gets a 0.5 by 0.5 fallback.
     */
    @Override public EntityDimensions m_6972_(Pose pose) { return size == null ? EntityDimensions.m_20395_(.5F, .5F) : size; }

    @Override public boolean m_6087_() { return true; }

    @Override public boolean m_7306_(Entity entity) { return this == entity || getParent() == entity; }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        return getParent().m_6469_(source, amount);
    }

    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return getParent().m_6096_(player, hand);
    }

    @Override public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) {
        // Turns a position relative to this part into one relative to the parent. For example,
        // with the part at (10,64,5), the parent at (8,64,5) and vec (0.2,1,0), the parent
        // receives (2.2,1,0).
        return getParent().m_7111_(player, vec.m_82549_(m_20182_()).m_82546_(getParent().m_20182_()), hand);
    }

    @Override protected void m_8097_() { }
    /**
     * The two CompoundTag overrides read and write nothing, so the part keeps no NBT of its own.
     */
    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { }
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { }
}
