/*
 * Keeps per-villager trade animation state for the renderer. There are two sources: a purchase
 * queued by onPurchase, and a recurring offer display driven by the offer scheduler. Two
 * concurrent maps keyed by the entity key hold queued purchases and the last trade shown. sample
 * tries the purchase first and otherwise falls back to the scheduled offer. Each visible scheduled
 * offer records itself in LAST_PRESENTED, so a purchase made soon after can reuse the item that
 * was on display. Every pose evaluation is handed the same per-thread TradePose instance from
 * POSE.
 */
package dev.peltevan.fabric.render;

import dev.peltevan.animation.villager.VillagerOfferCatalog;
import dev.peltevan.animation.villager.VillagerOfferScheduler;
import dev.peltevan.animation.villager.VillagerPhysicalTradeAnimator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VillagerPhysicalTradeStateStore {
	private static final Logger LOGGER = LoggerFactory.getLogger("peltevan/physical-trade");
	/**
	 * Purchase entries are removed only by sample, once their age passes PURCHASE_TICKS.
	 */
	private static final Map<Long, PurchaseState> PURCHASES = new ConcurrentHashMap<>();
	private static final Map<Long, PresentedTrade> LAST_PRESENTED = new ConcurrentHashMap<>();
	private static final ThreadLocal<VillagerPhysicalTradeAnimator.TradePose> POSE = ThreadLocal.withInitial(VillagerPhysicalTradeAnimator.TradePose::new);

	private VillagerPhysicalTradeStateStore() {
	}

	/**
	 * A RuntimeException thrown while queuing is logged with the villager UUID and swallowed, so
	 * the caller continues.
	 */
	public static void onPurchase(Villager villager) {
		try {
			onPurchaseSafely(villager);
		} catch (RuntimeException exception) {
			LOGGER.error("Physical trade animation was skipped for villager {}", villager.getUUID(), exception);
		}
	}

	private static void onPurchaseSafely(Villager villager) {
		long key = RareVillagerOfferRenderer.entityKey(villager);
		long now = villager.level().getGameTime();
		PresentedTrade remembered = LAST_PRESENTED.get(key);
		ItemStack item;
		ItemStack payment;
		// A trade observed less than 1200 ticks ago takes priority. For example, observed at 5000
		// and now 6100 gives 1100, so it is reused; at 6300 the code falls through.
		if (remembered != null && now - remembered.observedAt < 1200L) {
			item = remembered.result.copy();
			payment = remembered.payment.copy();
		} else {
			// requireViewer is false, so there is no player or distance check. A visible offer
			// here also refreshes LAST_PRESENTED.
			Snapshot scheduled = scheduledSnapshot(villager, 0.0F, false);
			if (scheduled != null) {
				item = scheduled.item.copy();
				payment = scheduled.payment.copy();
			} else {
				// This last fallback picks the current cycle's offer even when the pulse is
				// hidden.
				PresentedTrade deterministic = selectDeterministicTrade(villager);
				item = deterministic == null ? ItemStack.EMPTY : deterministic.result.copy();
				payment = deterministic == null ? ItemStack.EMPTY : deterministic.payment.copy();
			}
		}
		// With no product nothing is queued. A missing payment defaults to a single emerald.
		if (item.isEmpty()) {
			return;
		}
		if (payment.isEmpty()) {
			payment = new ItemStack(Items.EMERALD);
		}
		PURCHASES.put(key, new PurchaseState(
				villager.level().getGameTime(),
				item,
				payment,
				Minecraft.getInstance().gui.screen() instanceof MerchantScreen
		));
		LOGGER.info(
				"Queued physical trade animation for villager {}: {} -> {}",
				villager.getUUID(),
				BuiltInRegistries.ITEM.getKey(payment.getItem()),
				BuiltInRegistries.ITEM.getKey(item.getItem())
		);
	}

	/**
	 * Empty results are ignored. Both stacks are copied, so later changes by the caller do not
	 * affect the stored trade.
	 */
	public static void rememberTrade(Villager villager, ItemStack result, ItemStack payment) {
		if (result.isEmpty()) {
			return;
		}
		LAST_PRESENTED.put(
				RareVillagerOfferRenderer.entityKey(villager),
				new PresentedTrade(villager.level().getGameTime(), result.copy(), payment.copy())
		);
	}

	/**
	 * Runs the full sample, so it has the same side effects: starting a waiting purchase, dropping
	 * an expired one and refreshing LAST_PRESENTED.
	 */
	public static boolean isActive(Villager villager, float tickDelta) {
		return sample(villager, tickDelta) != null;
	}

	public static Snapshot sample(Villager villager, float tickDelta) {
		// Returns early without touching purchase state, so a queued purchase is neither started
		// nor expired while the villager is hidden, a baby or sleeping.
		if (villager.isInvisible() || villager.isBaby() || villager.isSleeping()) {
			return null;
		}
		long key = RareVillagerOfferRenderer.entityKey(villager);
		PurchaseState purchase = PURCHASES.get(key);
		if (purchase != null) {
			if (purchase.waitingForTradeScreen) {
				if (Minecraft.getInstance().gui.screen() instanceof MerchantScreen) {
					// Keep vanilla merchant GUI untouched; the arm action starts only after close.
					return null;
				}
				// startedAt is reset to the current time, so the full animation plays after the
				// screen closes.
				PurchaseState started = new PurchaseState(villager.level().getGameTime(), purchase.item, purchase.payment, false);
				// The conditional replace lets only one caller perform the transition. A caller
				// that loses reloads the entry and gives up if it has been removed.
				if (PURCHASES.replace(key, purchase, started)) {
					purchase = started;
					LOGGER.info("Started physical trade animation for villager {}", villager.getUUID());
				} else {
					purchase = PURCHASES.get(key);
					if (purchase == null) {
						return null;
					}
				}
			}
			// Includes tickDelta for smooth interpolation. For example, startedAt 1000, game time
			// 1010 and tickDelta 0.5 give an age of 10.5.
			float age = villager.level().getGameTime() + tickDelta - purchase.startedAt;
			if (age < VillagerPhysicalTradeAnimator.PURCHASE_TICKS) {
				VillagerPhysicalTradeAnimator.TradePose pose = VillagerPhysicalTradeAnimator.evaluatePurchase(age, villager.tickCount + tickDelta, professionStyle(villager), POSE.get());
				// An inactive pose inside the window falls through to the scheduled offer instead
				// of returning nothing.
				if (pose.active) {
					return new Snapshot(pose, purchase.item, purchase.payment, true, Long.MIN_VALUE);
				}
			} else {
				// Removes the entry only if it is still the same one, so a newer purchase queued
				// meanwhile survives.
				PURCHASES.remove(key, purchase);
			}
		}
		return scheduledSnapshot(villager, tickDelta, true);
	}

	public static boolean isPurchaseAnimating(Villager villager) {
		PurchaseState purchase = PURCHASES.get(RareVillagerOfferRenderer.entityKey(villager));
		if (purchase == null) {
			return false;
		}
		// A purchase waiting for the screen counts as animating. Whole ticks are used, and
		// visibility and pose.active are not checked.
		return purchase.waitingForTradeScreen || villager.level().getGameTime() - purchase.startedAt < VillagerPhysicalTradeAnimator.PURCHASE_TICKS;
	}

	/**
	 * With requireViewer true, a local player must exist and the squared distance to it goes to
	 * the scheduler; otherwise the distance is 0. Debug fixtures are timed by tickCount instead of
	 * game time.
	 */
	private static Snapshot scheduledSnapshot(Villager villager, float tickDelta, boolean requireViewer) {
		Minecraft client = Minecraft.getInstance();
		if (requireViewer && client.player == null) {
			return null;
		}
		String professionId = villager.getVillagerData().profession().getRegisteredName();
		if (!VillagerOfferCatalog.supports(professionId)) {
			return null;
		}
		long entityKey = RareVillagerOfferRenderer.entityKey(villager);
		long scheduleKey = VillagerOfferScheduler.scheduleKey(entityKey, professionId);
		boolean forcePreview = isDebugFixture(villager);
		double distance = requireViewer ? villager.distanceToSqr(client.player) : 0.0;
		VillagerOfferScheduler.OfferPulse pulse = VillagerOfferScheduler.sample(
				scheduleKey,
				forcePreview ? villager.tickCount : villager.level().getGameTime(),
				tickDelta,
				distance,
				true,
				forcePreview
		);
		if (!pulse.visible()) {
			return null;
		}
		VillagerOfferCatalog.OfferSpec offer = VillagerOfferCatalog.select(professionId, entityKey, pulse.cycleIndex());
		if (offer == null) {
			return null;
		}
		Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(offer.itemId()));
		// An item id that resolves to air gives no snapshot.
		if (item == Items.AIR) {
			return null;
		}
		VillagerPhysicalTradeAnimator.TradePose pose = VillagerPhysicalTradeAnimator.evaluateOffer(
				pulse.remainingTicks(),
				tickDelta,
				villager.tickCount + tickDelta,
				professionStyle(villager),
				POSE.get()
		);
		if (!pose.active) {
			return null;
		}
		ItemStack displayItem = new ItemStack(item, offer.count());
		ItemStack displayPayment = new ItemStack(Items.EMERALD, offer.emeraldCost());
		// Every visible offer refreshes this entry, which keeps onPurchase's 1200-tick reuse
		// window open while offers are shown.
		LAST_PRESENTED.put(
				entityKey,
				new PresentedTrade(
						villager.level().getGameTime(),
						displayItem.copy(),
						displayPayment.copy()
				)
		);
		// purchase is false here. Purchase snapshots use Long.MIN_VALUE as their cycle index
		// instead.
		return new Snapshot(pose, displayItem, displayPayment, false, pulse.cycleIndex());
	}

	/**
	 * Samples with tickDelta 0 and distance 0 and does not check visibility or the pose, so it
	 * gives the current cycle's offer even between displays.
	 */
	private static PresentedTrade selectDeterministicTrade(Villager villager) {
		String professionId = villager.getVillagerData().profession().getRegisteredName();
		if (!VillagerOfferCatalog.supports(professionId)) {
			return null;
		}
		long entityKey = RareVillagerOfferRenderer.entityKey(villager);
		long scheduleKey = VillagerOfferScheduler.scheduleKey(entityKey, professionId);
		boolean forcePreview = isDebugFixture(villager);
		VillagerOfferScheduler.OfferPulse pulse = VillagerOfferScheduler.sample(
				scheduleKey,
				forcePreview ? villager.tickCount : villager.level().getGameTime(),
				0.0F,
				0.0,
				true,
				forcePreview
		);
		VillagerOfferCatalog.OfferSpec offer = VillagerOfferCatalog.select(professionId, entityKey, pulse.cycleIndex());
		if (offer == null) {
			return null;
		}
		Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(offer.itemId()));
		return item == Items.AIR
				? null
				: new PresentedTrade(villager.level().getGameTime(), new ItemStack(item, offer.count()), new ItemStack(Items.EMERALD, offer.emeraldCost()));
	}

	/**
	 * Only the path is used, with the namespace dropped. For example, "minecraft:librarian"
	 * becomes "librarian" and maps to 6. Farmer and any unlisted profession both map to 0.
	 */
	private static int professionStyle(Villager villager) {
		String path = Identifier.parse(villager.getVillagerData().profession().getRegisteredName()).getPath();
		return switch (path) {
			case "butcher" -> 9;
			case "armorer" -> 3;
			case "weaponsmith" -> 5;
			case "toolsmith" -> 4;
			case "leatherworker" -> 11;
			case "cartographer" -> 7;
			case "librarian" -> 6;
			case "cleric" -> 8;
			case "farmer" -> 0;
			case "fisherman" -> 1;
			case "fletcher" -> 10;
			case "shepherd" -> 2;
			case "mason" -> 12;
			default -> 0;
		};
	}

	private static boolean isDebugFixture(Villager villager) {
		// Needs the JVM system property peltevan.debug.offer_preview set to true and at least one
		// of the two entity tags.
		return Boolean.getBoolean("peltevan.debug.offer_preview")
				&& (villager.entityTags().contains("PelteVanOfferPreview")
				|| villager.entityTags().contains("PelteVanOfferTest"));
	}

	public record Snapshot(VillagerPhysicalTradeAnimator.TradePose pose, ItemStack item, ItemStack payment, boolean purchase, long cycleIndex) {
	}

	private record PurchaseState(long startedAt, ItemStack item, ItemStack payment, boolean waitingForTradeScreen) {
	}

	private record PresentedTrade(long observedAt, ItemStack result, ItemStack payment) {
	}
}
