/* Stand-in for Minecraft 26.2's EntityTypes (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.illager.Evoker;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.illager.Vindicator;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Each type here is a plain field built straight from its constructor, not through the builder and
 * registry the game uses; the two floats are width and height in blocks.
 */
public final class EntityTypes {
    public static final EntityType<Villager> VILLAGER = new EntityType<>("villager", Villager::new, 0.6F, 1.95F);
    public static final EntityType<IronGolem> IRON_GOLEM = new EntityType<>("iron_golem", IronGolem::new, 1.4F, 2.7F);
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<Pillager> PILLAGER = new EntityType<>("pillager", Pillager::new, 0.6F, 1.95F);
    public static final EntityType<Vindicator> VINDICATOR = new EntityType<>("vindicator", Vindicator::new, 0.6F, 1.95F);
    public static final EntityType<Evoker> EVOKER = new EntityType<>("evoker", Evoker::new, 0.6F, 1.95F);
    public static final EntityType<Ravager> RAVAGER = new EntityType<>("ravager", Ravager::new, 1.95F, 2.2F);
    public static final EntityType<Witch> WITCH = new EntityType<>("witch", Witch::new, 0.6F, 1.95F);
    public static final EntityType<Skeleton> SKELETON = new EntityType<>("skeleton", Skeleton::new, 0.6F, 1.99F);
    public static final EntityType<Creeper> CREEPER = new EntityType<>("creeper", Creeper::new, 0.6F, 1.7F);
    public static final EntityType<Spider> SPIDER = new EntityType<>("spider", Spider::new, 1.4F, 0.9F);
    /** Players join through the server, not through a factory. */
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, 0.6F, 1.8F);

    private EntityTypes() {
    }
}
