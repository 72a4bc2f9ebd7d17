/* Stand-in for Minecraft 26.2's Villager (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = VillagerData.createDefault();
    private int villagerXp;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData data) {
        villagerData = data;
    }


    @Override
    public void tick() {
        // Only the base tick runs here; the real villager's tick also counts down its unhappy
        // timer.
        super.tick();
    }

    /**
     * An adult villager that is not busy opens trading on the server when it has offers, and
     * shakes its head when it has none.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!isAlive() || isTrading() || isSleeping()) {
            return super.mobInteract(player, hand);
        }
        if (isBaby()) {
            setUnhappy();
            return InteractionResult.SUCCESS;
        }
        if (!level().isClientSide()) {
            if (getOffers().isEmpty()) {
                setUnhappy();
                return InteractionResult.CONSUME;
            }
            setTradingPlayer(player);
            openTradingScreen(player, getName(), villagerData.level());
        }
        return InteractionResult.SUCCESS;
    }

    private void setUnhappy() {
        if (!level().isClientSide()) {
            // Only the refusal sound plays; the real villager also sets its unhappy counter, which
            // is what makes it shake its head.
            playSound(SoundEvents.VILLAGER_NO, 1.0F, 1.0F);
        }
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        // Only the experience total grows; the real villager also drops experience orbs for the
        // trade and can queue a level-up.
        villagerXp += offer.getXp();
    }

    @Override
    public void handleEntityEvent(byte status) {
        super.handleEntityEvent(status);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("Profession", villagerData.profession().getRegisteredName());
        output.putString("Type", villagerData.type().getRegisteredName());
        output.putInt("Level", villagerData.level());
        output.putInt("Xp", villagerXp);
        if (offers != null) {
            output.store("Offers", offers.copy());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        Holder<VillagerProfession> profession = BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(
                BuiltInRegistries.VILLAGER_PROFESSION.key(Identifier.parse(input.getStringOr("Profession", "minecraft:none"))));
        Holder<VillagerType> type = BuiltInRegistries.VILLAGER_TYPE.getOrThrow(
                BuiltInRegistries.VILLAGER_TYPE.key(Identifier.parse(input.getStringOr("Type", "minecraft:plains"))));
        villagerData = new VillagerData(type, profession, input.getIntOr("Level", 1));
        villagerXp = input.getIntOr("Xp", 0);
        input.read("Offers", MerchantOffers.class).ifPresent(saved -> offers = saved.copy());
    }

    @Override
    public void syncFrom(Entity source) {
        super.syncFrom(source);
        villagerData = ((Villager) source).villagerData;
    }
}
