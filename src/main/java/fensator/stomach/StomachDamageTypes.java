/*
 * Holds registry keys for two damage types in the mod's namespace, checks that test a DamageSource
 * against them, and factories that build sources of each type. Both factories look the type up in
 * the level's damage-type registry. If the registry or the key is missing, they return a source
 * taken from the level's own damage sources instead.
 */
package fensator.stomach;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/** Damage types and sources used for stomach damage. */
public final class StomachDamageTypes {
  public static final ResourceKey<DamageType> STOMACH_LINK = key("stomach_link");
  public static final ResourceKey<DamageType> STOMACH_SWALLOWED = key("stomach_swallowed");
  private StomachDamageTypes() {
  }

  private static ResourceKey<DamageType> key(String path) { return ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", path)); }
  /**
   * A null source gives false rather than throwing. The same holds in isSwallowed.
   */
  public static boolean isStomachLink(DamageSource source) { return source != null && source.m_276093_(STOMACH_LINK); }
  public static boolean isSwallowed(DamageSource source) { return source != null && source.m_276093_(STOMACH_SWALLOWED); }

  /**
   * Either entity may be null. Both are kept only when the type is found.
   */
  public static DamageSource link(ServerLevel level, @Nullable Entity direct, @Nullable Entity causing) {
    return of(level, STOMACH_LINK, direct, causing, level.m_269111_().m_287172_());
  }
  /**
   * The cell owner is both the direct and the causing entity, so a kill with this source is
   * credited to that owner.
   */
  public static DamageSource swallowed(ServerLevel level, @Nullable Entity cellOwner) {
    return of(level, STOMACH_SWALLOWED, cellOwner, cellOwner, level.m_269111_().m_287172_());
  }

  /**
   * If the lookup fails, the fallback is returned as it was given, without the direct and causing
   * entities.
   */
  private static DamageSource of(ServerLevel level, ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing, DamageSource fallback) {
    return level.m_9598_().m_6632_(Registries.f_268580_)
        .flatMap(registry -> registry.m_203636_(type))
        .map(holder -> new DamageSource((Holder<DamageType>) holder, direct, causing))
        .orElse(fallback);
  }
}
