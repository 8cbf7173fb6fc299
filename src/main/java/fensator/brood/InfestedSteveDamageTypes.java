package fensator.brood;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/**
 * The custom {@code spiderqueen_hungrycraft:self_slaughter} damage type, with helpers to
 * build a matching {@link DamageSource} and to recognise one.
 */
public final class InfestedSteveDamageTypes {

	/**
	 * This is only the key. The type itself is resolved from the level's registry in
	 * selfSlaughter.
	 */
	public static final ResourceKey<DamageType> SELF_SLAUGHTER = key("self_slaughter");

	private InfestedSteveDamageTypes() {}

	private static ResourceKey<DamageType> key(String path) {
		return ResourceKey.m_135785_(Registries.f_268580_,
				ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", path));
	}

	/** True iff {@code source} carries our self-slaughter damage type. */
	public static boolean isSelfSlaughter(DamageSource source) {
		// A null source yields false instead of throwing.
		return source != null && source.m_276093_(SELF_SLAUGHTER);
	}

	/** Build a damage source of the self-slaughter type, or a vanilla fallback source if
	 * the registry entry is missing. */
	public static DamageSource selfSlaughter(ServerLevel level) {
		// If the registry or entry is absent, the fallback still deals damage. isSelfSlaughter
		// then returns false for that source.
		var reg = level.m_9598_().m_6632_(Registries.f_268580_);
		return reg.flatMap(r -> r.m_203636_(SELF_SLAUGHTER))
				.map(DamageSource::new)
				.orElse(level.m_269111_().m_287172_());
	}
}
