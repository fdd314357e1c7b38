/*
 * Turns sudden changes in the velocity of loaded ships into block damage, and adds extra gravity
 * and air drag on physics ticks. At the end of each server tick, onServerTick records every ship's
 * velocity per level, caches a drag force and a lift value, and counts down cooldowns. It then
 * tests each pair of ships for overlapping world bounds, and tests each ship not hit by a pair for
 * a reversal of its previous velocity. Each hit becomes a numeric budget that craterBlocksOnShip
 * and craterTerrain spend on blocks in best-first order. Their breaks are queued through the
 * shared pendingBreaks list and run later in one server.execute task. The physics-tick listener
 * installed by registerCollisionEvents reads DRAG_FORCES, the one ConcurrentHashMap among the
 * static maps.
 */
package com.belrodor;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.joml.primitives.AABBic;
import org.slf4j.Logger;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.PhysShip;
import org.valkyrienskies.core.api.world.PhysLevel;
import org.valkyrienskies.core.internal.world.VsiPhysLevel;
import org.valkyrienskies.core.internal.world.VsiServerShipWorld;
import org.valkyrienskies.mod.api_impl.events.VsApiImpl;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

/**
 * Ship collision damage: detect sudden velocity-reversal impacts on a
 * server-side tick, find the contact point on the ship's leading face, and
 * crater blocks inward (along the impact axis). Also applies extra gravity
 * and air drag on physics ticks.
 */
@Mod.EventBusSubscriber(modid = "belrodor")
public class ShipCollisionHandler {

    /**
     * Smallest per-tick velocity change that counts as a single-ship impact; changes between 1.0
     * and this value are only logged at debug level.
     */
    private static final double MIN_DELTA_V = 4.0;
    /**
     * Converts delta-v times mass into budget: a 10000-mass ship whose velocity changes by 5 gets
     * 5 × 10000 × 0.0003 = 15 before the angle scale, enough for ten zero-hardness blocks at
     * COST_BASE each.
     */
    private static final double ENERGY_SCALE = 0.0003;
    /**
     * Ships lighter than this take no single-ship impact damage; the ship-pair check does not
     * apply this floor.
     */
    private static final double MIN_DAMAGE_MASS = 8000.0;
    /**
     * Damage-free ticks after any hit; decremented once per server tick before the checks run, so
     * a ship set to 20 becomes eligible again twenty ticks later.
     */
    private static final int DAMAGE_COOLDOWN = 20;
    /**
     * Minimum relative speed between two overlapping ships for handleShipPairImpact to damage both
     * of them.
     */
    private static final double SHIP_IMPACT_MIN_SPEED = 3.0;
    /**
     * Flat cost of breaking any block, and also the budget below which both crater loops stop,
     * since no block can cost less.
     */
    private static final double COST_BASE = 1.5;
    /**
     * Added per unit of hardness: hardness 1.5 costs 1.5 + 1.5 × 8 = 13.5 budget, and hardness 0
     * costs just COST_BASE.
     */
    private static final double COST_HARDNESS_MULT = 8.0;

    // Terrain craters divide the remaining budget by this.
    private static final double TERRAIN_COST_MULT = 3.0;
    /**
     * Deepest layer, counted along the inward axis from the entry block, that the ship crater may
     * reach; the terrain crater uses two less, 3.
     */
    private static final int MAX_DEPTH = 5;
    /**
     * Weight on depth in the queue priority: one block deeper ranks the same as 2.5 blocks
     * sideways, so shallow blocks are taken before deep ones.
     */
    private static final double DEPTH_WEIGHT = 2.5;
    /**
     * Lateral radius for the ship crater, compared against squared lateral distance (64); the
     * terrain crater uses three less, 5.
     */
    private static final int MAX_LATERAL = 8;

    // angleScale floor: minimum fraction of budget kept at the most glancing angle.
    private static final double ANGLE_MIN_SCALE = 0.1;

    /**
     * Probability per broken block that spawnDebris also tries to launch a FallingBlockEntity; the
     * state test at the spawn point must pass too.
     */
    private static final double DEBRIS_CHANCE = 0.3;
    /**
     * Scale on the unit eject direction for a debris block's starting velocity, before random
     * jitter is added.
     */
    private static final double DEBRIS_VELOCITY = 0.4;
    /**
     * Count for the first particle burst in spawnDebris; the second burst uses a fixed 6.
     */
    private static final int PARTICLE_COUNT = 4;

    // Extra downward force proportional to mass squared.
    private static final double EXTRA_GRAVITY_SCALE = 2.0e-10;

    // Quadratic air drag: F = DRAG_SCALE * A * v².
    // A = projected cross-section along velocity from ship AABB.
    private static final double DRAG_SCALE = 0.5;

    /**
     * Unseeded and shared by contact sampling and debris, so chosen contact points and debris vary
     * from run to run.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Random RAND = new Random();
    /**
     * Last-seen velocity per ship id. A ship has no entry on its first tick, so it cannot register
     * a single-ship impact or a lift value until its second tick.
     */
    private static final Map<Long, Vector3d> PREV_VELOCITIES = new HashMap<>();
    /**
     * Remaining damage-free ticks per ship id; a missing entry reads as zero.
     */
    private static final Map<Long, Integer> COOLDOWNS = new HashMap<>();
    /**
     * Drag force per ship id, written on the server tick and read by the physics-tick listener;
     * entries are removed when a ship is nearly still or has no ship AABB, so no stale force keeps
     * being applied.
     */
    private static final ConcurrentHashMap<Long, Vector3d> DRAG_FORCES = new ConcurrentHashMap<>();

    // Per-tick lift: m*(dv_y + VS2_GRAVITY), from the previous-to-current tick velocity delta.
    private static final Map<Long, Double> LIFT_VALUES = new HashMap<>();
    /**
     * Added to the per-tick vertical change so that a ship holding height (dv_y = 0) reports lift
     * of mass × 0.025 rather than zero.
     */
    private static final double VS2_GRAVITY = 0.025;
    /**
     * Six face-adjacent offsets used by both crater floods; diagonal positions are reached only
     * through chains of face steps.
     */
    private static final int[][] NEIGHBORS = {
            {1,0,0}, {-1,0,0}, {0,1,0}, {0,-1,0}, {0,0,1}, {0,0,-1}
    };
    /**
     * Holds the current tick's break list only while the try block in onServerTick runs, and is
     * null otherwise. When it is null, the crater methods still spend budget and count blocks, but
     * queue nothing.
     */
    private static List<Runnable> pendingBreaks = null;

    /**
     * Installs the physics-tick listener that applies extra gravity and cached drag to each
     * non-static ship. Any error during registration is logged and swallowed, and those forces are
     * then absent.
     */
    public static void registerCollisionEvents() {
        try {
            VsApiImpl api = ValkyrienSkiesMod.getApi();
            api.getPhysTickEvent().on(ev -> {
                PhysLevel world = ev.getWorld();
                // Worlds that are not a VsiPhysLevel are ignored and get neither extra gravity nor
                // drag.
                if (!(world instanceof VsiPhysLevel physLevel)) return;
                for (PhysShip ship : physLevel.getAllPhysShips()) {
                    if (ship.isStatic()) continue;
                    long id = ship.getId();
                    double mass = ship.getMass();
                    // Downward force grows with mass squared: a 10000-mass ship gets 10000² ×
                    // 2e-10 = 0.02, while a 100000-mass ship gets 2.0, a hundred times more for
                    // ten times the mass.
                    ship.applyInvariantForce(new Vector3d(0.0, -(mass * mass * EXTRA_GRAVITY_SCALE), 0.0));
                    Vector3d drag = DRAG_FORCES.get(id);
                    // The drag cached on the last server tick is reapplied on every physics tick
                    // until the next server tick replaces or removes it.
                    if (drag != null) ship.applyInvariantForce(drag);
                }
            });
            LOGGER.info("[BelroDor] registered collision handler");
        } catch (Throwable t) {
            LOGGER.error("[BelroDor] failed to register: {}", t.toString());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each server tick is processed once.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no current server, velocity history and cooldowns are cleared so that a later
        // server does not inherit them.
        if (server == null) {
            PREV_VELOCITIES.clear();
            COOLDOWNS.clear();
            return;
        }

        // Collect this tick's destruction events; dispatch them inside server.execute()
        // so block changes and particle spawns happen on the server thread.
        final Set<Long> currentIds = new HashSet<>();
        // Filled by both crater methods through pendingBreaks and run as a batch after every level
        // has been scanned.
        final List<Runnable> breaks = new ArrayList<>();
        pendingBreaks = breaks;
        // Shared across all levels, so a ship damaged by another ship skips the single-ship check
        // on the same tick.
        final Set<Long> pairedThisTick = new HashSet<>();

        try {
            // Each server level is handled on its own, so ships are only ever paired with ships in
            // the same level.
            for (ServerLevel level : server.m_129785_()) {
                VsiServerShipWorld shipWorld = VSGameUtilsKt.getShipObjectWorld(level);
                if (shipWorld == null) continue;

                List<LoadedServerShip> levelShips = new ArrayList<>();
                Map<Long, Vector3d> currVelocities = new HashMap<>();
                Map<Long, Vector3d> prevVelocities = new HashMap<>();

                for (LoadedServerShip ship : shipWorld.getLoadedShips()) {
                    levelShips.add(ship);
                    long id = ship.getId();
                    currentIds.add(id);
                    // A fresh copy, which is also stored as the new baseline in PREV_VELOCITIES at
                    // the end of this level's pass.
                    Vector3d currVel = new Vector3d(ship.getVelocity());
                    currVelocities.put(id, currVel);
                    Vector3d prevVel = PREV_VELOCITIES.get(id);
                    // Copied before the baseline is overwritten at the end of the pass, so the
                    // single-ship check still sees last tick's value.
                    if (prevVel != null) prevVelocities.put(id, new Vector3d(prevVel));
                    computeAndCacheDrag(ship, id, currVel);

                    if (prevVel != null) {
                        // A per-tick change, not a per-second one: mass 10000 with dv_y = -0.025
                        // gives lift 10000 × 0 = 0.
                        double vertAccel = currVel.y() - prevVel.y();
                        double mass = ship.getInertiaData().getMass();
                        LIFT_VALUES.put(id, mass * (vertAccel + VS2_GRAVITY));
                    }

                    // Cooldowns tick down here, before the pair and single-ship checks, so a hit
                    // earlier on the same tick is not affected by this decrement.
                    int cd = COOLDOWNS.getOrDefault(id, 0);
                    if (cd > 0) COOLDOWNS.put(id, cd - 1);
                }

                // Each unordered pair is tried once. A cooldown set by one pair makes later pairs
                // with that ship return early, and an exception in one pair is logged while the
                // loop continues.
                for (int i = 0; i < levelShips.size(); i++) {
                    for (int j = i + 1; j < levelShips.size(); j++) {
                        try {
                            if (handleShipPairImpact(level, levelShips.get(i), levelShips.get(j))) {
                                pairedThisTick.add(levelShips.get(i).getId());
                                pairedThisTick.add(levelShips.get(j).getId());
                            }
                        } catch (Throwable t) {
                            LOGGER.error("[BelroDor] ship-ship error: {}", t.toString());
                        }
                    }
                }

                // A single-ship hit needs a previous velocity, no cooldown, no pair hit this tick,
                // a change of at least MIN_DELTA_V against the old motion, and enough mass.
                for (LoadedServerShip ship : levelShips) {
                    long id = ship.getId();
                    if (pairedThisTick.contains(id)) continue;
                    if (COOLDOWNS.getOrDefault(id, 0) > 0) continue;

                    Vector3d prevVel = prevVelocities.get(id);
                    if (prevVel == null) continue;

                    Vector3d currVel = currVelocities.get(id);
                    Vector3d deltaV = new Vector3d(currVel).sub(prevVel);
                    double deltaVMag = deltaV.length();

                    // Sub-threshold changes above 1.0 are logged at debug level, so near misses
                    // are visible when tuning MIN_DELTA_V.
                    if (deltaVMag > 1.0) {
                        LOGGER.debug("[BelroDor] ship={} deltaV={} mass={} (threshold={})",
                                id, String.format("%.3f", deltaVMag),
                                String.format("%.0f", ship.getInertiaData().getMass()), MIN_DELTA_V);
                    }

                    if (deltaVMag < MIN_DELTA_V) continue;
                    // A negative dot means the change opposes the previous motion: previous
                    // (5,0,0) to current (0,0,0) gives deltaV (-5,0,0) and a dot of -25, so it
                    // passes, while speeding up in the same direction is skipped.
                    if (prevVel.dot(deltaV) >= 0) continue;

                    double mass = ship.getInertiaData().getMass();
                    if (mass < MIN_DAMAGE_MASS) continue;

                    // budget = ΔV × mass × ENERGY_SCALE — a controlled "damage amount".
                    double budget = deltaVMag * mass * ENERGY_SCALE;

                    // The search uses the pre-impact velocity, because it points toward the
                    // obstacle the ship was moving into.
                    Vector3d contactWorld = findRealContactPoint(level, ship, prevVel);

                    // Soft angle penalty: head-on → 1.0, glancing → ANGLE_MIN_SCALE.
                    double angleScale = computeAngleScale(ship, prevVel, contactWorld);
                    // Example: a budget of 15 with angleScale 0.55 leaves 8.25.
                    budget *= angleScale;

                    LOGGER.info("[BelroDor] impact ship={} dV={} mass={} budget={} angle={}",
                            id, String.format("%.3f", deltaVMag),
                            String.format("%.0f", mass), String.format("%.1f", budget),
                            String.format("%.2f", angleScale));

                    // Set before any damage is attempted, so an exception in the crater code below
                    // still suppresses repeat hits for the cooldown period.
                    COOLDOWNS.put(id, DAMAGE_COOLDOWN);

                    try {
                        // The inward direction is the reverse of the pre-impact motion, so the
                        // crater starts at the leading face and works back into the hull.
                        Vector3d normalInto = new Vector3d(prevVel).normalize().negate();
                        // A one-element array lets craterBlocksOnShip hand its leftover budget
                        // back for the terrain pass.
                        double[] budgetArr = { budget };
                        craterBlocksOnShip(level, contactWorld.x, contactWorld.y,
                                contactWorld.z, ship, normalInto, budgetArr);

                        // Terrain is hit only if more than COST_BASE is left after the ship
                        // crater; craterTerrain then divides it by 3, so a leftover of 6 becomes
                        // 2, enough for one block costing up to 2.
                        if (budgetArr[0] > COST_BASE) {
                            craterTerrain(level, contactWorld.x, contactWorld.y,
                                    contactWorld.z, new Vector3d(prevVel).normalize(), budgetArr);
                        }
                    } catch (Throwable t) {
                        LOGGER.error("[BelroDor] damage error: {}", t.toString());
                    }
                }

                // Advance velocity baseline after all pair and single-ship checks.
                for (Map.Entry<Long, Vector3d> e : currVelocities.entrySet()) {
                    // The baseline advances only for ships seen in this level; ships not loaded
                    // anywhere this tick lose their entries in the retainAll calls below.
                    PREV_VELOCITIES.put(e.getKey(), e.getValue());
                }
            }
        } finally {
            // Cleared in finally, so crater calls outside this window cannot add to a list that
            // has already been handed to the server.
            pendingBreaks = null;
        }

        // Apply pending block breaks and debris on the server thread.
        if (!breaks.isEmpty()) {
            // Breaks from all levels run together as one task, in the order they were queued.
            server.execute(() -> {
                for (Runnable r : breaks) r.run();
            });
        }

        // Entries for ships not loaded in any level this tick are dropped from all four maps.
        PREV_VELOCITIES.keySet().retainAll(currentIds);
        COOLDOWNS.keySet().retainAll(currentIds);
        DRAG_FORCES.keySet().retainAll(currentIds);
        LIFT_VALUES.keySet().retainAll(currentIds);
    }

    /** Nearest solid, fluid-free ship block on the leading face, in world coordinates. */
    private static Vector3d findRealContactPoint(ServerLevel level, LoadedServerShip ship, Vector3d prevVel) {
        // Work in ship space against the ship AABB; chooseDeepDir snaps the
        // reversed motion direction to an axis for stepping inward.
        AABBic aabb = ship.getShipAABB();
        // w2s maps world space to ship space; s2w is its inverse and brings the chosen block
        // centre back to world space.
        Matrix4dc w2s = ship.getWorldToShip();
        Matrix4d s2w = new Matrix4d(w2s).invert();

        // With no ship AABB there is no face to sample, so the centre of the world AABB, or the
        // ship's position, is returned instead.
        if (aabb == null) {
            return shipCenter(ship);
        }

        Vector3d localDir = new Vector3d();
        // A near-zero previous velocity falls back to world down as the search direction.
        if (prevVel.lengthSquared() > 1e-6) {
            w2s.transformDirection(new Vector3d(prevVel).normalize(), localDir);
        } else {
            w2s.transformDirection(new Vector3d(0, -1, 0), localDir);
        }

        // Pick the leading face from the largest |local dir| component.
        double ax = Math.abs(localDir.x), ay = Math.abs(localDir.y), az = Math.abs(localDir.z);
        int axis; // 0=X, 1=Y, 2=Z
        double faceFixed; // the coordinate along `axis` that forms the leading face
        // "free1" min/max and "free2" min/max — the two axes that vary per sample
        double free1Min, free1Max, free2Min, free2Max;

        // Ties go to X, then Y, then Z, the same order that chooseDeepDir uses.
        if (ax >= ay && ax >= az) {
            axis = 0;
            // Max bounds are exclusive, as in isInsideLocalBounds, so the last block layer on a
            // positive face is at max - 1.
            faceFixed = localDir.x > 0 ? (aabb.maxX() - 1) : aabb.minX();
            free1Min = aabb.minY(); free1Max = aabb.maxY();
            free2Min = aabb.minZ(); free2Max = aabb.maxZ();
        } else if (ay >= ax && ay >= az) {
            axis = 1;
            faceFixed = localDir.y > 0 ? (aabb.maxY() - 1) : aabb.minY();
            free1Min = aabb.minX(); free1Max = aabb.maxX();
            free2Min = aabb.minZ(); free2Max = aabb.maxZ();
        } else {
            axis = 2;
            faceFixed = localDir.z > 0 ? (aabb.maxZ() - 1) : aabb.minZ();
            free1Min = aabb.minX(); free1Max = aabb.maxX();
            free2Min = aabb.minY(); free2Max = aabb.maxY();
        }

        // Sample points on the leading face (centre first, then random) and step
        // up to 5 blocks along deepDir to find the nearest solid ship block.
        double bestDist = Double.MAX_VALUE;
        BlockPos bestBlock = null;
        // Index 0 is the face centre and the other eleven samples are uniformly random on the
        // face.
        int sampleCount = 12;
        for (int i = 0; i < sampleCount; i++) {
            double f1, f2;
            if (i == 0) { f1 = (free1Min + free1Max) / 2.0; f2 = (free2Min + free2Max) / 2.0; }
            else { f1 = free1Min + RAND.nextDouble() * (free1Max - free1Min);
                   f2 = free2Min + RAND.nextDouble() * (free2Max - free2Min); }

            // For axis 0, f1 is Y and f2 is Z; for axis 1, f1 is X and f2 is Z; for axis 2, f1 is
            // X and f2 is Y.
            int bx = (int) (axis == 0 ? faceFixed : f1);
            int by = (int) (axis == 1 ? faceFixed : (axis == 0 ? f1 : f2));
            int bz = (int) (axis == 2 ? faceFixed : f2);

            // The same for every sample, since it depends only on localDir, and it points back
            // into the hull, opposite the motion.
            BlockPos deepDir = chooseDeepDir(new Vector3d(localDir).negate());
            if (deepDir != null) {
                // Up to six positions (steps 0 to 5) per sample. Leaving the ship AABB ends the
                // ray, while a position outside the shipyard is skipped and the ray continues.
                for (int step = 0; step <= 5; step++) {
                    int sx = bx + deepDir.m_123341_() * step;
                    int sy = by + deepDir.m_123342_() * step;
                    int sz = bz + deepDir.m_123343_() * step;
                    if (!isInsideLocalBounds(new BlockPos(sx, sy, sz), aabb)) break;
                    if (!VSGameUtilsKt.isBlockInShipyard(level, sx, sy, sz)) continue;
                    BlockState state = level.m_8055_(new BlockPos(sx, sy, sz));
                    // The first position passing the state test ends the ray. The smallest step
                    // over all samples wins, and because the comparison is strict, earlier
                    // samples, including the face centre, win ties.
                    if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                        if (step < bestDist) {
                            bestDist = step;
                            bestBlock = new BlockPos(sx, sy, sz);
                        }
                        break;
                    }
                }
            }
        }

        if (bestBlock != null) {
            Vector3d worldPos = new Vector3d();
            // The block centre (+0.5) is transformed, so the contact point sits mid-block in world
            // space.
            s2w.transformPosition(bestBlock.m_123341_() + 0.5, bestBlock.m_123342_() + 0.5, bestBlock.m_123343_() + 0.5, worldPos);
            return worldPos;
        }

        // All sampled rays found no solid block. Fall back to the leading-face
        // centre — the crater pass will still try to find a block.
        double lx = (axis == 0 ? faceFixed + 0.5 : (free1Min + free1Max) / 2.0);
        double ly = (axis == 1 ? faceFixed + 0.5 : (axis == 0 ? (free1Min + free1Max) / 2.0 : (free2Min + free2Max) / 2.0));
        double lz = (axis == 2 ? faceFixed + 0.5 : (free2Min + free2Max) / 2.0);
        Vector3d worldPos = new Vector3d();
        s2w.transformPosition(lx, ly, lz, worldPos);
        return worldPos;
    }

    /**
     * Centre of the world AABB, or the ship's world position when no world AABB is available.
     */
    private static Vector3d shipCenter(LoadedServerShip ship) {
        AABBdc wb = ship.getWorldAABB();
        if (wb == null) return new Vector3d(ship.getTransform().getPositionInWorld());
        return new Vector3d(
                (wb.minX() + wb.maxX()) / 2.0,
                (wb.minY() + wb.maxY()) / 2.0,
                (wb.minZ() + wb.maxZ()) / 2.0
        );
    }

    /**
     * Soft angle penalty: abs(velocity · toContact). 0° → 1.0, 90° → 0.0,
     * mapped to [ANGLE_MIN_SCALE, 1.0] so a grazing hit still does *some*
     * damage instead of zero.
     */
    private static double computeAngleScale(LoadedServerShip ship, Vector3d velocity, Vector3d contactWorld) {
        // Uses the world AABB center, not the center of mass.
        AABBdc wb = ship.getWorldAABB();
        // A missing world AABB, a near-zero velocity or a contact at the centre all give the full
        // scale 1.0, leaving the budget unchanged.
        if (wb == null) return 1.0;
        if (velocity.lengthSquared() < 1e-6) return 1.0;
        Vector3d center = shipCenter(ship);
        Vector3d toContact = new Vector3d(contactWorld).sub(center);
        if (toContact.lengthSquared() < 1e-6) return 1.0;
        toContact.normalize();
        Vector3d velNorm = new Vector3d(velocity).normalize();
        double dot = Math.abs(velNorm.dot(toContact));
        // Linear in the absolute cosine: dot 1 gives 1.0, dot 0 gives 0.1, and dot 0.5 gives 0.1 +
        // 0.9 × 0.5 = 0.55.
        return ANGLE_MIN_SCALE + (1.0 - ANGLE_MIN_SCALE) * dot;
    }

    /** Overlapping ships with enough relative speed both get a crater, each with half the budget. */
    private static boolean handleShipPairImpact(ServerLevel level, LoadedServerShip s1, LoadedServerShip s2) {
        // A ship on cooldown skips the pair, including a cooldown set by an earlier pair on the
        // same tick.
        if (COOLDOWNS.getOrDefault(s1.getId(), 0) > 0 || COOLDOWNS.getOrDefault(s2.getId(), 0) > 0) return false;

        AABBdc a = s1.getWorldAABB();
        AABBdc b = s2.getWorldAABB();
        if (a == null || b == null) return false;

        // The comparisons are inclusive, so boxes that only touch at a face count as overlapping.
        boolean overlaps = a.minX() <= b.maxX() && a.maxX() >= b.minX()
                && a.minY() <= b.maxY() && a.maxY() >= b.minY()
                && a.minZ() <= b.maxZ() && a.maxZ() >= b.minZ();
        if (!overlaps) return false;

        // Uses current velocities only; no previous-tick history is needed, so a pair can be
        // damaged on a ship's first loaded tick.
        Vector3d relVel = new Vector3d(s1.getVelocity()).sub(s2.getVelocity());
        double relSpeed = relVel.length();
        if (relSpeed < SHIP_IMPACT_MIN_SPEED) return false;

        // The contact point is the centre of the overlap box: X ranges [0,10] and [8,20] give cx =
        // (8 + 10) / 2 = 9.
        double cx = (Math.max(a.minX(), b.minX()) + Math.min(a.maxX(), b.maxX())) / 2.0;
        double cy = (Math.max(a.minY(), b.minY()) + Math.min(a.maxY(), b.maxY())) / 2.0;
        double cz = (Math.max(a.minZ(), b.minZ()) + Math.min(a.maxZ(), b.maxZ())) / 2.0;

        double m1 = s1.getInertiaData().getMass();
        double m2 = s2.getInertiaData().getMass();
        // The heavier mass sets the budget, with no MIN_DAMAGE_MASS floor: speed 4 with masses
        // 2000 and 6000 gives 4 × 6000 × 0.0003 = 7.2, or 3.6 per ship.
        double impactMass = Math.max(m1, m2);
        double budget = relSpeed * impactMass * ENERGY_SCALE;

        LOGGER.info("[BelroDor] ship-ship {}<->{} speed={} mass={}/{} budget={}",
                s1.getId(), s2.getId(), String.format("%.3f", relSpeed),
                String.format("%.0f", m1), String.format("%.0f", m2), String.format("%.1f", budget));

        COOLDOWNS.put(s1.getId(), DAMAGE_COOLDOWN);
        COOLDOWNS.put(s2.getId(), DAMAGE_COOLDOWN);

        Vector3d dir = new Vector3d(relVel).normalize();
        // Relative to s2, s1 moves along relVel, so s1 is cratered along -relVel and s2 along
        // +relVel, both from the overlap centre; the half-budget arrays are discarded, so pair
        // hits never crater terrain.
        craterBlocksOnShip(level, cx, cy, cz, s1, new Vector3d(dir).negate(), new double[] { budget / 2.0 });
        craterBlocksOnShip(level, cx, cy, cz, s2, dir, new double[] { budget / 2.0 });
        return true;
    }

    // ── Ship block crater ──

    /**
     * Cost formula per block: COST_BASE + hardness * COST_HARDNESS_MULT.
     * Stops when budget runs dry — blocks too costly for the remaining
     * budget survive.
     */
    private static int craterBlocksOnShip(ServerLevel level, double worldX, double worldY, double worldZ,
                                          LoadedServerShip ship, Vector3dc worldNormalIntoShip,
                                          double[] budget) {
        Matrix4dc w2s = ship.getWorldToShip();
        Matrix4d s2w = new Matrix4d(w2s).invert();

        Vector3d local = new Vector3d();
        w2s.transformPosition(worldX, worldY, worldZ, local);
        Vector3d dirLocal = new Vector3d();
        w2s.transformDirection(new Vector3d(worldNormalIntoShip), dirLocal);
        // The inward direction is snapped to one ship-space axis; a zero direction gives null and
        // no crater.
        BlockPos deepDir = chooseDeepDir(dirLocal);
        if (deepDir == null) return 0;

        // findShipBlock may return a position that fails the solid test; the flood starts there
        // anyway and spreads through such positions.
        BlockPos entry = findShipBlock(level, local, deepDir);
        if (entry == null) {
            LOGGER.warn("[BelroDor] crater: no block found near local={} on ship", local);
            return 0;
        }
        LOGGER.info("[BelroDor] crater: entry={} budget={} on ship", entry, String.format("%.1f", budget[0]));

        AABBic bounds = ship.getShipAABB();
        if (bounds == null) return 0;

        // Priority queue sorted by (lateralDistance + DEPTH_WEIGHT * depth),
        // so the crater spreads sideways before it goes deep.
        PriorityQueue<BlockPos> queue = new PriorityQueue<>(Comparator.comparingDouble(pos -> {
            int ox = pos.m_123341_() - entry.m_123341_();
            int oy = pos.m_123342_() - entry.m_123342_();
            int oz = pos.m_123343_() - entry.m_123343_();
            // depth is the offset projected on the inward axis. Offset (2,0,1) with deepDir
            // (1,0,0) gives depth 2 and lat2 = 5 - 4 = 1, so the priority is 1 + 2 × 2.5 = 6.
            int depth = ox * deepDir.m_123341_() + oy * deepDir.m_123342_() + oz * deepDir.m_123343_();
            double lat2 = (double)(ox * ox + oy * oy + oz * oz) - (double)(depth * depth);
            return Math.sqrt(Math.max(0, lat2)) + depth * DEPTH_WEIGHT;
        }));

        Set<BlockPos> visited = new HashSet<>();
        queue.add(entry);
        // Positions are marked visited when queued, so each one enters the queue at most once.
        visited.add(entry);

        int destroyed = 0;
        Vector3d ejectDir = new Vector3d(worldNormalIntoShip).negate();

        // The loop ends when the budget is under COST_BASE. A block costing more than what remains
        // is skipped, while cheaper blocks farther out can still be taken.
        while (!queue.isEmpty() && budget[0] >= COST_BASE) {
            BlockPos p = queue.poll();
            int ox = p.m_123341_() - entry.m_123341_();
            int oy = p.m_123342_() - entry.m_123342_();
            int oz = p.m_123343_() - entry.m_123343_();
            int depth = ox * deepDir.m_123341_() + oy * deepDir.m_123342_() + oz * deepDir.m_123343_();
            // Positions behind the entry, deeper than MAX_DEPTH or outside the lateral radius are
            // dropped without expanding, which keeps the flood bounded.
            if (depth < 0) continue;
            if (depth > MAX_DEPTH) continue;
            double lat2 = (double)(ox * ox + oy * oy + oz * oz) - (double)(depth * depth);
            if (lat2 > MAX_LATERAL * MAX_LATERAL) continue;

            // Positions outside the ship AABB or outside the shipyard also end expansion at that
            // point.
            if (!isInsideLocalBounds(p, bounds)) continue;
            if (!VSGameUtilsKt.isBlockInShipyard(level, p.m_123341_(), p.m_123342_(), p.m_123343_())) continue;

            BlockState state = level.m_8055_(p);
            // Non-solid positions cost nothing and still expand, so the flood passes through gaps
            // and interior spaces.
            boolean solid = !state.m_60795_() && state.m_60819_().m_76178_();
            if (solid) {
                float hard = getHardness(state, level, p);
                if (hard < 0) continue; // unbreakable — neither destroyed nor expanded
                double cost = COST_BASE + hard * COST_HARDNESS_MULT;
                if (budget[0] < cost) continue; // too costly — neither destroyed nor expanded
                budget[0] -= cost;

                // Block breaks are deferred; onServerTick dispatches them via server.execute().
                // World coords for the debris spawn, computed now.
                Vector3d worldPos = new Vector3d();
                s2w.transformPosition(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, worldPos);
                // Without an active list the budget is still spent and the block still counted,
                // but nothing is broken.
                if (pendingBreaks != null) {
                    pendingBreaks.add(() -> {
                        level.m_46961_(p, true);
                        spawnDebris(level, state, worldPos.x, worldPos.y, worldPos.z, ejectDir.x, ejectDir.y, ejectDir.z);
                    });
                }
                // Counts queued breaks, not completed ones; neither caller uses the returned
                // count.
                destroyed++;
            }

            // Reached by solid and non-solid positions alike; positions rejected above never
            // expand.
            for (int[] d : NEIGHBORS) {
                BlockPos n = p.m_7918_(d[0], d[1], d[2]);
                if (visited.add(n)) queue.add(n);
            }
        }
        return destroyed;
    }

    // ── Terrain crater ──

    /**
     * Craters world terrain along travelDir with the leftover budget divided
     * by TERRAIN_COST_MULT; shallower and narrower than ship craters.
     */
    private static int craterTerrain(ServerLevel level, double worldX, double worldY, double worldZ,
                                     Vector3d travelDir, double[] budget) {
        // Changes the caller's array in place: a leftover of 9 becomes 3.
        budget[0] /= TERRAIN_COST_MULT;

        BlockPos deepDir = chooseDeepDir(travelDir);
        if (deepDir == null) return 0;

        BlockPos entry = null;
        // Probes five points along travelDir at 0.6-block steps (0 to 2.4 blocks), skipping
        // shipyard positions so the ship's own blocks are not taken as terrain; the first point
        // that passes the state test is the entry.
        for (int step = 0; step <= 4; step++) {
            BlockPos candidate = BlockPos.m_274561_(
                    worldX + travelDir.x() * step * 0.6,
                    worldY + travelDir.y() * step * 0.6,
                    worldZ + travelDir.z() * step * 0.6);
            if (VSGameUtilsKt.isBlockInShipyard(level, candidate.m_123341_(), candidate.m_123342_(), candidate.m_123343_())) continue;
            BlockState state = level.m_8055_(candidate);
            if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                entry = candidate;
                break;
            }
        }
        if (entry == null) return 0;

        final BlockPos terrainEntry = entry;
        PriorityQueue<BlockPos> queue = new PriorityQueue<>(Comparator.comparingDouble(pos -> {
            int ox = pos.m_123341_() - terrainEntry.m_123341_();
            int oy = pos.m_123342_() - terrainEntry.m_123342_();
            int oz = pos.m_123343_() - terrainEntry.m_123343_();
            int depth = ox * deepDir.m_123341_() + oy * deepDir.m_123342_() + oz * deepDir.m_123343_();
            double lat2 = (double)(ox * ox + oy * oy + oz * oz) - (double)(depth * depth);
            return Math.sqrt(Math.max(0, lat2)) + depth * DEPTH_WEIGHT;
        }));

        Set<BlockPos> visited = new HashSet<>();
        queue.add(entry);
        visited.add(entry);

        int destroyed = 0;
        // Terrain limits: depth 3 and lateral radius 5, giving a smaller crater than on the ship.
        int maxTerrainDepth = MAX_DEPTH - 2;
        int maxTerrainLateral = MAX_LATERAL - 3;

        Vector3d ejectDir = new Vector3d(travelDir).negate();

        while (!queue.isEmpty() && budget[0] >= COST_BASE) {
            BlockPos p = queue.poll();
            int ox = p.m_123341_() - terrainEntry.m_123341_();
            int oy = p.m_123342_() - terrainEntry.m_123342_();
            int oz = p.m_123343_() - terrainEntry.m_123343_();
            int depth = ox * deepDir.m_123341_() + oy * deepDir.m_123342_() + oz * deepDir.m_123343_();
            if (depth < 0) continue;
            if (depth > maxTerrainDepth) continue;
            double lat2 = (double)(ox * ox + oy * oy + oz * oz) - (double)(depth * depth);
            if (lat2 > maxTerrainLateral * maxTerrainLateral) continue;

            // Shipyard positions are dropped without expanding, so the flood stays out of ship
            // blocks.
            if (VSGameUtilsKt.isBlockInShipyard(level, p.m_123341_(), p.m_123342_(), p.m_123343_())) continue;

            BlockState state = level.m_8055_(p);
            if (state.m_60795_() || !state.m_60819_().m_76178_()) {
                // Air/fluid — still expand neighbors, don't charge budget.
                for (int[] d : NEIGHBORS) {
                    BlockPos n = p.m_7918_(d[0], d[1], d[2]);
                    if (visited.add(n)) queue.add(n);
                }
                continue;
            }

            float hard = getHardness(state, level, p);
            if (hard < 0) continue; // unbreakable
            double cost = COST_BASE + hard * COST_HARDNESS_MULT;
            // Unbreakable or unaffordable blocks are dropped without expanding, unlike air, so the
            // crater stops at them.
            if (budget[0] < cost) continue;
            budget[0] -= cost;

            if (pendingBreaks != null) {
                pendingBreaks.add(() -> {
                    level.m_46961_(p, true);
                    // Terrain positions are already in world coordinates, so debris spawns at the
                    // block centre with no transform.
                    spawnDebris(level, state, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                            ejectDir.x(), ejectDir.y(), ejectDir.z());
                });
            }
            destroyed++;

            for (int[] d : NEIGHBORS) {
                BlockPos n = p.m_7918_(d[0], d[1], d[2]);
                if (visited.add(n)) queue.add(n);
            }
        }
        return destroyed;
    }

    // ── helpers ──

    private static void spawnDebris(ServerLevel level, BlockState state, double x, double y, double z,
                                    double ejectX, double ejectY, double ejectZ) {
        // Two particle bursts at the given point, then possibly a falling block.
        level.m_8767_(ParticleTypes.f_123762_, x, y, z,
                PARTICLE_COUNT, 0.3, 0.3, 0.3, 0.02);
        level.m_8767_(ParticleTypes.f_123797_, x, y, z,
                6, 0.4, 0.4, 0.4, 0.1);

        // The random draw comes first; the state at the spawn point is read only when the draw
        // succeeds.
        if (RAND.nextDouble() < DEBRIS_CHANCE && level.m_8055_(BlockPos.m_274561_(x, y, z)).m_60795_()) {
            try {
                FallingBlockEntity debris =
                        FallingBlockEntity.m_201971_(level, BlockPos.m_274561_(x, y, z), state);
                if (debris != null) {
                    debris.m_6034_(x, y, z);
                    // Horizontal jitter of ±0.1 and an upward bias of 0.1 to 0.4 are added to the
                    // scaled eject direction: eject (1,0,0) gives vx from 0.3 to 0.5 and vy from
                    // 0.1 to 0.4.
                    double vx = ejectX * DEBRIS_VELOCITY + (RAND.nextDouble() - 0.5) * 0.2;
                    double vy = ejectY * DEBRIS_VELOCITY + RAND.nextDouble() * 0.3 + 0.1;
                    double vz = ejectZ * DEBRIS_VELOCITY + (RAND.nextDouble() - 0.5) * 0.2;
                    debris.m_20334_(vx, vy, vz);
                    debris.f_31942_ = 1;
                    debris.f_31943_ = false;
                }
            } catch (Throwable t) {
                // Debris is cosmetic; failures are ignored.
            }
        }
    }

    /**
     * Quadratic air drag cached for force application on the VS2 physics ticks.
     */
    private static void computeAndCacheDrag(LoadedServerShip ship, long id, Vector3d vel) {
        double speed = vel.length();
        // Below speed 0.01, or without a ship AABB, the cached drag is removed, so the physics
        // listener stops applying it.
        if (speed < 0.01) { DRAG_FORCES.remove(id); return; }

        AABBic aabb = ship.getShipAABB();
        if (aabb == null) { DRAG_FORCES.remove(id); return; }

        Vector3d localDir = new Vector3d();
        ship.getWorldToShip().transformDirection(new Vector3d(vel).normalize(), localDir);

        double sizeX = aabb.maxX() - aabb.minX();
        double sizeY = aabb.maxY() - aabb.minY();
        double sizeZ = aabb.maxZ() - aabb.minZ();
        // Projected area of the ship-space box: a 10×4×20 box moving along local X has area 4 × 20
        // = 80, and diagonal motion blends the faces by their direction components.
        double area = Math.abs(localDir.x()) * (sizeY * sizeZ)
                + Math.abs(localDir.y()) * (sizeX * sizeZ)
                + Math.abs(localDir.z()) * (sizeX * sizeY);

        // At speed 2 that box gets 0.5 × 80 × 4 = 160, applied in world space opposite the
        // velocity.
        double dragMag = DRAG_SCALE * area * speed * speed;
        Vector3d drag = new Vector3d(vel).normalize().mul(-dragMag);
        DRAG_FORCES.put(id, drag);
    }

    /**
     * Step along deepDir for the first shipyard position; otherwise fall back
     * to the nearest non-air shipyard block in a 9×9×9 neighborhood.
     */
    private static BlockPos findShipBlock(ServerLevel level, Vector3d local, BlockPos deepDir) {
        // First: step along deepDir
        for (int step = 0; step <= 8; step++) {
            // Any shipyard position is accepted here without looking at its block state; only the
            // fallback search checks the state.
            int x = (int) Math.floor(local.x) + (deepDir != null ? deepDir.m_123341_() * step : 0);
            int y = (int) Math.floor(local.y) + (deepDir != null ? deepDir.m_123342_() * step : 0);
            int z = (int) Math.floor(local.z) + (deepDir != null ? deepDir.m_123343_() * step : 0);
            if (VSGameUtilsKt.isBlockInShipyard(level, x, y, z)) {
                return new BlockPos(x, y, z);
            }
        }
        // Fallback: 9×9×9 neighborhood
        int cx = (int) Math.floor(local.x);
        int cy = (int) Math.floor(local.y);
        int cz = (int) Math.floor(local.z);
        BlockPos closest = null;
        double closestDist = Double.MAX_VALUE;
        // 9 × 9 × 9 = 729 probes, keeping the closest by squared distance; on ties, the position
        // found first in loop order is kept.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    int bx = cx + dx, by = cy + dy, bz = cz + dz;
                    if (!VSGameUtilsKt.isBlockInShipyard(level, bx, by, bz)) continue;
                    BlockState state = level.m_8055_(new BlockPos(bx, by, bz));
                    if (state.m_60795_()) continue;
                    double dist = dx * dx + dy * dy + dz * dz;
                    if (dist < closestDist) {
                        closestDist = dist;
                        closest = new BlockPos(bx, by, bz);
                    }
                }
            }
        }
        // Null when the fallback finds nothing; craterBlocksOnShip then logs a warning and does no
        // damage.
        return closest;
    }

    /**
     * Block hardness at the given position; negative means unbreakable.
     * Falls back to a position-less lookup, then to 1.5.
     */
    private static float getHardness(BlockState state, ServerLevel level, BlockPos pos) {
        try {
            // If this lookup throws, a lookup with null arguments is tried, and if that throws
            // too, 1.5 is used, which costs 1.5 + 1.5 × 8 = 13.5.
            return state.m_60800_(level, pos);
        } catch (Exception e) {
            try {
                return state.m_60800_(null, null);
            } catch (Exception e2) {
                return 1.5f;
            }
        }
    }

    /**
     * Snaps a direction to the unit axis of its largest absolute component, with ties going to X,
     * then Y: (0.6, -0.8, 0) gives (0,-1,0), and a zero-length input gives null.
     */
    private static BlockPos chooseDeepDir(Vector3d dir) {
        if (dir.lengthSquared() < 1e-6) return null;
        double ax = Math.abs(dir.x()), ay = Math.abs(dir.y()), az = Math.abs(dir.z());
        if (ax >= ay && ax >= az) return new BlockPos(dir.x() > 0 ? 1 : -1, 0, 0);
        if (ay >= ax && ay >= az) return new BlockPos(0, dir.y() > 0 ? 1 : -1, 0);
        return new BlockPos(0, 0, dir.z() > 0 ? 1 : -1);
    }

    /**
     * Overload for read-only vectors; it copies into a Vector3d and defers to the other overload.
     */
    private static BlockPos chooseDeepDir(Vector3dc dir) {
        return chooseDeepDir(new Vector3d(dir));
    }

    /**
     * Min bounds are inclusive and max bounds exclusive on all three axes.
     */
    private static boolean isInsideLocalBounds(BlockPos p, AABBic aabb) {
        return p.m_123341_() >= aabb.minX() && p.m_123341_() < aabb.maxX()
                && p.m_123342_() >= aabb.minY() && p.m_123342_() < aabb.maxY()
                && p.m_123343_() >= aabb.minZ() && p.m_123343_() < aabb.maxZ();
    }

    // ──────────── Query API ────────────

    static double computeShipMass(LoadedServerShip ship) {
        // Same mass source as the damage and lift code in onServerTick.
        return ship.getInertiaData().getMass();
    }

    /** Per-tick lift cached in onServerTick; VS2-frame value. */
    static double computeLift(LoadedServerShip ship) {
        // Returns 0 for a ship not seen on two consecutive ticks, since a value is stored only
        // once a previous velocity exists.
        return LIFT_VALUES.getOrDefault(ship.getId(), 0.0);
    }

    /**
     * 100 = CoM at AABB center, 0 = CoM offset by at least half the largest extent.
     */
    static double computeStability(LoadedServerShip ship) {
        Vector3dc com = ship.getInertiaData().getCenterOfMassInShipSpace();
        AABBic aabb = ship.getShipAABB();
        // A missing AABB or centre of mass reports full stability.
        if (aabb == null || com == null) return 100.0;
        double gcX = (aabb.minX() + aabb.maxX()) / 2.0;
        double gcY = (aabb.minY() + aabb.maxY()) / 2.0;
        double gcZ = (aabb.minZ() + aabb.maxZ()) / 2.0;
        double maxExtent = Math.max(aabb.maxX() - aabb.minX(),
                Math.max(aabb.maxY() - aabb.minY(), aabb.maxZ() - aabb.minZ())) / 2.0;
        double offset = Math.sqrt((com.x() - gcX) * (com.x() - gcX)
                + (com.y() - gcY) * (com.y() - gcY)
                + (com.z() - gcZ) * (com.z() - gcZ));
        // A 20×10×10 box has maxExtent 10, so a centre of mass 3 blocks from the box centre gives
        // (1 - 0.3) × 100 = 70; offsets of 10 or more clamp to 0, and a zero extent gives 100.
        return Math.max(0, 1.0 - (maxExtent > 0 ? offset / maxExtent : 0)) * 100.0;
    }
}
