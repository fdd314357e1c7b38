package com.belrodor.example;

import java.util.ArrayList;
import java.util.List;

import com.belrodor.BelroDor;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBi;
import org.joml.primitives.AABBic;
import org.valkyrienskies.core.api.events.PhysTickEvent;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.internal.world.VsiPhysLevel;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

/**
 * The host's part of the game, through the stand-ins: loads BelroDor once as Forge does (client
 * side too, as in single player), runs one server with one level and one player, and drives the
 * game loop's ticks. VS2's physics is not simulated: each ship moves by the velocity the host sets.
 */
public class GameHost {
    public static final int SCREEN_WIDTH = 320;
    public static final int SCREEN_HEIGHT = 240;
    public static final RegisterGuiOverlaysEvent OVERLAYS = new RegisterGuiOverlaysEvent();

    private static long nextShipId = 1;

    static {
        try {
            FMLModContainer.constructMod(BelroDor.class);
        } catch (Exception e) {
            throw new IllegalStateException("BelroDor failed to load", e);
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(OVERLAYS);
    }

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer();
    /** The ships of the last physics tick, with the forces applied to them. */
    public final List<PhysShip> physShips = new ArrayList<>();

    public GameHost() {
        server.addLevel(level);
        server.m_6846_().add(player);
        ServerLifecycleHooks.handleServerAboutToStart(server);
    }

    /** The Physics Reading item, as registered by the mod. */
    public static Item readingItem() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("belrodor", "physics_reading"));
    }

    /** The tooltip lines the mod adds to an item's tooltip. */
    public static List<Component> tooltip(Item item, boolean advanced) {
        List<Component> lines = new ArrayList<>();
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(item), lines, () -> advanced));
        return lines;
    }

    /** Draws one frame of the registered overlays. */
    public static GuiGraphics draw() {
        GuiGraphics graphics = new GuiGraphics();
        OVERLAYS.overlays.values().forEach(overlay ->
                overlay.render(new ForgeGui(), graphics, 0.0f, SCREEN_WIDTH, SCREEN_HEIGHT));
        return graphics;
    }

    /** Fills the box from (x0, y0, z0) to (x1, y1, z1), max exclusive. */
    public void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                for (int z = z0; z < z1; z++) level.setBlock(new BlockPos(x, y, z), block.m_49966_());
    }

    /** The solid blocks left in the box from (x0, y0, z0) to (x1, y1, z1), max exclusive. */
    public int countBlocks(int x0, int y0, int z0, int x1, int y1, int z1) {
        int count = 0;
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                for (int z = z0; z < z1; z++) if (!level.m_8055_(new BlockPos(x, y, z)).m_60795_()) count++;
        return count;
    }

    /** A loaded ship of hull blocks in its own part of the shipyard, its centre of mass at its centre. */
    public LoadedServerShip addShip(int sizeX, int sizeY, int sizeZ, double mass, Block hull) {
        long id = nextShipId++;
        int x0 = VSGameUtilsKt.SHIPYARD_START + (int) id * 64;
        AABBic box = new AABBi(x0, 0, x0, x0 + sizeX, sizeY, x0 + sizeZ);
        fill(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ(), hull);
        LoadedServerShip ship = new LoadedServerShip(id, box, mass,
                new Vector3d(x0 + sizeX / 2.0, sizeY / 2.0, x0 + sizeZ / 2.0));
        VSGameUtilsKt.getShipObjectWorld(level).getLoadedShips().add(ship);
        return ship;
    }

    /** The shipyard position of the ship's block at (dx, dy, dz) from its lowest corner. */
    public static BlockPos shipBlock(LoadedServerShip ship, int dx, int dy, int dz) {
        AABBic box = ship.getShipAABB();
        return new BlockPos(box.minX() + dx, box.minY() + dy, box.minZ() + dz);
    }

    /** The ship's solid blocks left. */
    public int countShipBlocks(LoadedServerShip ship) {
        AABBic box = ship.getShipAABB();
        return countBlocks(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ());
    }

    /** The player right-clicks the block at pos with what the main hand holds. */
    public InteractionResult rightClick(BlockPos pos) {
        return player.m_21205_().m_41720_().m_6225_(new UseOnContext(level, player, pos));
    }

    /** One game tick: a VS2 physics tick, the ships moved by their velocity, then the server's and the client's tick. */
    public void tick() {
        physShips.clear();
        List<LoadedServerShip> ships = VSGameUtilsKt.getShipObjectWorld(level).getLoadedShips();
        for (LoadedServerShip ship : ships) {
            physShips.add(new PhysShip(ship.getId(), ship.getInertiaData().getMass(), false));
        }
        ValkyrienSkiesMod.getApi().getPhysTickEvent().emit(new PhysTickEvent(new VsiPhysLevel(physShips)));
        for (LoadedServerShip ship : ships) {
            Vector3dc position = ship.getTransform().getPositionInWorld();
            Vector3dc velocity = ship.getVelocity();
            ship.setPosition(position.x() + velocity.x() / 20, position.y() + velocity.y() / 20,
                    position.z() + velocity.z() / 20);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
