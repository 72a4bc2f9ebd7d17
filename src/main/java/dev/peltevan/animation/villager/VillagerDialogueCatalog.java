/*
 * Picks one villager dialogue line for a cue by hashing a caller-supplied seed. The line comes
 * either from a small per-profession pool or from the general pool merged with the expansion
 * lines, and then the player's name is filled in. The general and profession tables live here,
 * while the expansion lines are read through VillagerDialogueExpansion on every call, so the two
 * files together define the candidate set. Selection is deterministic: the same cue, profession,
 * seed and name always give the same text, and nothing changes after class initialization.
 * phraseCount totals the same three sources.
 */
package dev.peltevan.animation.villager;

import java.util.List;
import java.util.Map;

/**
 * Built-in phrase library for villager dialogue, keyed by cue and, for some
 * cues, by villager profession.
 */
public final class VillagerDialogueCatalog {
    /**
     * Nine situations a line can be requested for. Every constant has an entry in GENERAL and in
     * the expansion table, but only GREETING, AMBIENT and TRADE can have profession-specific
     * lines.
     */
    public enum Cue {
        GREETING, AMBIENT, TRADE, POSITIVE, NEGATIVE, CELEBRATE, HURT, FIRE,
        TREASURE
    }

    /**
     * Holds lines for every cue and is used whenever the profession branch is not taken. select
     * requires each cue to be present, because a missing key would give a null list and fail when
     * its size is read. Any "{player}" token is replaced with the caller's name, and lines without
     * it are returned unchanged. Map.of rejects duplicate keys and null values at class
     * initialization.
     */
    private static final Map<Cue, List<String>> GENERAL = Map.of(
            Cue.GREETING, List.of(
                    "Hello, {player}.", "Welcome, {player}.",
                    "Greetings, traveler.", "Good to see you, {player}.",
                    "You are welcome here.", "A friendly face at last.",
                    "Come in from the road.", "Peace to you, traveler.",
                    "The village welcomes you.", "Well met, {player}.",
                    "I hoped someone would visit.",
                    "Rest your feet for a moment.",
                    "May your road be kind.", "You made it safely, then.",
                    "There is always room for a guest.",
                    "What brings you our way?"),

            Cue.AMBIENT, List.of(
                    "A fine day, isn't it?", "The village is peaceful today.",
                    "The fields look healthy.", "Rain would do the crops some good.",
                    "The road has been quiet lately.", "I heard bells before sunrise.",
                    "Everyone has work to finish.", "Even a quiet day has its stories.",
                    "The cats know every secret here.", "Keep an eye on the western hill.",
                    "The evenings are getting colder.", "There is comfort in familiar paths.",
                    "A warm hearth changes everything.", "The market will be busy tomorrow.",
                    "I should check on my neighbors.", "Good work keeps worry away.",
                    "The iron golem never seems tired.", "I wonder what lies beyond the ridge.",
                    "We built this place together.", "The village sleeps lightly.",
                    "Listen—the wind has changed.", "Another day, another honest task.",
                    "The well water is clear today.", "Safe walls make peaceful nights."),

            Cue.TRADE, List.of(
                    "Care to see my wares?", "Perhaps we can make a deal.",
                    "I have something you may like.", "Take your time, {player}.",
                    "Quality goods, fairly priced.", "Let us find a fair exchange.",
                    "I saved my best stock for today.", "Have a look; there is no hurry.",
                    "A good trade helps us both.", "You know value when you see it.",
                    "Everything here was chosen carefully.",
                    "I may have exactly what you need.",
                    "Let the goods speak for themselves.",
                    "There is always room for a bargain.",
                    "What are you searching for?", "Choose well, traveler."),

            Cue.POSITIVE, List.of(
                    "A fair trade.", "Excellent choice, {player}.",
                    "Pleasure doing business.", "You have good taste.",
                    "That serves us both well.", "A deal worth remembering.",
                    "May it serve you well.", "You chose wisely.",
                    "Fair coin for honest work.", "I could not ask for better.",
                    "We understand one another.", "Come back whenever you like.",
                    "A fine bargain indeed.", "That will do nicely.",
                    "You drive a respectable bargain.",
                    "Another happy customer."),

            Cue.NEGATIVE, List.of(
                    "I'm afraid not.", "Perhaps another offer?",
                    "That won't do, traveler.", "We need a better bargain.",
                    "The numbers do not favor me.",
                    "I cannot part with it for that.",
                    "Not today, I'm afraid.", "Let us try something else.",
                    "That price is too lean.", "I must stand by my price.",
                    "We are not quite agreed.",
                    "Bring me a fairer offer.",
                    "I wish I could, but no.",
                    "That trade would empty my shelves."),

            Cue.CELEBRATE, List.of(
                    "Wonderful!", "A splendid day!", "The village prospers!",
                    "Now that is good news!", "Ring the bell—we did it!",
                    "Tonight we celebrate!", "Fortune smiles on us!",
                    "What a marvelous surprise!", "That lifts every heart.",
                    "The whole village will hear of this.",
                    "Hard work has paid off!", "A brighter day begins!"),

            Cue.HURT, List.of(
                    "Careful!", "That was uncalled for!", "Please, stop!",
                    "What was that for?", "Keep your distance!",
                    "I mean you no harm!", "Someone help!",
                    "Have you lost your senses?", "Enough!",
                    "This is a peaceful village!",
                    "Put that weapon away!",
                    "Why would you do that?"),

            Cue.FIRE, List.of(
                    "Fire! One of the houses is burning!",
                    "Flames in the village! Get clear!",
                    "The roof has caught fire!",
                    "Help! A house is burning!",
                    "Wake everyone! There is a fire!",
                    "Keep away from the flames!",
                    "The fire is spreading! Run!",
                    "Someone ring the bell! Fire!",
                    "Smoke by the homes! Move!",
                    "The village is burning! Find safety!",
                    "Get the children away from the fire!",
                    "The flames have reached the timber!",
                    "Leave the house! It is not safe!",
                    "Water! We need water quickly!",
                    "Run to open ground! The house is burning!",
                    "Do not go inside! The roof may fall!",
                    "Fire near the homes! Hurry!",
                    "The walls have caught! Stand back!",
                    "Warn the others! Fire in the village!",
                    "The wind is feeding the flames!"),

            Cue.TREASURE, List.of(
                    "I know where something valuable is hidden.",
                    "There is a secret cache nearby.",
                    "I have trusted you with a hidden place.",
                    "Something precious waits beneath the ground.",
                    "Follow the coordinates I placed in your chat.",
                    "A buried chest is waiting for a careful traveler.",
                    "Keep this quiet: I know of a hidden cache.",
                    "Those coordinates lead to something worthwhile.",
                    "I marked a secret place for you.",
                    "Dig carefully when you reach the coordinates.",
                    "An old hiding place still holds its secret.",
                    "Very few people know what lies there.",
                    "I saved this secret for someone trustworthy.",
                    "There is more beneath that ground than stone.",
                    "The location is in your chat. Guard it well.",
                    "Take the coordinates, and tell no pillager."));

    /**
     * Profession pools keyed by the exact profession id string. An id not listed here, including
     * one with a different namespace or spelling, gives no profession lines, so select falls back
     * to the general and expansion pools. The profession helper splits each entry's six lines into
     * one greeting, three ambient and two trade. Thirteen professions contribute 78 lines to
     * phraseCount.
     */
    private static final Map<String, ProfessionLines> PROFESSIONS = Map.ofEntries(
            profession("minecraft:armorer",
                    "Your armor has seen better days.",
                    "A sound breastplate is worth its weight.",
                    "I test every buckle twice.",
                    "Good armor should feel like confidence.",
                    "Steel is patient if the smith is patient.",
                    "Let me show you something sturdy."),
            profession("minecraft:butcher",
                    "You look ready for a proper meal.",
                    "The smoker has been busy since dawn.",
                    "Fresh food keeps a traveler moving.",
                    "Nothing should go to waste.",
                    "A good meal can mend a hard day.",
                    "I kept the finest cut aside."),
            profession("minecraft:cartographer",
                    "Have you traveled beyond our maps?",
                    "Every blank space invites a journey.",
                    "The northern road bends farther than it seems.",
                    "A compass is cheaper than getting lost.",
                    "Maps remember what travelers forget.",
                    "I have a route you may find useful."),
            profession("minecraft:cleric",
                    "The brewing stand has been restless today.",
                    "Some mysteries are better measured carefully.",
                    "Glowstone dust catches more than light.",
                    "Even strange ingredients have a purpose.",
                    "The old recipes reward patience.",
                    "I may have a curious ingredient for you."),
            profession("minecraft:farmer",
                    "The harvest has been generous.",
                    "Good soil remembers careful hands.",
                    "The carrots are especially sweet this season.",
                    "Bread tastes better after honest work.",
                    "Clouds in the east usually mean rain.",
                    "I brought the best of today's harvest."),
            profession("minecraft:fisherman",
                    "The river was kind this morning.",
                    "Fish bite when the village is quiet.",
                    "A patient line fills the table.",
                    "The current changed before dawn.",
                    "Never trust still water completely.",
                    "Today's catch is worth a look."),
            profession("minecraft:fletcher",
                    "Straight feathers make honest arrows.",
                    "I balance every shaft by hand.",
                    "The wind decides more shots than strength.",
                    "A worn bowstring tells no lies.",
                    "Good arrows disappear exactly where aimed.",
                    "I have a bundle ready for the road."),
            profession("minecraft:leatherworker",
                    "Good leather improves with the journey.",
                    "Every stitch has to survive the rain.",
                    "A saddle should fit horse and rider.",
                    "These hides were cured properly.",
                    "Strong boots are a traveler's best friend.",
                    "Feel the workmanship on this."),
            profession("minecraft:librarian",
                    "A quiet shelf can hold a loud idea.",
                    "Books travel farther than feet.",
                    "I found an interesting passage last night.",
                    "Names have power when written carefully.",
                    "Knowledge is lighter than armor.",
                    "There is something special on my shelf."),
            profession("minecraft:mason",
                    "A straight wall begins with one careful block.",
                    "Stone remembers every careless strike.",
                    "The kiln is finally hot enough.",
                    "Strong foundations are never exciting—until needed.",
                    "Quartz rewards a patient chisel.",
                    "I finished a particularly clean batch."),
            profession("minecraft:shepherd",
                    "The flock is calm today.",
                    "Good wool begins with a content sheep.",
                    "The white fleece took the dye beautifully.",
                    "Shears should be sharp, never hurried.",
                    "A warm blanket earns its keep at night.",
                    "I have wool finer than usual."),
            profession("minecraft:toolsmith",
                    "A reliable tool saves more than time.",
                    "The edge matters, but balance matters more.",
                    "I temper every tool for a long life.",
                    "A pickaxe should ring cleanly on stone.",
                    "Good tools make difficult work honest.",
                    "This one came off the anvil perfectly."),
            profession("minecraft:weaponsmith",
                    "A weapon should be respected, never admired blindly.",
                    "Balance wins before sharpness does.",
                    "I test every grip before every blade.",
                    "Steel speaks clearly under the hammer.",
                    "A fine edge still needs a steady hand.",
                    "I forged something worthy of a careful owner."));

    /**
     * Offers only static lookups, so it is never instantiated.
     */
    private VillagerDialogueCatalog() { }

    /**
     * Returns a line for the cue with every "{player}" replaced by playerName. The seed alone
     * drives the choice, so repeating a seed reproduces the same line and callers must vary it to
     * get different lines. An unknown professionId only removes the profession pool from
     * consideration.
     */
    public static String select(Cue cue, String professionId, long seed,
                                String playerName) {
        // Present for every cue, so this list is non-empty and the modulus in the general branch
        // is never zero.
        List<String> general = GENERAL.get(cue);
        // An empty list for a cue would leave the general lines as the only candidates in the
        // combined pool.
        List<String> expansion = VillagerDialogueExpansion.linesFor(cue);
        // An id missing from the table gives null here, which the next step turns into an empty
        // pool.
        ProfessionLines personal = PROFESSIONS.get(professionId);
        // Cues other than GREETING, AMBIENT and TRADE also give an empty list, which makes
        // preferProfession false and forces the general branch.
        List<String> professional = personal == null ? List.of()
                : personal.linesFor(cue);

        // When the profession has lines for this cue, about two in three
        // selections use them; otherwise the general and expansion pools are
        // combined and one line is picked from them.
        boolean preferProfession = !professional.isEmpty()
                && Math.floorMod(mix64(seed ^ 0x74d6b69a4c1f2e3dL), 3) != 0;
        // The pool decision uses a mix of the seed xored with a constant, while the index uses a
        // mix of the plain seed. The two choices therefore come from different hashes of the same
        // seed.
        long hash = mix64(seed);
        String template;
        if (preferProfession) {
            // floorMod keeps the index in 0..size-1 even when the hash is negative. For GREETING
            // the profession pool has one line, so that line is returned whenever this branch is
            // taken. For AMBIENT, a hash whose floorMod by 3 is 2 picks the third ambient line.
            template = professional.get(
                    Math.floorMod(hash, professional.size()));
        } else {
            // Treats the general and expansion lists as one list, general first. Example for
            // GREETING: 16 general plus 14 expansion lines make 30 slots. A hash whose floorMod by
            // 30 is 20 lies past the 16 general slots, so expansion index 20 - 16 = 4, "May you
            // find quiet shelter here.", is taken. Adding or removing a line in either pool
            // changes the modulus, so an existing seed may map to a different line afterward.
            int selectedIndex = Math.floorMod(hash,
                    general.size() + expansion.size());
            template = selectedIndex < general.size() ? general.get(selectedIndex)
                    : expansion.get(selectedIndex - general.size());
        }
        // String.replace substitutes every occurrence literally rather than as a regular
        // expression, so a name with special characters is inserted exactly as given.
        return template.replace("{player}", playerName);
    }

    /**
     * Counts list entries across the general, expansion and profession sources, with a string
     * repeated in several pools counted once per occurrence. Map iteration order is unspecified
     * but does not affect a sum.
     */
    public static int phraseCount() {
        int count = GENERAL.values().stream().mapToInt(List::size).sum();
        return count + VillagerDialogueExpansion.phraseCount()
                + PROFESSIONS.values().stream().mapToInt(ProfessionLines::size).sum();
    }

    /**
     * Per-profession lines for the three cues that have them. Every instance is built by the
     * profession helper, so the lists are unmodifiable and hold one, three and two lines.
     */
    private record ProfessionLines(List<String> greeting,
                                   List<String> ambient,
                                   List<String> trade) {
        /**
         * Any cue outside the three returns an empty list rather than null, and select treats that
         * as having no profession pool.
         */
        private List<String> linesFor(Cue cue) {
            return switch (cue) {
                case GREETING -> greeting;
                case AMBIENT -> ambient;
                case TRADE -> trade;
                default -> List.of();
            };
        }

        /**
         * Gives six for every entry built by the profession helper.
         */
        private int size() {
            return greeting.size() + ambient.size() + trade.size();
        }
    }

    /**
     * The fixed seven-string signature makes each profession supply exactly one greeting, three
     * ambient and two trade lines. Giving a profession a different number of lines means changing
     * this signature and every call, or building the record another way.
     */
    private static Map.Entry<String, ProfessionLines> profession(
            String id, String greeting, String ambientOne, String ambientTwo,
            String ambientThree, String tradeOne, String tradeTwo) {
        return Map.entry(id, new ProfessionLines(
                List.of(greeting),
                List.of(ambientOne, ambientTwo, ambientThree),
                List.of(tradeOne, tradeTwo)));
    }

    /**
     * Scrambles a long through two xor-shift-and-multiply rounds and a final xor-shift, spreading
     * each input bit across the result. Java long multiplication wraps on overflow and the result
     * can be negative, which is why select reduces it with floorMod rather than %.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }
}
