/* Stand-in for Minecraft 26.2's LootTable (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.level.storage.loot;

/** Only used as the type of loot table keys. */
public final class LootTable {
    private LootTable() {
    }
}
