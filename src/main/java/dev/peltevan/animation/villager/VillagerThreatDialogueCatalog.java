/*
 * Serves prerecorded villager dialogue for hostile-mob alerts. Each Threat maps to six three-line
 * exchanges, and select first picks an exchange, then one line of it. The exchange is picked by
 * hashing the alert seed together with the threat's ordinal, so a given seed and threat always
 * land on the same exchange. Turns 0, 1 and 2 of one alert therefore read warning, response and
 * action from a single exchange. Nothing changes after class initialisation: the table is an
 * immutable map built once and only read afterwards.
 */
package dev.peltevan.animation.villager;

import java.util.List;
import java.util.Map;

/**
 * Prerecorded three-line threat exchanges. An alert seed picks one exchange per
 * threat and a turn number picks the warning, response or action line from it.
 */
public final class VillagerThreatDialogueCatalog {
    /**
     * Ordinals feed both the exchange hash in select and the status-byte layout in
     * VillagerAwarenessEvents, so reordering or inserting constants changes which lines play and
     * what each status byte means. Every constant needs an entry in EXCHANGES, since select calls
     * size() on the list it looks up.
     */
    public enum Threat {
        ZOMBIE,
        PILLAGER,
        RAVAGER,
        WITCH,
        SKELETON,
        CREEPER,
        SPIDER,
        OTHER
    }

    /**
     * Map.ofEntries rejects duplicate keys when the class loads, and the resulting map cannot be
     * modified. The lists are read by index, so their order fixes which exchange a given hash
     * value picks.
     */
    private static final Map<Threat, List<Exchange>> EXCHANGES = Map.ofEntries(
            Map.entry(Threat.ZOMBIE, List.of(
                    exchange("Zombie near the houses!",
                            "I see it. Get behind a door and keep away from the windows!",
                            "Warn the others; the iron golem can take the outer path."),
                    exchange("A zombie is following us from the fields!",
                            "Do not lead it through the village square!",
                            "Circle toward the lit houses and close the gate behind you."),
                    exchange("Zombie by the crop rows!",
                            "Leave the harvest. The crops can wait!",
                            "Everyone inside until the golem clears the field."),
                    exchange("The groaning is close. Zombie!",
                            "Stay in the lantern light and move toward shelter!",
                            "I will warn the houses beside the well."),
                    exchange("A zombie reached the village path!",
                            "Keep the children away from the doors!",
                            "Ring the bell if another one appears."),
                    exchange("Zombie at the fence!",
                            "The latch is open; do not let it pass!",
                            "I will draw it toward the golem while you close the gate."))),

            Map.entry(Threat.PILLAGER, List.of(
                    exchange("Pillager beyond the outer houses!",
                            "Crossbow ready. This may be a patrol!",
                            "Clear the bell path and get everyone under a roof."),
                    exchange("Pillagers are watching the village!",
                            "Do not stand in the open square!",
                            "Move behind the walls and let the golem approach them."),
                    exchange("A pillager crossed the field!",
                            "Then more may be following behind it.",
                            "Warn every workstation and keep the market empty."),
                    exchange("Crossbow near the eastern path!",
                            "Stay behind solid blocks; fences will not stop the arrows.",
                            "I will reach the bell from the covered side."),
                    exchange("That banner belongs to pillagers!",
                            "Then this is no wandering traveler.",
                            "Close the gates and prepare every safe house."),
                    exchange("Pillager patrol near the crops!",
                            "Leave the fields and break their line of sight!",
                            "We regroup beside the bell, not on the open road."))),

            Map.entry(Threat.RAVAGER, List.of(
                    exchange("Ravager! Keep away from the fences!",
                            "It can crush through them. Find a stone house!",
                            "Do not gather in the square; spread between strong shelters."),
                    exchange("A ravager is charging the village!",
                            "Leave everything and get behind thick walls!",
                            "The golem needs space. Clear its path now!"),
                    exchange("Ravager by the outer field!",
                            "It is too large for the gate to hold!",
                            "Move uphill and keep the children inside."),
                    exchange("The ground is shaking. Ravager!",
                            "Do not run along the same path as everyone else!",
                            "Use separate doors and stay away from the animal pens."),
                    exchange("Ravager near the market!",
                            "Forget the goods. Solid walls first!",
                            "I will warn the far houses while you clear the bell."),
                    exchange("That roar came from a ravager!",
                            "Then a raid may already be upon us.",
                            "Shelter now; count everyone when the bell stops."))),

            Map.entry(Threat.WITCH, List.of(
                    exchange("Witch near the village!",
                            "Keep your distance; the bottles can reach farther than they look!",
                            "Use walls for cover and do not gather together."),
                    exchange("A witch is coming from the swamp side!",
                            "Stay away from the open path!",
                            "Warn the cleric and keep the children indoors."),
                    exchange("Potion bottle! There is a witch nearby!",
                            "Do not chase it through the houses!",
                            "Let the golem approach while we stay behind cover."),
                    exchange("Witch beyond the crop rows!",
                            "Leave the crops and avoid the poisoned ground!",
                            "We will return only when the particles are gone."),
                    exchange("A witch has reached the well path!",
                            "Keep it away from the crowded square!",
                            "Move through separate houses so one potion cannot strike everyone."),
                    exchange("That laugh was no villager. Witch!",
                            "I heard it too. Close the nearest doors!",
                            "I will warn the cleric before we take shelter."))),

            Map.entry(Threat.SKELETON, List.of(
                    exchange("Skeleton with a bow!",
                            "Break its line of sight; do not cross the open square!",
                            "Move from wall to wall until you reach a door."),
                    exchange("Arrows from the hill! Skeleton!",
                            "Stay below the roofline and keep moving!",
                            "I will warn anyone still working in the fields."),
                    exchange("Skeleton beside the outer fence!",
                            "A fence will not stop its arrows!",
                            "Use the stone houses as cover and wait for the golem."),
                    exchange("There is a skeleton near the well!",
                            "Then the center path is unsafe.",
                            "Take the rear doors and keep the square empty."),
                    exchange("Skeleton watching the market road!",
                            "Leave the stalls; goods are not worth an arrow.",
                            "We will collect everything after daylight."),
                    exchange("Bow raised! Get behind a wall!",
                            "I am moving. Warn the house across the path!",
                            "They heard us; now stay beneath the awning."))),

            Map.entry(Threat.CREEPER, List.of(
                    exchange("Creeper! Move away from the houses!",
                            "Do not let it reach the doors!",
                            "Spread out and keep it away from the village walls!"),
                    exchange("Creeper by the crop rows!",
                            "Back away; do not strike it near the fields!",
                            "Lead it toward open ground, far from the irrigation."),
                    exchange("That hiss is a creeper!",
                            "Run from the sound and clear the path!",
                            "Count the houses after the blast, not before."),
                    exchange("Creeper near the market!",
                            "Leave the stalls and do not crowd the same doorway!",
                            "Move in different directions and protect the bell."),
                    exchange("A creeper slipped through the fence!",
                            "Keep it away from the animals and storage chests!",
                            "Open ground first; repairs can wait."),
                    exchange("Creeper behind you!",
                            "I see it. Clear the nearest house!",
                            "Do not stop until there are solid blocks between us."))),

            Map.entry(Threat.SPIDER, List.of(
                    exchange("Spider climbing the outer wall!",
                            "Then the fence will not keep it outside.",
                            "Use a roofed doorway and stay out of its reach."),
                    exchange("A spider is crossing the village path!",
                            "Keep clear of the low roofs; it may climb over them.",
                            "We wait inside until it leaves the lantern light."),
                    exchange("Spider beside the animal pens!",
                            "Close the gates and keep away from the corners!",
                            "I will warn the nearest house from the covered path."),
                    exchange("I saw red eyes above the crops!",
                            "A spider. Do not walk beneath the overhang!",
                            "Take the wider path and stay near the golem."),
                    exchange("Spider on the roof!",
                            "Then that doorway is not safe to use.",
                            "We will leave through the opposite house."),
                    exchange("The wall did not stop that spider!",
                            "Walls never do when it can climb.",
                            "Close the doors and keep the windows clear."))),

            Map.entry(Threat.OTHER, List.of(
                    exchange("Hostile creature near the village!",
                            "I see movement. Get to shelter!",
                            "Warn the others and leave the outer paths clear."),
                    exchange("Danger beyond the houses!",
                            "Do not approach until we know what it is.",
                            "Stay near solid walls and watch the bell."),
                    exchange("Something hostile has entered the fields!",
                            "Leave the work and move toward the lit houses!",
                            "The golem can investigate while we count everyone."),
                    exchange("The outer path is not safe!",
                            "Then we use the covered route behind the houses.",
                            "Tell every villager you pass to close their door."),
                    exchange("There is danger near the village edge!",
                            "Keep it away from the square and the children!",
                            "Clear the road so the golem can reach it."),
                    exchange("Hostile movement by the fence!",
                            "Stay calm and do not block the shelter doors.",
                            "We warn the nearest homes first, then the rest."))));

    /**
     * Only static members are used; the private constructor blocks instantiation.
     */
    private VillagerThreatDialogueCatalog() {
    }

    /**
     * The pick depends only on threat and alertSeed, never on turn, so callers reuse one seed
     * across turns 0 to 2 to get a coherent exchange. Changing the seed between alerts is what
     * varies the exchange.
     */
    public static String select(Threat threat, int turn, long alertSeed) {
        List<Exchange> candidates = EXCHANGES.get(threat);
        // Multiplication binds tighter than ^, so the ordinal is scaled by the constant first,
        // wrapping on overflow, and only then XORed into the seed. ZOMBIE, ordinal 0, leaves the
        // seed unchanged, while every other threat shifts it, so one seed yields unrelated picks
        // for different threats.
        long mixed = mix64(alertSeed ^ threat.ordinal() * 0x9E3779B97F4A7C15L);
        // floorMod keeps the index in 0..size-1 even when the hash is negative. For example, mixed
        // = -7 with six candidates gives 5, where % would give -1 and fail in get.
        int exchangeIndex = Math.floorMod(mixed, candidates.size());
        // The turn is clamped so out-of-range callers still get a line: -1 reads the warning and 5
        // reads the action.
        return candidates.get(exchangeIndex).line(Math.max(0, Math.min(2, turn)));
    }

    /**
     * Counts from the table itself rather than a constant, so it stays correct when exchanges are
     * added. With the current table it returns 8 threats × 6 exchanges × 3 lines = 144.
     */
    public static int authoredLineCount() {
        return EXCHANGES.values().stream().mapToInt(List::size).sum() * 3;
    }

    /**
     * Keeps the table entries compact. The argument order is warning, response, action, matching
     * turns 0, 1 and 2.
     */
    private static Exchange exchange(String warning, String response, String action) {
        return new Exchange(warning, response, action);
    }

    /** SplitMix64 finalizer. */
    private static long mix64(long value) {
        // Each xor-shift folds high bits into low bits before the multiply spreads them upward
        // again, so seeds that differ in a single bit give unrelated results. The final xor-shift
        // mixes top bits into the low bits that floorMod reads.
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    /**
     * Holds the three lines of one exchange in turn order.
     */
    private record Exchange(String warning, String response, String action) {
        private String line(int turn) {
            // default covers turn 2 and any other value, so every int returns a line; select
            // already limits the turn to 0..2.
            return switch (turn) {
                case 0 -> warning;
                case 1 -> response;
                default -> action;
            };
        }
    }
}
