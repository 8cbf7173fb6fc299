/*
 * Exposes the Ice and Fire fire-attack and descend key mappings as plain booleans and setters that
 * do nothing when that mod is absent. Each public method checks IceAndFireSupport.present() before
 * calling into Loaded, the only place that names IafKeybindRegistry. A mapping field that is still
 * null is treated like a missing mod.
 */
package fensator.compat.iceandfire.client;

import com.github.alexthe666.iceandfire.client.IafKeybindRegistry;

import net.minecraft.client.KeyMapping;

import fensator.compat.iceandfire.IceAndFireSupport;

public final class OptionalDragonKeys {
   private static final class Loaded {
      static KeyMapping fire() {
         return IafKeybindRegistry.dragon_fireAttack;
      }

      static KeyMapping descend() {
         return IafKeybindRegistry.dragon_down;
      }
   }

   public static boolean fireDown() {
      if (!IceAndFireSupport.present()) return false;
      KeyMapping k = Loaded.fire();
      return k != null && k.m_90857_();
   }

   public static boolean descendDown() {
      if (!IceAndFireSupport.present()) return false;
      KeyMapping k = Loaded.descend();
      return k != null && k.m_90857_();
   }

   /**
    * Compares the physical key bound to the IaF fire mapping with the key bound to the given
    * mapping, so a user rebinding either side changes the result.
    */
   public static boolean matches(KeyMapping key) {
      if (!IceAndFireSupport.present()) return false;
      KeyMapping k = Loaded.fire();
      return k != null && k.getKey().equals(key.getKey());
   }

   public static void setFireDown(boolean down) {
      if (!IceAndFireSupport.present()) return;
      KeyMapping k = Loaded.fire();
      if (k != null) k.m_7249_(down);
   }

   public static void setDescendDown(boolean down) {
      if (!IceAndFireSupport.present()) return;
      KeyMapping k = Loaded.descend();
      if (k != null) k.m_7249_(down);
   }
}
