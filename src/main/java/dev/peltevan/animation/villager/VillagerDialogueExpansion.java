/*
 * Supplies a second table of general villager lines per cue. VillagerDialogueCatalog.select places
 * these after its own general lines when the profession pool is not chosen, and its phraseCount
 * adds their count to the total. The table is built once at class initialization and only read
 * afterwards. Both methods are package-private, so only code in the same package reaches them.
 * Every cue currently has an entry, and a lookup for a cue without one yields an empty list rather
 * than null.
 */
package dev.peltevan.animation.villager;

import java.util.List;
import java.util.Map;

/** Additional general dialogue lines for villagers, keyed by cue. */
final class VillagerDialogueExpansion {
    /**
     * Keyed by the catalog's Cue enum. Map.ofEntries throws IllegalArgumentException on a repeated
     * cue and List.of rejects null lines, so a bad edit fails when the class first loads rather
     * than during a selection. These lines are indexed after the catalog's general list for the
     * same cue, so their order decides which line a given seed reaches. With 16 general greetings,
     * the first greeting here is combined slot 16, and appending a line here moves the modulus
     * from 30 to 31 for GREETING. None of these lines contain "{player}", but an added one would
     * be filled in by select exactly like a general line. A line copied from the general table
     * would be counted twice by phraseCount and picked twice as often.
     */
    private static final Map<VillagerDialogueCatalog.Cue, List<String>> LINES =
            Map.ofEntries(
            Map.entry(VillagerDialogueCatalog.Cue.GREETING, List.of(
                    "The road has brought us company.",
                    "Come warm yourself by the village hearth.",
                    "You look as though you have traveled far.",
                    "There is fresh water at the well.",
                    "May you find quiet shelter here.",
                    "A visitor always brings a new story.",
                    "Set down your pack and breathe awhile.",
                    "Our gates are open to peaceful travelers.",
                    "You arrived before the evening bell.",
                    "The path was kind enough to guide you here.",
                    "It is good to meet someone from beyond the hills.",
                    "Stay as long as the road allows.",
                    "I hope the village treats you kindly.",
                    "A safe arrival is worth celebrating.")),
            Map.entry(VillagerDialogueCatalog.Cue.AMBIENT, List.of(
                    "The swallows are flying low this morning.",
                    "Someone repaired the eastern fence at last.",
                    "Fresh tracks crossed the road before dawn.",
                    "The wheat sounds like rain when the wind rises.",
                    "A fox watched the chicken coop all night.",
                    "The old bell rope needs another knot.",
                    "Cloud shadows are racing over the fields.",
                    "The bakery chimney smells especially good today.",
                    "I found wildflowers beside the northern path.",
                    "The well bucket squeaks louder every week.",
                    "There were stars enough to read by last night.",
                    "A calm morning often hides a busy afternoon.",
                    "The golem inspected every doorway before sunrise.",
                    "Our youngest calf finally crossed the stream.",
                    "The orchard will need careful pruning soon.",
                    "Snow remains on the tallest ridge.",
                    "I heard an owl beyond the houses.",
                    "The western field holds water after heavy rain.",
                    "Someone left muddy boots beside the meeting place.",
                    "A merchant caravan passed the old crossroads.",
                    "The moon looked unusually bright over the roofs.",
                    "Bees have returned to the flowers by the well.",
                    "The southern trail is easier after the repairs.",
                    "A quiet market gives everyone time to think.",
                    "The river carried a broken oar downstream.",
                    "Warm bread can settle almost any disagreement.",
                    "The village cats have chosen a new sunny wall.",
                    "We should store more firewood before winter.",
                    "The morning fog covered every fence post.",
                    "Even the golem paused to watch the sunset.",
                    "The gardens are full of stubborn weeds.",
                    "A distant storm lit the hills last night.")),
            Map.entry(VillagerDialogueCatalog.Cue.TRADE, List.of(
                    "I brought several uncommon pieces today.",
                    "Look closely; the finest work is in the details.",
                    "My prices reflect careful hands and honest materials.",
                    "There may be something useful beneath the ordinary stock.",
                    "I prefer a fair agreement to a hurried one.",
                    "Everything on this table has earned its place.",
                    "A patient buyer usually finds the better bargain.",
                    "Tell me what your journey still requires.",
                    "Good supplies are lighter than future regret.",
                    "I keep practical goods for difficult roads.",
                    "Examine the workmanship before counting your emeralds.",
                    "The rarest item is not always the most useful.",
                    "I can offer quality, but not miracles.",
                    "Perhaps your emeralds and my shelves can agree.",
                    "Travelers often need what villagers overlook.",
                    "Choose something that will survive the journey.")),
            Map.entry(VillagerDialogueCatalog.Cue.POSITIVE, List.of(
                    "That exchange honors both of us.",
                    "You noticed the value immediately.",
                    "A thoughtful purchase, without question.",
                    "Those emeralds were honestly earned.",
                    "May the item repay your confidence.",
                    "I am pleased we reached an agreement.",
                    "That belongs in capable hands.",
                    "A clean bargain leaves no sour feelings.",
                    "You chose function over empty decoration.",
                    "I will remember your fairness.",
                    "This was worth opening the stall for.",
                    "Our business is concluded with goodwill.",
                    "You have made an excellent decision.",
                    "Return safely when your travels are done.")),
            Map.entry(VillagerDialogueCatalog.Cue.NEGATIVE, List.of(
                    "That would leave my family short.",
                    "I cannot call that exchange fair.",
                    "The work alone is worth more than that.",
                    "Let us not ruin a good meeting with a poor bargain.",
                    "My shelves cannot survive that price.",
                    "I respect the attempt, but not the offer.",
                    "We are still several emeralds apart.",
                    "The village depends on honest prices.",
                    "I would rather wait for another buyer.",
                    "That offer asks too much of me.",
                    "No sensible merchant could accept it.",
                    "Perhaps we should reconsider the goods.",
                    "I cannot trade quality as though it were scrap.",
                    "We may find better terms another day.")),
            Map.entry(VillagerDialogueCatalog.Cue.CELEBRATE, List.of(
                    "The bells should carry this news for miles!",
                    "Even the oldest among us will dance tonight!",
                    "Bring lanterns to the meeting place!",
                    "The village has earned a joyful evening!",
                    "Let every doorway shine before sunset!",
                    "This story will be told through winter!",
                    "Good fortune has finally found our road!",
                    "There will be music beside the well!",
                    "Today belongs to the whole village!",
                    "Our hard season has ended brightly!",
                    "Share the news with every household!",
                    "No one should work another moment today!")),
            Map.entry(VillagerDialogueCatalog.Cue.HURT, List.of(
                    "Stand back before someone is badly hurt!",
                    "Violence will bring the golem!",
                    "I have done nothing to deserve this!",
                    "Keep your hands and weapons away!",
                    "This village offered you shelter!",
                    "Stop before the others see you!",
                    "You are frightening everyone nearby!",
                    "There is no honor in attacking the defenseless!",
                    "Leave me alone and lower your weapon!",
                    "The whole village will remember this!",
                    "I will not forget what you have done!",
                    "Stay away from my neighbors!",
                    "Your anger has no place here!",
                    "Help me! This traveler has turned violent!")),
            Map.entry(VillagerDialogueCatalog.Cue.FIRE, List.of(
                    "Flames are climbing the wooden wall!",
                    "The eaves are burning! Clear the street!",
                    "Smoke is pouring from the house!",
                    "Move away before the roof collapses!",
                    "The dry timber is catching everywhere!",
                    "Get to the well! Bring every bucket!",
                    "Wake the sleepers and leave the building!",
                    "The doorway is blocked by fire!",
                    "Keep the path clear for those inside!",
                    "The sparks are reaching the next roof!",
                    "Take only what you can carry and run!",
                    "The smoke is too thick! Stay low!",
                    "Lead the animals away from the flames!",
                    "Do not let the fire reach the fields!",
                    "The wind has turned toward the houses!",
                    "Everyone to the open ground, quickly!",
                    "Check the neighboring homes for sleepers!",
                    "The wooden beams will not hold much longer!")),
            Map.entry(VillagerDialogueCatalog.Cue.TREASURE, List.of(
                    "An old traveler once trusted me with this location.",
                    "The earth has guarded that chest for many seasons.",
                    "Look beneath the surface when you reach the marked place.",
                    "The coordinates point beyond the familiar paths.",
                    "Do not mistake the first stone for the last.",
                    "What waits there belonged to someone long forgotten.",
                    "The hiding place survived storms, raiders, and time.",
                    "Carry a shovel and leave no obvious trail.",
                    "You may find more than emeralds beneath that ground.",
                    "The cache was buried where few travelers would pause.",
                    "Follow the numbers exactly and dig with patience.",
                    "I promised to share the secret only once.",
                    "A careful explorer will recognize the disturbed earth.",
                    "The chest is real, though its owner is gone.",
                    "Keep the coordinates away from wandering pillagers.",
                    "Fortune favors the traveler who reads directions carefully.",
                    "The secret is yours now; choose what follows wisely.",
                    "Some treasures are valuable because they remain unknown.")));

    /**
     * Holds only static data and lookups, so it is never instantiated.
     */
    private VillagerDialogueExpansion() { }

    /**
     * Returns the stored unmodifiable list directly, so callers cannot change the table through
     * it. For a cue with no entry, the empty default keeps select's arithmetic valid. select adds
     * this size to the general size and indexes here only when the chosen slot lies past the
     * general lines, so an empty list is never indexed.
     */
    static List<String> linesFor(VillagerDialogueCatalog.Cue cue) {
        return LINES.getOrDefault(cue, List.of());
    }

    /**
     * Sums the list sizes over every cue entry in the table, counting duplicate strings once per
     * occurrence. The result feeds the catalog's phraseCount.
     */
    static int phraseCount() {
        return LINES.values().stream().mapToInt(List::size).sum();
    }
}
