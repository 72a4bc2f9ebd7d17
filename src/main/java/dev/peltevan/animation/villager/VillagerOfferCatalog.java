/*
 * Holds a fixed table of showcase offers keyed by profession id and answers lookups against it. It
 * supports four kinds of question: whether a profession is listed, which offer a villager shows in
 * a schedule cycle, how big the table is, and whether an item, count and emerald price belong to a
 * profession. The pick in select takes its seed from VillagerOfferScheduler.selectionSeed, so the
 * same entity key and cycle index always give the same offer. The table is built once in the
 * static initializer from immutable Map.ofEntries and List.of collections, so every method only
 * reads shared, unchanging state.
 */
package dev.peltevan.animation.villager;

import java.util.List;
import java.util.Map;

/**
 * Profession-owned showcase menus. Selection is deterministic per villager and cycle.
 */
public final class VillagerOfferCatalog {
    /**
     * Each profession maps to an ordered list, and that order matters: select indexes into it and
     * findMatching returns the first hit. Map.ofEntries throws during class initialization if a
     * profession id appears twice. An item may repeat across professions (shield, iron_axe and
     * crossbow do), and each entry keeps its own price and accent. The arguments to offer are item
     * id, stack count, emerald cost, accent color as a packed RGB int, then the sales line.
     */
    private static final Map<String, List<OfferSpec>> OFFERS = Map.ofEntries(
        profession("minecraft:armorer",
            offer("minecraft:shield", 1, 5, 0xAAB7C4, "A sturdy shield for the road?"),
            offer("minecraft:iron_chestplate", 1, 8, 0xAAB7C4, "This breastplate passed every test."),
            offer("minecraft:chainmail_chestplate", 1, 10, 0xAAB7C4, "Light on the shoulders, strong in battle."),
            offer("minecraft:iron_boots", 1, 4, 0xAAB7C4, "These boots will carry you safely.")
        ),
        profession("minecraft:butcher",
            offer("minecraft:cooked_beef", 12, 4, 0xC65B4D, "A proper meal for a long journey."),
            offer("minecraft:cooked_porkchop", 12, 4, 0xC65B4D, "Fresh from the smoker this morning."),
            offer("minecraft:cooked_chicken", 16, 4, 0xC65B4D, "Enough food to keep your pack full."),
            offer("minecraft:rabbit_stew", 3, 5, 0xC65B4D, "Warm stew makes any camp feel like home.")
        ),
        profession("minecraft:cartographer",
            offer("minecraft:compass", 2, 5, 0xD9C39B, "Take these and never lose north."),
            offer("minecraft:map", 3, 5, 0xD9C39B, "Blank maps for stories not yet written."),
            offer("minecraft:clock", 1, 6, 0xD9C39B, "The road is safer when you know the hour."),
            offer("minecraft:spyglass", 1, 8, 0xD9C39B, "See the next landmark before it sees you.")
        ),
        profession("minecraft:cleric",
            offer("minecraft:redstone", 24, 4, 0xA06AC8, "A little redstone can wake great machines."),
            offer("minecraft:glowstone", 12, 6, 0xA06AC8, "Carry a fragment of warmer light."),
            offer("minecraft:lapis_lazuli", 16, 4, 0xA06AC8, "Lapis for careful hands and clever work."),
            offer("minecraft:ender_pearl", 2, 8, 0xA06AC8, "Rare pearls, and stranger journeys.")
        ),
        profession("minecraft:farmer",
            offer("minecraft:golden_carrot", 10, 4, 0xE7B43E, "The brightest carrots from this harvest."),
            offer("minecraft:bread", 16, 2, 0xE7B43E, "Fresh bread for the road?"),
            offer("minecraft:pumpkin_pie", 8, 3, 0xE7B43E, "A sweet reward after a hard journey."),
            offer("minecraft:apple", 12, 3, 0xE7B43E, "Crisp apples picked at sunrise.")
        ),
        profession("minecraft:fisherman",
            offer("minecraft:cooked_cod", 16, 4, 0x5BA7B5, "Today's catch, cooked and ready."),
            offer("minecraft:cooked_salmon", 12, 4, 0x5BA7B5, "River salmon at its finest."),
            offer("minecraft:fishing_rod", 1, 5, 0x5BA7B5, "A balanced rod for patient waters."),
            offer("minecraft:campfire", 2, 3, 0x5BA7B5, "Every good catch deserves a warm fire.")
        ),
        profession("minecraft:fletcher",
            offer("minecraft:arrow", 48, 4, 0x79A45B, "Straight shafts, balanced one by one."),
            offer("minecraft:spectral_arrow", 24, 6, 0x79A45B, "Arrows that refuse to lose their mark."),
            offer("minecraft:bow", 1, 6, 0x79A45B, "This bow draws smoothly and holds true."),
            offer("minecraft:crossbow", 1, 9, 0x79A45B, "A crossbow built for a steady aim.")
        ),
        profession("minecraft:leatherworker",
            offer("minecraft:leather_boots", 1, 4, 0x9B5B3B, "Soft steps, strong stitching."),
            offer("minecraft:saddle", 1, 9, 0x9B5B3B, "A saddle made for many miles."),
            offer("minecraft:leather", 16, 4, 0x9B5B3B, "Well-cured leather, ready for your craft."),
            offer("minecraft:item_frame", 8, 3, 0x9B5B3B, "Give your finest finds a proper place.")
        ),
        profession("minecraft:librarian",
            offer("minecraft:name_tag", 1, 12, 0xC94855, "Some names deserve to be remembered."),
            offer("minecraft:bookshelf", 6, 7, 0xC94855, "Empty shelves waiting for worthy books."),
            offer("minecraft:lantern", 8, 5, 0xC94855, "Good light is a reader's oldest friend."),
            offer("minecraft:experience_bottle", 6, 9, 0xC94855, "Knowledge, sealed more tightly than usual.")
        ),
        profession("minecraft:mason",
            offer("minecraft:brick", 24, 3, 0x9C7770, "Clean bricks from a careful firing."),
            offer("minecraft:quartz_block", 12, 6, 0x9C7770, "Quartz cut for a brighter build."),
            offer("minecraft:terracotta", 32, 4, 0x9C7770, "A strong batch with an even finish."),
            offer("minecraft:stone_bricks", 32, 4, 0x9C7770, "Solid blocks for a lasting foundation.")
        ),
        profession("minecraft:shepherd",
            offer("minecraft:shears", 1, 3, 0xEDEBE4, "Sharp shears make gentle work."),
            offer("minecraft:white_wool", 24, 3, 0xEDEBE4, "The softest wool from this week's flock."),
            offer("minecraft:orange_wool", 24, 4, 0xE7A04B, "A warm color for a welcoming home."),
            offer("minecraft:painting", 4, 4, 0xEDEBE4, "Every wall deserves a story.")
        ),
        profession("minecraft:toolsmith",
            offer("minecraft:iron_pickaxe", 1, 7, 0x6E8F93, "A pickaxe with a clean, honest ring."),
            offer("minecraft:iron_axe", 1, 6, 0x6E8F93, "Balanced for work from dawn to dusk."),
            offer("minecraft:iron_shovel", 1, 4, 0x6E8F93, "Light in the hand, strong in the soil."),
            offer("minecraft:diamond_hoe", 1, 10, 0x6E8F93, "A remarkable tool for a serious field.")
        ),
        profession("minecraft:weaponsmith",
            offer("minecraft:iron_sword", 1, 7, 0x59636F, "A true edge for a steady hand."),
            offer("minecraft:iron_axe", 1, 8, 0x59636F, "Heavy enough to matter, balanced enough to trust."),
            offer("minecraft:shield", 1, 5, 0x59636F, "Defense wins battles pride cannot."),
            offer("minecraft:crossbow", 1, 10, 0x59636F, "A precise weapon for a patient fighter.")
        )
    );

    private VillagerOfferCatalog() {}

    /**
     * True only for the profession ids listed in OFFERS; because the map comes from Map.ofEntries,
     * a null id throws NullPointerException instead of returning false.
     */
    public static boolean supports(final String professionId) {
        return OFFERS.containsKey(professionId);
    }

    /**
     * Returns null for an unknown profession or an empty list, so callers must check the result.
     * Otherwise the seed is reduced with floorMod, which stays in 0..size-1 even for a negative
     * seed: with seed -7 and four offers, floorMod gives 1 and the second offer is chosen, where
     * the % operator would give -3 and the get call would throw.
     */
    public static OfferSpec select(final String professionId, final long entityKey, final long cycleIndex) {
        final List<OfferSpec> offers = OFFERS.get(professionId);
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        final long seed = VillagerOfferScheduler.selectionSeed(entityKey, cycleIndex);
        final int index = Math.floorMod(seed, offers.size());
        return offers.get(index);
    }

    /**
     * Counts professions, 13 for the current table.
     */
    public static int professionCount() {
        return OFFERS.size();
    }

    /**
     * Sums the list sizes across professions; with four offers in each of the 13 lists this is 52,
     * and an item listed under two professions counts twice.
     */
    public static int offerCount() {
        return OFFERS.values().stream().mapToInt(List::size).sum();
    }

    /**
     * Compares only item id, count and emerald cost; accent color and sales line are ignored. An
     * unknown profession gives false rather than an exception.
     */
    public static boolean matches(
        final String professionId,
        final String itemId,
        final int count,
        final int emeraldCost
    ) {
        final List<OfferSpec> offers = OFFERS.get(professionId);
        return offers != null && offers.stream().anyMatch(offer ->
            offer.itemId().equals(itemId)
                && offer.count() == count
                && offer.emeraldCost() == emeraldCost
        );
    }

    /**
     * Uses the same three-field test as matches but returns the first matching entry in table
     * order, so the caller can read its accent and sales line; null when the profession is unknown
     * or nothing matches.
     */
    public static OfferSpec findMatching(
        final String professionId,
        final String itemId,
        final int count,
        final int emeraldCost
    ) {
        final List<OfferSpec> offers = OFFERS.get(professionId);
        if (offers == null) {
            return null;
        }
        return offers.stream()
            .filter(offer -> offer.itemId().equals(itemId)
                && offer.count() == count
                && offer.emeraldCost() == emeraldCost)
            .findFirst()
            .orElse(null);
    }

    /**
     * List.of makes the offers unmodifiable and rejects null entries, so a null offer fails during
     * class initialization.
     */
    private static Map.Entry<String, List<OfferSpec>> profession(
        final String id,
        final OfferSpec... offers
    ) {
        return Map.entry(id, List.of(offers));
    }

    /**
     * Stores the values unchecked, so a zero or negative count or cost would be kept as is.
     */
    private static OfferSpec offer(
        final String itemId,
        final int count,
        final int emeraldCost,
        final int accentRgb,
        final String salesLine
    ) {
        return new OfferSpec(itemId, count, emeraldCost, accentRgb, salesLine);
    }

    /**
     * A record's equals compares all five fields, whereas matches and findMatching compare only
     * item id, count and emerald cost.
     */
    public record OfferSpec(
        String itemId,
        int count,
        int emeraldCost,
        int accentRgb,
        String salesLine
    ) {}
}
