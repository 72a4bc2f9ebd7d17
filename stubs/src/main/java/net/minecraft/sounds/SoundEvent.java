/* Stand-in for Minecraft 26.2's SoundEvent (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
