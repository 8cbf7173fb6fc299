package fensator.web;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.joml.Vector3f;

import fensator.registry.HungryCraftBlocks;

/**
 * 거미줄 탄환의 속성. 속성별로 피해 / 포획 허용 / 색 / 아이콘 / 거미줄 블록 / 파티클이 달라진다.
 */
public enum WebElement {
    /** 순수 거미줄 - 피해 0. */
    NORMAL("normal", 0.0F, true, 0xFFFFFF, Items.f_42401_, null, false),
    /** 독 탄환 - 하트 2칸의 직접 피해 + 포이즌. 포획 불가. */
    POISON("poison", 4.0F, false, 0x3B7D32, Items.f_42591_, rgb(3898674), false),
    /** 화염 탄환 - 하트 2칸의 직접 피해 + 점화. 포획 불가. */
    FIRE("fire", 4.0F, false, 0xFF7A20, Items.f_42593_, null, true);

    /**
     * Size passed with POISON's dust colour to DustParticleOptions in particle().
     */
    private static final float DUST_SCALE = 1.0f;

    private final String id;
    private final float directDamage;
    private final boolean captureAllowed;
    private final int tintColor;
    private final Item icon;
    /**
     * Only POISON supplies a colour. NORMAL and FIRE pass null, which is fine because particle()
     * reads it only in the POISON case.
     */
    private final Vector3f dustColor;
    private final boolean emissive;

    WebElement(String id, float directDamage, boolean captureAllowed, int tintColor, Item icon,
               Vector3f dustColor, boolean emissive) {
        this.id = id;
        this.directDamage = directDamage;
        this.captureAllowed = captureAllowed;
        this.tintColor = tintColor;
        this.icon = icon;
        this.dustColor = dustColor;
        this.emissive = emissive;
    }

    public String id() {
        return id;
    }

    /**
     * Never returns null: null, empty and unknown ids all fall back to NORMAL. Matching is exact
     * and case-sensitive.
     */
    public static WebElement byId(String id) {
        if (id == null || id.isEmpty()) {
            return NORMAL;
        }
        for (WebElement element : values()) {
            if (element.id.equals(id)) {
                return element;
            }
        }
        return NORMAL;
    }

    /** 직접 타격 피해 (체력 단위. 4 = 하트 2칸). NORMAL은 0. */
    public float directDamage() {
        return directDamage;
    }

    /** 이 속성의 탄으로 포획이 허용되는지. 속성 탄(독/화염)은 금지. */
    public boolean captureAllowed() {
        return captureAllowed;
    }

    public boolean isElemental() {
        return this != NORMAL;
    }

    public int tintColor() {
        return tintColor;
    }

    public boolean isEmissive() {
        return emissive;
    }

    public Item icon() {
        return icon;
    }

    /** 이 속성 탄이 거미줄을 걸어 남기는 블록. */
    public Block webBlock() {
        // Switch expressions over the enum must be exhaustive, so a new constant also needs a case
        // here, in particle() and in WebEmpowerment.effectOf.
        return switch (this) {
            case NORMAL -> HungryCraftBlocks.QUEEN_WEB.get();
            case POISON -> HungryCraftBlocks.POISON_QUEEN_WEB.get();
            case FIRE -> HungryCraftBlocks.FIRE_QUEEN_WEB.get();
        };
    }

    /** 비행 중 탄환이 흩뿌리는 파티클. */
    public ParticleOptions particle() {
        return switch (this) {
            case NORMAL -> WebShotProjectile.cobwebParticles();
            case POISON -> new DustParticleOptions(dustColor, DUST_SCALE);
            case FIRE -> ParticleTypes.f_123744_;
        };
    }

    /**
     * Splits a packed 0xRRGGBB into 0..1 channels. For example, 0x3B7D32 (the same value as
     * 3898674, POISON's tint) gives about (0.231, 0.490, 0.196).
     */
    private static Vector3f rgb(int color) {
        return new Vector3f(((color >> 16) & 0xFF) / 255.0f, ((color >> 8) & 0xFF) / 255.0f, (color & 0xFF) / 255.0f);
    }
}
