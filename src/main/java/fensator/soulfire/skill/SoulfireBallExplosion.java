/*
 * Keeps one server-wide switch for whether soulfire balls explode, stored as saved data. get
 * always reads from the data storage of server.m_129783_() under FILE_NAME, so every level shares
 * the same flag, while of and explodesFor treat a null level or a missing server as off.
 * setBallExplodes marks the data dirty only on an actual change, and load and m_7176_ keep the
 * flag under KEY_BALL_EXPLODES.
 */
package fensator.soulfire.skill;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class SoulfireBallExplosion extends SavedData {
	private static final String FILE_NAME = "spiderqueen_hungrycraft_soulfire_skill";
	private static final String KEY_BALL_EXPLODES = "BallExplodes";

	private boolean ballExplodes;

	public static SoulfireBallExplosion get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(SoulfireBallExplosion::load, SoulfireBallExplosion::new, FILE_NAME);
	}

	@Nullable
	public static SoulfireBallExplosion of(@Nullable ServerLevel level) {
		MinecraftServer server = level == null ? null : level.m_7654_();
		return server == null ? null : SoulfireBallExplosion.get(server);
	}

	public static boolean explodesFor(@Nullable ServerLevel level) {
		SoulfireBallExplosion data = SoulfireBallExplosion.of(level);
		return data != null && data.ballExplodes();
	}

	public boolean ballExplodes() {
		return this.ballExplodes;
	}

	public void setBallExplodes(boolean value) {
		if (this.ballExplodes != value) {
			this.ballExplodes = value;
			this.m_77762_();
		}
	}

	public static SoulfireBallExplosion load(CompoundTag tag) {
		SoulfireBallExplosion data = new SoulfireBallExplosion();
		data.ballExplodes = tag.m_128471_(KEY_BALL_EXPLODES);
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128379_(KEY_BALL_EXPLODES, this.ballExplodes);
		return tag;
	}
}
