package fensator.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Warhorse-specific renderer that layers iron barding over the soulfire steed rendering. */
@OnlyIn(Dist.CLIENT)
public class ContractWarHorseRenderer extends SoulfireSteedRenderer {

    public ContractWarHorseRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Added after super(context), so this layer follows any layers SoulfireSteedRenderer adds
        // and draws over them.
        m_115326_(new BardedHorseLayer(this, context.m_174027_()));
    }
}
