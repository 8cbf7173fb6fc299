// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.BeforeBatch: only the attribute the mod sets.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BeforeBatch {
    String m_177037_();
}
