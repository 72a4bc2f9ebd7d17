/*
 * Stores a fixed set of four-line villager dialogues grouped by topic, and picks and fills one
 * line on request. select hashes the conversation seed with the topic to choose one exchange,
 * takes the requested turn's line, and replaces brace tokens with phrases tied to the speaker's
 * and listener's professions, plus words for the day phase and the weather. All state is a single
 * immutable static map, so no call order is needed and the same arguments always give the same
 * text. The two count methods give totals for this data: the lines written, and the number of
 * context combinations.
 */
package dev.peltevan.animation.villager;

import java.util.List;
import java.util.Map;

/**
 * The authored conversation dialogue as immutable, deterministic data.
 *
 * <p>Each topic holds four-line exchanges; a conversation seed picks one
 * exchange and placeholders are filled from the speaker's and listener's
 * professions.
 */
public final class VillagerConversationCatalog {
    /**
     * Maps each topic to its exchanges, with 76 exchanges in all (6 each for RAIN, NIGHT and
     * MORNING, 8 each for the six topics from HARVEST to TRAVEL, and 10 for VILLAGE).
     * Map.ofEntries builds an unmodifiable map that throws on a duplicate key or a null, so each
     * topic can appear only once. Every Topic constant has an entry here, which is why select can
     * call size() on the lookup result without a null check; a new constant needs an entry here
     * too. Within a topic, list order matters, because the seeded index picks by position.
     */
    private static final Map<Topic, List<Exchange>> EXCHANGES = Map.ofEntries(
        Map.entry(Topic.RAIN, List.of(
            exchange(
                "The rain has finally reached the fields.",
                "Good. The wheat needed it, though the paths will turn to mud.",
                "I will check the drains beside {speaker_station} before dusk.",
                "Then I will keep the doorway near {listener_station} clear."
            ),
            exchange(
                "That cloud is darker than the rest.",
                "I noticed. We should bring anything loose beneath a roof.",
                "I still have {speaker_goods} outside {speaker_station}.",
                "I will help you move it before the thunder arrives."
            ),
            exchange(
                "The rain sounds heavy on the village roofs.",
                "Heavy, but steady. The timber should hold.",
                "I will look for leaks after I finish {speaker_task}.",
                "Tell me if you need spare blocks; I will check {listener_station}."
            ),
            exchange(
                "The paths are flooding near the well.",
                "Then the water trench must be blocked again.",
                "I can clear it after tending to {speaker_goods}.",
                "I will bring a shovel and meet you by the bell."
            ),
            exchange(
                "Rain at this hour usually lasts until night.",
                "Then travelers will need a dry place by the hearth.",
                "I can make room near {speaker_station}.",
                "And I will leave a lantern by the safest path."
            ),
            exchange(
                "Do you think the crops have had enough water?",
                "The young plants have. The older rows can take a little more.",
                "I will ask the farmer after {speaker_task}.",
                "Good. I will watch the stream while you do."
            )
        )),
        Map.entry(Topic.NIGHT, List.of(
            exchange(
                "The sun is gone. Have you checked your door?",
                "Twice. The village is quiet, but I do not trust the dark.",
                "I will finish {speaker_task} and head inside.",
                "I will wait by the lantern until you are safely home."
            ),
            exchange(
                "I heard something beyond the last house.",
                "Probably a spider, but we should not wander out to learn which.",
                "The iron golem passed that way a moment ago.",
                "Then we stay near the light and let it patrol."
            ),
            exchange(
                "The moon is high over the roofs.",
                "A clear night makes every distant movement easy to see.",
                "I will close {speaker_station} before anything approaches.",
                "I will check the bell path, then close {listener_station}."
            ),
            exchange(
                "One lantern near the fields has gone dark.",
                "Do not go alone. The crops can wait until morning.",
                "You are right; {speaker_goods} are not worth meeting a zombie.",
                "At dawn we will replace it together."
            ),
            exchange(
                "The beds filled early tonight.",
                "Everyone heard the groans near the hill.",
                "I hope the golem keeps to the outer path.",
                "It will. We should keep the doors shut and the bell clear."
            ),
            exchange(
                "It is too late to continue {speaker_task}.",
                "Agreed. Tired hands waste good materials.",
                "I will leave everything ready for morning.",
                "And I will see that {listener_station} is secure."
            )
        )),
        Map.entry(Topic.MORNING, List.of(
            exchange(
                "The village woke before the sun today.",
                "There is much to do, and daylight is precious.",
                "I will begin with {speaker_task}.",
                "Then I will bring news from {listener_station} at noon."
            ),
            exchange(
                "A clear morning. Good weather for honest work.",
                "And a good time to finish before the afternoon heat.",
                "{speaker_goods} will be ready if all goes well.",
                "I will stop by after I finish {listener_task}."
            ),
            exchange(
                "Did you hear the bell at dawn?",
                "Only once. Someone must have tested the rope.",
                "Better a tested bell than a silent one.",
                "True. We may depend on it before this day is over."
            ),
            exchange(
                "The road is already busy.",
                "Travelers prefer to move while the light is gentle.",
                "Perhaps someone will need {speaker_goods}.",
                "And perhaps they carry something useful for {listener_station}."
            ),
            exchange(
                "The roofs are bright with morning frost.",
                "Then we should walk carefully until it melts.",
                "I will take the longer path to {speaker_station}.",
                "Wise. I will warn anyone heading for the well."
            ),
            exchange(
                "Another morning, another list of work.",
                "Better a full list than an empty storehouse.",
                "First {speaker_task}, then I will help by the square.",
                "I will save the heaviest task until you arrive."
            )
        )),
        Map.entry(Topic.HARVEST, List.of(
            exchange(
                "The oldest wheat is ready for harvest.",
                "Then we should cut it before the weather changes.",
                "I can finish {speaker_task} and join the eastern rows.",
                "I will prepare bread and keep seeds for replanting."
            ),
            exchange(
                "The carrots came up better than last season.",
                "The soil near the water has always been generous.",
                "We should save the finest roots for planting.",
                "And carry the rest to the composter and market."
            ),
            exchange(
                "Someone left ripe crops standing by the path.",
                "I saw them. The farmer may have run out of room.",
                "I can bring a chest from {speaker_station}.",
                "Good. I will gather the crop before any is trampled."
            ),
            exchange(
                "The composter is nearly full.",
                "Then the next harvest should give us useful bone meal.",
                "The young field could use it first.",
                "Agreed. Strong seedlings make a safer season."
            ),
            exchange(
                "We have more bread than the storehouse can hold.",
                "That is a problem every village hopes to have.",
                "We should keep enough for children and travelers.",
                "The rest can be traded for tools and lanterns."
            ),
            exchange(
                "The melon stems have spread across the path.",
                "I will trim the edge, but leave the healthy stems.",
                "Take care not to disturb the irrigation trench.",
                "I know. Water is worth more than one quick harvest."
            ),
            exchange(
                "Have the potatoes been checked for poison?",
                "Yes. The bad ones are already separated.",
                "Then I will carry the good baskets to the square.",
                "I will keep the rest away from the village meals."
            ),
            exchange(
                "The hay bales should be moved under cover.",
                "Before rain, certainly. Wet hay helps no one.",
                "I will clear space beside {speaker_station}.",
                "And I will ask two neighbors to help us carry them."
            )
        )),
        Map.entry(Topic.CRAFT, List.of(
            exchange(
                "How is the work at {speaker_station}?",
                "Steady. {speaker_goods} take patience when materials are scarce.",
                "I may have something useful near {listener_station}.",
                "Bring it after {listener_task}, and we will inspect it together."
            ),
            exchange(
                "I heard work continuing long after sunset.",
                "One stubborn piece would not come right.",
                "A tired hand can ruin good {speaker_goods}.",
                "You are right. I will finish it in daylight."
            ),
            exchange(
                "The village needs more {speaker_goods}.",
                "I know, but good work should never be rushed.",
                "Can {listener_station} spare any materials?",
                "Some. I will bring what I can after the market opens."
            ),
            exchange(
                "That last batch from {speaker_station} looked strong.",
                "Strong enough, though I would improve the finish.",
                "You always find one more detail.",
                "Details are what keep tools, walls, and clothing from failing."
            ),
            exchange(
                "Would you trade advice about {speaker_task}?",
                "Gladly, if you tell me what changed at {listener_station}.",
                "The materials behave differently in this weather.",
                "Then let us compare them beneath a dry roof."
            ),
            exchange(
                "The grindstone has been busy today.",
                "Tools return from the mines faster than I can mend them.",
                "I will sort the worst damage first.",
                "And I will tell the miners to carry a spare next time."
            ),
            exchange(
                "We should count the village tools again.",
                "Agreed. A missing hoe at planting time becomes everyone's problem.",
                "I will count what is stored at {speaker_station}.",
                "I will ask each household what they still use."
            ),
            exchange(
                "Do you need better light for {speaker_task}?",
                "Yes. Shadows hide cracks until the work is finished.",
                "I can move a lantern closer to {speaker_station}.",
                "Thank you. I will return it before nightfall."
            )
        )),
        Map.entry(Topic.KNOWLEDGE, List.of(
            exchange(
                "I found an old note about the road beyond the hill.",
                "Does it mention where the path divides?",
                "It warns travelers to follow the river, not the trees.",
                "Then the cartographer should mark it before someone gets lost."
            ),
            exchange(
                "The library has a record of a village that vanished.",
                "Raiders, hunger, or something beneath the ground?",
                "The final page only mentions a bell that never rang.",
                "Then ours must remain clear, watched, and ready."
            ),
            exchange(
                "Have you learned anything useful for {speaker_task}?",
                "A little. The notes recommend patience and better light.",
                "That sounds simple, but simple advice is often ignored.",
                "I will try it at {listener_station} before judging it."
            ),
            exchange(
                "The brewing stand gave off a strange color this morning.",
                "Was the ingredient measured correctly?",
                "Yes, but the blaze powder was older than expected.",
                "Then label the result and keep it away from the village meals."
            ),
            exchange(
                "A traveler described a ruined portal in the forest.",
                "Those stones are never as empty as they appear.",
                "I told them not to touch anything alone.",
                "Wise. Curiosity is useful only when it returns home safely."
            ),
            exchange(
                "The map edge no longer matches the river.",
                "Water changes its path, especially after heavy rain.",
                "We should send someone to observe it in daylight.",
                "And mark the old route so no traveler follows it by mistake."
            ),
            exchange(
                "One book says cats can sense danger before villagers do.",
                "The cats certainly stare at empty corners long enough.",
                "Perhaps they hear what our ears miss.",
                "Then I will notice where they refuse to sleep tonight."
            ),
            exchange(
                "I need a safer place for the written records.",
                "Keep them high, dry, and away from the hearth.",
                "There is room above {speaker_station}.",
                "I will bring a chest once I finish {listener_task}."
            )
        )),
        Map.entry(Topic.MARKET, List.of(
            exchange(
                "The square will be crowded by noon.",
                "Then every stall should leave a path to the bell.",
                "I will keep {speaker_goods} inside my own space.",
                "And I will ask the others not to block the well."
            ),
            exchange(
                "Emeralds have been scarce this week.",
                "Travelers are saving them for tools and enchanted books.",
                "Then {speaker_goods} must earn their place on the stall.",
                "Fair quality and a fair price will always find a buyer."
            ),
            exchange(
                "Should we open the market after the rain?",
                "Only if the paths drain before the travelers arrive.",
                "I can lay spare blocks beside the mud.",
                "Good. I will move the fragile goods beneath an awning."
            ),
            exchange(
                "Someone traded all the village bread yesterday.",
                "Then today we reserve enough for our own tables.",
                "I will speak with the farmer before opening.",
                "And I will mark the reserve chest clearly."
            ),
            exchange(
                "A traveler asked for {speaker_goods} at sunrise.",
                "Did you have enough to make a fair trade?",
                "Not yet. I promised to finish {speaker_task} first.",
                "A kept promise is worth more than one hurried emerald."
            ),
            exchange(
                "The bell corner would make a better meeting place.",
                "Yes, but no stall should stand where villagers must gather.",
                "We can mark a clear circle with different blocks.",
                "I will ask the mason which blocks will endure the traffic."
            ),
            exchange(
                "Two stalls offered different prices for the same goods.",
                "That is no trouble if both prices are honest.",
                "Then we let each trader explain the quality.",
                "Exactly. A fair market needs choice, not quarrels."
            ),
            exchange(
                "We need more chests near the square.",
                "One for food, one for tools, and one for shared supplies.",
                "I will label what comes from {speaker_station}.",
                "And I will count everything again before sunset."
            )
        )),
        Map.entry(Topic.SAFETY, List.of(
            exchange(
                "The iron golem has circled the northern path twice.",
                "It may have noticed something beyond the houses.",
                "We should keep everyone close to the bell.",
                "Agreed. Work can resume when the outer path is quiet."
            ),
            exchange(
                "One fence gate was left open last night.",
                "Then every animal and every child was placed at risk.",
                "I will repair the latch after {speaker_task}.",
                "I will check the other gates before dark."
            ),
            exchange(
                "The bell must never be hidden by market stalls.",
                "Everyone needs a clear path to it during a raid.",
                "I will move anything stored beside it.",
                "And I will remind the traders before the next market."
            ),
            exchange(
                "There are fresh footprints near the outer field.",
                "Villager, traveler, or pillager?",
                "Too wide for a villager, and they stop near the trees.",
                "Then we tell the golem and stay inside the fence."
            ),
            exchange(
                "The western house needs another lantern.",
                "Dark corners invite zombies too close to the doors.",
                "I can place one after finishing {speaker_task}.",
                "I will bring a ladder and watch the path."
            ),
            exchange(
                "Have the children learned where to run when the bell rings?",
                "Most have, but the youngest still follow whoever is nearest.",
                "Then every adult must know the safest house.",
                "We will practice in daylight, without frightening them."
            ),
            exchange(
                "The golem's arm looks cracked.",
                "Iron can be repaired, but only if someone brings enough.",
                "I will ask the smith what is needed.",
                "Until then we should avoid drawing danger toward it."
            ),
            exchange(
                "Smoke beyond the hill could mean a camp or a fire.",
                "Either way, we should watch before walking toward it.",
                "I will stay within sight of the roofs.",
                "And if it spreads, I will ring the bell at once."
            )
        )),
        Map.entry(Topic.TRAVEL, List.of(
            exchange(
                "A traveler came from the river road.",
                "Did they say whether the bridge is still standing?",
                "Yes, but one side has lost several blocks.",
                "Then carts should use the hill path until it is repaired."
            ),
            exchange(
                "The path through the forest is shorter.",
                "Shorter, but too dark beneath the leaves at night.",
                "I would take it only with daylight and a shield.",
                "Wise. The open road costs time, not lives."
            ),
            exchange(
                "Someone placed a new torch beyond the last field.",
                "Perhaps the road is being extended.",
                "Or someone marked the way back from a mine.",
                "We should ask before following it too far."
            ),
            exchange(
                "The cartographer says the desert lies past the ridge.",
                "Then water matters more than speed.",
                "And a bed, if the journey lasts beyond sunset.",
                "Do not forget blocks for shelter when the ground is bare."
            ),
            exchange(
                "Would {speaker_goods} survive a long journey?",
                "If kept dry and carried carefully.",
                "Then I may trade some to the next traveler.",
                "Tell them where it was made, so they can find us again."
            ),
            exchange(
                "The river can guide travelers even when the path disappears.",
                "Yes, but it also leads them toward drowned at night.",
                "Then follow the bank by day and leave it before dark.",
                "That is advice worth adding to every map."
            ),
            exchange(
                "A boat was left at the shore with no one near it.",
                "Perhaps its owner climbed the hill to see the village.",
                "We should leave it where they can find it.",
                "Agreed. Moving it would turn a small worry into a large one."
            ),
            exchange(
                "The road sign has faded again.",
                "Rain and sun have taken the last mark.",
                "I will ask for fresh dye near {speaker_station}.",
                "I will bring planks and reset the post."
            )
        )),
        Map.entry(Topic.VILLAGE, List.of(
            exchange(
                "The village feels quieter than usual.",
                "Everyone is working behind closed doors.",
                "Then the square will fill when the work is done.",
                "Good. A village should breathe in and out like that."
            ),
            exchange(
                "The well water is clear today.",
                "A small blessing, but an important one.",
                "I will fill the jars before {speaker_task}.",
                "Leave one beside {listener_station}; I will need it later."
            ),
            exchange(
                "We should repair the path between our workstations.",
                "Yes. Everyone walks it, so everyone should help.",
                "I can bring blocks after {speaker_task}.",
                "I will gather the neighbors when the bell marks noon."
            ),
            exchange(
                "A cat has chosen the roof above {speaker_station}.",
                "Then mice will think twice before visiting.",
                "It watches the square better than some villagers.",
                "And asks only a warm chimney in return."
            ),
            exchange(
                "One house has been empty for several days.",
                "Its bed is still there, and the door is sound.",
                "Perhaps the next traveler will decide to stay.",
                "Then we should keep the path lit and the room clean."
            ),
            exchange(
                "The children have been racing around the bell.",
                "Better laughter by the bell than silence in every house.",
                "True, but they nearly scattered {speaker_goods}.",
                "I will ask them to race along the outer path instead."
            ),
            exchange(
                "The new roof changes the whole square.",
                "It also keeps rain away from the shared chests.",
                "The mason chose the blocks well.",
                "We should thank them before asking for another wall."
            ),
            exchange(
                "Do we have enough beds if another family arrives?",
                "Not yet, but there is room beside the eastern house.",
                "The shepherd may spare wool for one more.",
                "And I can help gather planks before night."
            ),
            exchange(
                "The golem stood beside the children all afternoon.",
                "It always finds the busiest part of the village.",
                "Perhaps it understands more than it can say.",
                "Its silence has protected us better than many speeches."
            ),
            exchange(
                "What will you do after {speaker_task}?",
                "Check {listener_station}, then walk once around the village.",
                "Look at the western fence while you are there.",
                "I will, and I will tell you before the sun sets."
            )
        ))
    );

    /**
     * Has no instance state; the private constructor stops anyone from creating an instance, so
     * all access goes through the static methods.
     */
    private VillagerConversationCatalog() {
    }

    /** Picks the seeded exchange for the topic and fills its placeholders; the turn is clamped to 0..3. */
    public static String select(
        final VillagerConversationCatalog.Topic topic,
        final int turn,
        final String speakerProfession,
        final String listenerProfession,
        final long conversationSeed,
        final VillagerConversationCatalog.DayPhase dayPhase,
        final VillagerConversationCatalog.Weather weather
    ) {
        // Map.of-style maps throw NullPointerException on get(null), so a null topic fails here
        // before any hashing happens.
        final List<VillagerConversationCatalog.Exchange> candidates = EXCHANGES.get(topic);
        // By Java precedence, the ordinal is multiplied by the constant first (int promoted to
        // long), and the product is then XORed into the seed. This lets one seed land on different
        // exchanges under different topics. For RAIN (ordinal 0) the product is 0, so the seed
        // enters mix64 unchanged. floorMod keeps the index in 0..size-1 even when the mixed value
        // is negative: a mixed value of -7 with 6 candidates gives 5, where % would give -1. The
        // turn is not part of the hash, so every turn with the same seed and topic reads from the
        // same exchange and forms one coherent conversation.
        final int scriptIndex = Math.floorMod(mix64(conversationSeed ^ topic.ordinal() * 0x9E3779B97F4A7C15L), candidates.size());
        final VillagerConversationCatalog.Exchange exchange = candidates.get(scriptIndex);
        // The clamp turns any out-of-range turn into the nearest edge: -2 reads the opening and 7
        // reads the conclusion. No input can throw here or go past the four lines.
        final String template = exchange.line(Math.max(0, Math.min(3, turn)));

        // Both voices are resolved on every call, even when the chosen line has no listener or
        // speaker token. A null or unknown profession id still yields the fallback voice rather
        // than an error.
        final VillagerConversationCatalog.ProfessionVoice speaker = professionVoice(speakerProfession);
        final VillagerConversationCatalog.ProfessionVoice listener = professionVoice(listenerProfession);
        return template
            .replace("{speaker_station}", speaker.station())
            .replace("{speaker_goods}", speaker.goods())
            .replace("{speaker_task}", speaker.task())
            .replace("{listener_station}", listener.station())
            .replace("{listener_goods}", listener.goods())
            .replace("{listener_task}", listener.task())
            .replace("{time}", timeName(dayPhase))
            .replace("{weather}", weatherName(weather));
    }

    /**
     * Sums the exchange counts across topics and multiplies by the four lines in each exchange: 76
     * exchanges times 4 gives 304. The value is derived from the map, so it changes whenever
     * exchanges are added or removed.
     */
    public static int authoredLineCount() {
        return EXCHANGES.values().stream().mapToInt(List::size).sum() * 4;
    }

    /**
     * Counts the distinct inputs that matter per exchange, not distinct strings. It multiplies the
     * exchange count by 15 speaker voices and 15 listener voices (professionVoice has 14 named
     * cases plus the default), then by 4 day phases and 3 weathers. With the current data that
     * gives 76 × 15 × 15 × 4 × 3 = 205,200. The two 15 factors are literals, so they must be
     * updated by hand if professionVoice gains or loses a case. The enum factors follow the enums
     * automatically.
     */
    public static long contextualConversationCount() {
        final long scripts = EXCHANGES.values().stream().mapToLong(List::size).sum();
        // The arithmetic is done in long, so the product cannot overflow int as the catalogue
        // grows.
        return scripts
            * 15L
            * 15L
            * VillagerConversationCatalog.DayPhase.values().length
            * VillagerConversationCatalog.Weather.values().length;
    }

    /**
     * Keeps the parameters in the order opening, response, follow-up, conclusion, which is the
     * order that Exchange.line hands out for turns 0 to 3. Swapping arguments in the table would
     * change what each turn says.
     */
    private static VillagerConversationCatalog.Exchange exchange(
        final String opening,
        final String response,
        final String followUp,
        final String conclusion
    ) {
        return new VillagerConversationCatalog.Exchange(opening, response, followUp, conclusion);
    }

    /**
     * Resolves a profession id to the three phrases that fill the station, goods and task tokens.
     * A switch on a null String throws NullPointerException, so null is mapped to the empty string
     * first and then falls to the default branch. Matching is exact and case-sensitive, so an id
     * without the "minecraft:" namespace, or with different casing, also gets the default voice. A
     * fresh record is created on each call, and the phrases are fixed literals.
     */
    private static VillagerConversationCatalog.ProfessionVoice professionVoice(final String professionId) {
        return switch (professionId == null ? "" : professionId) {
            case "minecraft:armorer" -> new VillagerConversationCatalog.ProfessionVoice("the blast furnace", "armor pieces", "checking the armor joints");
            case "minecraft:butcher" -> new VillagerConversationCatalog.ProfessionVoice("the smoker", "prepared food", "preparing the village meals");
            case "minecraft:cartographer" -> new VillagerConversationCatalog.ProfessionVoice("the cartography table", "maps", "marking the nearby roads");
            case "minecraft:cleric" -> new VillagerConversationCatalog.ProfessionVoice("the brewing stand", "brewing ingredients", "sorting the old recipes");
            case "minecraft:farmer" -> new VillagerConversationCatalog.ProfessionVoice("the composter", "crops", "tending the fields");
            case "minecraft:fisherman" -> new VillagerConversationCatalog.ProfessionVoice("the barrel", "the morning catch", "checking the river nets");
            case "minecraft:fletcher" -> new VillagerConversationCatalog.ProfessionVoice("the fletching table", "arrows", "straightening arrow shafts");
            case "minecraft:leatherworker" -> new VillagerConversationCatalog.ProfessionVoice("the cauldron", "leather goods", "finishing the leatherwork");
            case "minecraft:librarian" -> new VillagerConversationCatalog.ProfessionVoice("the lectern", "books", "organizing the village records");
            case "minecraft:mason" -> new VillagerConversationCatalog.ProfessionVoice("the stonecutter", "cut stone", "repairing the village walls");
            case "minecraft:shepherd" -> new VillagerConversationCatalog.ProfessionVoice("the loom", "wool", "sorting wool and dyes");
            case "minecraft:toolsmith" -> new VillagerConversationCatalog.ProfessionVoice("the smithing table", "tools", "repairing worn tools");
            case "minecraft:weaponsmith" -> new VillagerConversationCatalog.ProfessionVoice("the grindstone", "blades", "sharpening the village weapons");
            // The nitwit case is listed on its own and does not use the default. Its station
            // phrase is "the village square", while any unlisted id gets "the nearest house".
            case "minecraft:nitwit" -> new VillagerConversationCatalog.ProfessionVoice("the village square", "shared supplies", "helping around the village");
            default -> new VillagerConversationCatalog.ProfessionVoice("the nearest house", "village supplies", "finishing the morning chores");
        };
    }

    /**
     * A switch expression over an enum with no default must cover every constant, so adding a
     * DayPhase constant without a case here will not compile. The returned word replaces the
     * {time} token in select. A null phase throws NullPointerException.
     */
    private static String timeName(final VillagerConversationCatalog.DayPhase phase) {
        return switch (phase) {
            case MORNING -> "morning";
            case DAY -> "day";
            case EVENING -> "evening";
            case NIGHT -> "night";
        };
    }

    /**
     * Works like timeName: it covers every Weather constant with no default, a new constant forces
     * a new case, and null throws. THUNDER maps to "storm" rather than its constant name, so the
     * {weather} token reads as natural text.
     */
    private static String weatherName(final VillagerConversationCatalog.Weather weather) {
        return switch (weather) {
            case CLEAR -> "clear sky";
            case RAIN -> "rain";
            case THUNDER -> "storm";
        };
    }

    /** SplitMix64-style finalizer used to spread the conversation seed. */
    private static long mix64(final long value) {
        // Each round XORs the high bits down into the low bits and then multiplies by an odd
        // constant, spreading every input bit across the whole word. The multiplications wrap
        // modulo 2^64 by Java long arithmetic, which the mix depends on; it is not an error.
        long hashed = value;
        hashed = (hashed ^ (hashed >>> 30)) * 0xBF58476D1CE4E5B9L;
        hashed = (hashed ^ (hashed >>> 27)) * 0x94D049BB133111EBL;
        // The final shift-XOR folds the high bits, stirred by the last multiply, back into the low
        // bits. Those low bits are what floorMod in select mostly depends on for small list sizes.
        return hashed ^ (hashed >>> 31);
    }

    /**
     * select mixes the ordinal into the hash, so reordering these constants, or inserting one
     * before others, changes which exchange an existing seed picks for those topics. Each constant
     * needs a matching entry in EXCHANGES.
     */
    public enum Topic {
        RAIN,
        NIGHT,
        MORNING,
        HARVEST,
        CRAFT,
        KNOWLEDGE,
        MARKET,
        SAFETY,
        TRAVEL,
        VILLAGE
    }

    /**
     * Its constant count is a factor in contextualConversationCount, and each constant needs a
     * case in timeName. It is separate from Topic, so Topic.MORNING and DayPhase.MORNING are
     * unrelated values.
     */
    public enum DayPhase {
        MORNING,
        DAY,
        EVENING,
        NIGHT
    }

    /**
     * Its constant count is a factor in contextualConversationCount, and each constant needs a
     * case in weatherName, which turns it into the word for the {weather} token.
     */
    public enum Weather {
        CLEAR,
        RAIN,
        THUNDER
    }

    /**
     * Holds the three phrases for one profession. select applies one instance to the speaker_*
     * tokens and another to the listener_* tokens, so each phrase must read well after words like
     * "beside", "need more" or "after".
     */
    private record ProfessionVoice(String station, String goods, String task) {
    }

    /**
     * Holds one four-line dialogue, with the components in speaking order: the first speaker
     * opens, the second responds, and the first two roles alternate through the follow-up and the
     * conclusion. Placeholders stay as raw tokens here and are only filled in select.
     */
    private record Exchange(String opening, String response, String followUp, String conclusion) {
        /**
         * Turns 0, 1 and 2 map to the first three lines. The default branch returns the conclusion
         * for 3 and for any other value, so even an unclamped caller can never fall outside the
         * record.
         */
        private String line(final int turn) {
            return switch (turn) {
                case 0 -> this.opening;
                case 1 -> this.response;
                case 2 -> this.followUp;
                default -> this.conclusion;
            };
        }
    }
}
