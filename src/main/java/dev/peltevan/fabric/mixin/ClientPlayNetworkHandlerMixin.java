/*
 * Sends villager voice sounds heard by the client to VillagerSpeechTracker.hear, together with the
 * sound event and its pitch. Two hooks feed it. Positional sound packets are first filtered to
 * villager voice events and then matched to the nearest living villager close to where the sound
 * plays. Entity-bound sound packets are matched by entity id, with no check on which sound it is.
 * Both hooks run after the vanilla thread check and never cancel, so the game still plays every
 * sound as usual.
 */
package dev.peltevan.fabric.mixin;

import dev.peltevan.fabric.interaction.VillagerSpeechTracker;

import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards villager voice sounds to the speech tracker, both for positional sound packets (matched to
 * the nearest living villager) and for sounds bound to a villager's entity id, without replacing the
 * sound packet handlers.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPlayNetworkHandlerMixin {
    /**
     * Injecting after ensureRunningOnSameThread means the hook runs only when the packet is
     * handled on the client thread, where reading the level and its entities is expected.
     */
    @Inject(method = "handleSoundEvent",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/network/PacketProcessor;)V",
                    shift = At.Shift.AFTER))
    private void peltevan$hearPositionalVillagerSound(ClientboundSoundPacket packet,
                                                                      CallbackInfo callbackInfo) {
        Minecraft client = Minecraft.getInstance();
        // A missing level (for example while disconnecting) or a non-villager sound ends the hook
        // before any entity search.
        if (client.level == null
                || !isVillagerVoice(packet.getSound().value())) {
            return;
        }

        double x = packet.getX();
        double y = packet.getY();
        double z = packet.getZ();
        // The box is 3.5 blocks on each side around the sound position and only gathers
        // candidates; the distance filter below decides the match.
        AABB search = new AABB(
                x - 1.75, y - 1.75, z - 1.75,
                x + 1.75, y + 1.75, z + 1.75);
        // The nearest living villager is kept only if its squared distance is at most 4.0, so
        // within 2 blocks: a villager offset (1, 1, 1) gives 3.0 and is credited, one offset (1.5,
        // 1.5, 0) gives 4.5 and nothing is recorded.
        client.level.getEntitiesOfClass(Villager.class, search, LivingEntity::isAlive).stream()
                .min(Comparator.comparingDouble(villager -> villager.distanceToSqr(x, y, z)))
                .filter(villager -> villager.distanceToSqr(x, y, z) <= 4.0D)
                .ifPresent(villager -> VillagerSpeechTracker.hear(villager, packet.getSound().value(),
                        packet.getPitch()));
    }

    /**
     * Entity-bound sounds name their source directly, so no position search or sound filter is
     * needed here.
     */
    @Inject(method = "handleSoundEntityEvent",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/network/PacketProcessor;)V",
                    shift = At.Shift.AFTER))
    private void peltevan$hearBoundVillagerSound(ClientboundSoundEntityPacket packet,
                                                                 CallbackInfo callbackInfo) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }
        // The id can resolve to no entity or to a non-villager; in both cases the pattern match
        // fails and nothing is recorded.
        Entity source = client.level.getEntity(packet.getId());
        if (source instanceof Villager villager) {
            VillagerSpeechTracker.hear(villager, packet.getSound().value(), packet.getPitch());
        }
    }

    /**
     * Seven vanilla villager sounds count as voice: ambient, trade, yes, no, celebrate, hurt and
     * death.
     */
    private static boolean isVillagerVoice(SoundEvent sound) {
        return same(sound, SoundEvents.VILLAGER_AMBIENT) || same(sound, SoundEvents.VILLAGER_TRADE)
                || same(sound, SoundEvents.VILLAGER_YES) || same(sound, SoundEvents.VILLAGER_NO)
                || same(sound, SoundEvents.VILLAGER_CELEBRATE) || same(sound, SoundEvents.VILLAGER_HURT)
                || same(sound, SoundEvents.VILLAGER_DEATH);
    }

    /**
     * Identity is the quick path; comparing locations also matches two distinct SoundEvent
     * instances that carry the same registry id.
     */
    private static boolean same(SoundEvent first, SoundEvent second) {
        return first == second || first.location().equals(second.location());
    }
}
