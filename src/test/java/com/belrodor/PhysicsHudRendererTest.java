/*
 * Checks the client HUD that shows a ship reading. A ShipReadingPacket is sent on the mod's
 * channel to the host player's connection. Each GameHost.draw then renders the registered overlays
 * into a GuiGraphics that records its fills and texts. The tests cover text formatting, the colour
 * bands for lift and stability, how long the panel stays and fades, and hiding with the GUI.
 */
package com.belrodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.belrodor.example.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.network.NetworkDirection;
import org.junit.jupiter.api.Test;

class PhysicsHudRendererTest {
    private final GameHost host = new GameHost();

    private void send(ShipReadingPacket reading) {
        // The connection keeps each packet in received, which the first test reads back to prove
        // delivery.
        ModNetwork.CHANNEL.sendTo(reading, host.player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    private static List<Integer> colours(GuiGraphics frame) {
        return frame.texts.stream().map(GuiGraphics.Text::color).toList();
    }

    @Test
    void readingSentOnTheChannelArrivesAndIsShownOnTheHud() {
        ShipReadingPacket reading = new ShipReadingPacket(12345.6, 7.891, 3.456, -20.5, 55.0);
        send(reading);
        assertEquals(List.of(reading), host.player.f_8906_.f_9742_.received);
        // Mass and lift keep one decimal, speed and thrust two, and stability none: 7.891 shows as
        // 7.89, 3.456 as 3.46 and 55.0 as 55.
        assertEquals(List.of("Mass: 12345.6", "Speed: 7.89 m/s", "Thrust: 3.46 m/s", "Lift: -20.5 N", "Stability: 55%"),
                GameHost.draw().texts.stream().map(GuiGraphics.Text::text).toList());
    }

    @Test
    void liftAndStabilityColours() {
        // The colours are ARGB with full alpha, and the first three lines stay white in every
        // case. Lift is green at 0 and red at -0.1. Stability is green at 70, orange from 69.9
        // down to 40, and red at 39.9.
        int white = 0xFFFFFFFF, green = 0xFF55FF55, orange = 0xFFFFAA00, red = 0xFFFF5555;
        send(new ShipReadingPacket(1, 1, 1, 0.0, 70.0));
        assertEquals(List.of(white, white, white, green, green), colours(GameHost.draw()));
        send(new ShipReadingPacket(1, 1, 1, -0.1, 69.9));
        assertEquals(List.of(white, white, white, red, orange), colours(GameHost.draw()));
        send(new ShipReadingPacket(1, 1, 1, 1, 40.0));
        assertEquals(orange, colours(GameHost.draw()).get(4));
        send(new ShipReadingPacket(1, 1, 1, 1, 39.9));
        assertEquals(red, colours(GameHost.draw()).get(4));
    }

    @Test
    void hudShowsForSixtyTicksFadingOverTheLastTwentyAndHidesWithTheGui() {
        send(new ShipReadingPacket(1, 1, 1, 1, 100));
        for (int i = 0; i < 40; i++) host.tick();
        GuiGraphics frame = GameHost.draw();
        // After 40 ticks the panel is still at full strength: the background alpha is 0x7F and the
        // text alpha 0xFF.
        assertEquals(0x7F000000, frame.fills.get(0).color());
        assertEquals(0xFF, frame.texts.get(0).color() >>> 24);
        host.tick();
        frame = GameHost.draw();
        // One tick into the fade the text alpha is 242, about 19/20 of 255 (242.25). The
        // background's 121 is half of that, just as 0x7F is half of 0xFF.
        assertEquals(242, frame.texts.get(0).color() >>> 24);
        assertEquals(121, frame.fills.get(0).color() >>> 24);
        for (int i = 0; i < 19; i++) host.tick();
        // Sixty ticks after the reading, nothing is drawn.
        assertTrue(GameHost.draw().texts.isEmpty());

        send(new ShipReadingPacket(1, 1, 1, 1, 100));
        // The hide-GUI option must suppress even a fresh reading. Minecraft is one shared
        // instance, so the finally block resets the option for later tests.
        Minecraft.m_91087_().f_91066_.f_92062_ = true;
        try {
            assertTrue(GameHost.draw().fills.isEmpty());
        } finally {
            Minecraft.m_91087_().f_91066_.f_92062_ = false;
        }
    }
}
