/*
 * Debug helper that spawns one frozen, invulnerable level-2 farmer villager three blocks ahead of
 * a server player. It runs once that player has existed for at least 50 ticks and one of two
 * boolean system properties is set. Earlier preview or test villagers within 64 blocks are
 * discarded first. The villager is tagged and named so later runs can find it again. When the
 * awareness property is set it gets an extra treasure tag.
 */
package dev.peltevan.fabric.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Spawns a fixed farmer villager in front of the player once, so the gestures can be inspected
 * without hunting for a matching village. It only runs when a debug system property is set.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerOfferPreviewMixin {
    /**
     * Per-player-instance flag that limits the spawn to a single attempt.
     */
    @Unique
    private boolean peltevan$offerPreviewSpawned;

    /**
     * Checked at the end of every tick; the property reads are cheap, and the flag makes all later
     * ticks return early.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void peltevan$spawnOfferPreview(CallbackInfo callbackInfo) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        boolean offerPreview = java.lang.Boolean.getBoolean("peltevan.debug.offer_preview");
        boolean awarenessPreview = java.lang.Boolean.getBoolean("peltevan.debug.awareness_preview");
        // The 50-tick delay gives the player time to load in before anything spawns.
        if (peltevan$offerPreviewSpawned || (!offerPreview && !awarenessPreview)
                || player.tickCount < 50) {
            return;
        }
        // Set before the spawn attempt, so a failed create is not retried on later ticks.
        peltevan$offerPreviewSpawned = true;

        ServerLevel world = player.level();
        // Removes villagers tagged by earlier previews or tests within 64 blocks, so repeated
        // sessions do not pile up copies.
        world.getEntities(EntityTypes.VILLAGER, player.getBoundingBox().inflate(64.0),
                entity -> entity.entityTags().contains("PelteVanOfferPreview")
                        || entity.entityTags().contains("PelteVanOfferTest"))
                .forEach(Entity::discard);

        Villager villager = EntityTypes.VILLAGER.create(world, EntitySpawnReason.COMMAND);
        if (villager == null) {
            return;
        }
        // The point is 3 blocks along the normalized view direction from the eyes, and the feet
        // are lowered by 52% of the villager's height so its body sits roughly centered on the
        // line of sight.
        Vec3 view = player.getViewVector(1.0F).normalize();
        Vec3 center = player.getEyePosition().add(view.scale(3.0D));
        double originY = center.y - villager.getBbHeight() * 0.52D;
        // Adding 180 degrees to the player's yaw turns the villager to face the player.
        villager.snapTo(center.x, originY, center.z, player.getYRot() + 180.0F, 0.0F);
        villager.setVillagerData(villager.getVillagerData()
                .withProfession(villager.registryAccess(), VillagerProfession.FARMER)
                .withLevel(2));
        // No AI and no gravity keep it still at the eye-level position, and invulnerability keeps
        // it from being killed.
        villager.setNoAi(true);
        villager.setNoGravity(true);
        villager.setInvulnerable(true);
        villager.setCustomName(Component.literal("PelteVanOfferPreview"));
        villager.setCustomNameVisible(false);
        villager.addTag("PelteVanOfferPreview");
        // The extra tag is added only when the awareness property is set.
        if (awarenessPreview) {
            villager.addTag("PelteVanTreasurePreview");
        }
        world.addFreshEntity(villager);
    }
}
