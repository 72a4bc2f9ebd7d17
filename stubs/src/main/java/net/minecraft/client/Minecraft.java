/* Stand-in for Minecraft 26.2's Minecraft (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.PacketProcessor;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The game client, joined to an integrated server. A host step ticks the server then the client
 * level; a frame draws every client villager into a SubmitNodeStorage and the open screen into a
 * GuiGraphicsExtractor.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    private final TextureManager textureManager = new TextureManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final PacketProcessor packetProcessor = new PacketProcessor(Thread.currentThread());
    private VillagerRenderer villagerRenderer;
    private MinecraftServer singleplayerServer;
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Starts a fresh integrated server with one overworld and joins it as the named player. */
    public MinecraftServer joinSingleplayer(String playerName, long seed, double x, double y, double z) {
        setScreen(null);
        singleplayerServer = new MinecraftServer(seed);
        connection = new ClientPacketListener(this, packetProcessor);
        level = new ClientLevel(connection, Level.OVERWORLD);
        singleplayerServer.overworld().setClientLevel(level);
        ServerPlayer serverPlayer = singleplayerServer.placeNewPlayer(playerName, x, y, z);
        player = (LocalPlayer) level.getEntity(serverPlayer.getId());
        gameMode = new MultiPlayerGameMode(this);
        return singleplayerServer;
    }

    public void setScreen(Screen screen) {
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
        gui.setScreen(screen);
    }

    /** The merchant menu the server opened, shown over the offers it sent. */
    public void openMerchantScreen(MerchantOffers offers, Component title) {
        setScreen(new MerchantScreen(new MerchantMenu(offers), player.getInventory(), title));
    }

    /** One host step: the server ticks, then the client level ticks its copies. */
    public void runTick() {
        packetProcessor.processQueuedPackets();
        singleplayerServer.tickServer();
        level.tick();
    }

    /** Draws every client villager, seen from the player's eyes, into one frame's storage. */
    public SubmitNodeStorage renderFrame(float partialTick) {
        if (villagerRenderer == null) {
            villagerRenderer = new VillagerRenderer(new EntityRendererProvider.Context());
        }
        CameraRenderState camera = new CameraRenderState();
        camera.pos = player.getEyePosition();
        camera.orientation.rotationYXZ((float) Math.PI - (float) Math.toRadians(player.getYRot()),
                -(float) Math.toRadians(player.getXRot()), 0.0F);
        SubmitNodeStorage storage = new SubmitNodeStorage();
        List<Entity> entities = new ArrayList<>(level.getAllEntities());
        for (Entity entity : entities) {
            if (entity instanceof Villager villager) {
                VillagerRenderState state = villagerRenderer.createRenderState(villager, partialTick);
                PoseStack poseStack = new PoseStack();
                Vec3 offset = villager.position().subtract(camera.pos);
                poseStack.translate(offset.x, offset.y, offset.z);
                villagerRenderer.submit(state, poseStack, storage, camera);
            }
        }
        return storage;
    }

    /** Draws the open screen, if any, with the mouse at the given GUI position. */
    public GuiGraphicsExtractor renderScreen(int mouseX, int mouseY, float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (gui.screen() != null) {
            gui.screen().extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        return graphics;
    }
}
