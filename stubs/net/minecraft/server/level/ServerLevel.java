/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.server.level;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public int particlesSent;

    public ServerLevel() {
        super(false);
    }

    public int m_8767_(SimpleParticleType type, double x, double y, double z, int count,
                       double spreadX, double spreadY, double spreadZ, double speed) {
        particlesSent += count;
        return count;
    }
}
