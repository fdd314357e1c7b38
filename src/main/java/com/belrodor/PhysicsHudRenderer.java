/*
 * Keeps the latest ship reading in static fields and draws it as a panel on the left for a limited
 * time. update copies the packet's five values and resets a 60-tick countdown. onClientTick lowers
 * the countdown, and render, exposed as HUD_OVERLAY, draws only while it is positive, fading
 * during the last 20 ticks. Because all three share this state, each new reading replaces the old
 * one and restarts the full display time.
 */
package com.belrodor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders the ship physics HUD overlay during gameplay, fading out after the
 * last reading arrives.
 */
@Mod.EventBusSubscriber(
        modid = "belrodor",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class PhysicsHudRenderer {

    private static double mass = 0.0;
    private static double speed = 0.0;
    private static double thrust = 0.0;
    private static double lift = 0.0;
    private static double stability = 0.0;

    private static int displayTicks = 0;
    private static final int DISPLAY_DURATION = 60;
    private static final int FADE_TICKS = 20;

    public static final IGuiOverlay HUD_OVERLAY = PhysicsHudRenderer::render;

    public static void update(ShipReadingPacket pkt) {
        mass = pkt.mass();
        speed = pkt.speed();
        thrust = pkt.thrust();
        lift = pkt.lift();
        stability = pkt.stability();
        displayTicks = DISPLAY_DURATION;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each client tick lowers the countdown once rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (displayTicks > 0) displayTicks--;
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        if (displayTicks <= 0) return;

        Minecraft mc = Minecraft.m_91087_();
        // Returns without drawing while this flag is set; the countdown keeps running regardless.
        if (mc.f_91066_.f_92062_) return;

        // Stays fully opaque until fewer than 20 ticks remain, then falls linearly: 10 ticks give
        // (int)(255 * 0.5) = 127, and 1 tick gives 12.
        int alpha = displayTicks < FADE_TICKS ? (int) (255.0f * (displayTicks / (float) FADE_TICKS)) : 255;
        if (alpha <= 0) return;

        // Stability of 70 or more is green, 40 up to 70 is orange, and anything lower is red; lift
        // is green whenever it is zero or positive.
        int stabilityColor = stability >= 70.0 ? 0x55FF55 : (stability >= 40.0 ? 0xFFAA00 : 0xFF5555);
        int liftColor = lift >= 0.0 ? 0x55FF55 : 0xFF5555;

        String massStr = String.format("Mass: %.1f", mass);
        String speedStr = String.format("Speed: %.2f m/s", speed);
        String thrustStr = String.format("Thrust: %.2f m/s", thrust);
        String liftStr = String.format("Lift: %.1f N", lift);
        String stabStr = String.format("Stability: %.0f%%", stability);

        String[] labels = {massStr, speedStr, thrustStr, liftStr, stabStr};
        int[] colors = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, liftColor, stabilityColor};

        int paddingX = 6;
        int paddingY = 4;
        int lineH = mc.f_91062_.f_92712_ + 2;
        int maxTextWidth = 0;
        for (String s : labels) {
            maxTextWidth = Math.max(maxTextWidth, mc.f_91062_.m_92895_(s));
        }
        int bgW = maxTextWidth + paddingX * 2;
        int bgH = lineH * labels.length + paddingY * 2;
        int bgX = 4;
        // The panel sits 4 pixels from the left edge and is centred vertically; with five rows its
        // height is 5 * lineH + 8.
        int bgY = screenHeight / 2 - bgH / 2;

        // The fill uses half the text alpha in its top byte with zero RGB, so at alpha 255 it is
        // 0x7F000000, a half-transparent black.
        int bgAlpha = (alpha / 2) << 24;
        int textAlpha = alpha << 24;

        graphics.m_280509_(bgX, bgY, bgX + bgW, bgY + bgH, bgAlpha);

        int textX = bgX + paddingX;
        int textY = bgY + paddingY;
        for (int i = 0; i < labels.length; i++) {
            // Masking to the low 24 bits keeps the row's RGB and swaps in the current alpha as the
            // top byte.
            int color = textAlpha | (colors[i] & 0x00FFFFFF);
            graphics.m_280056_(mc.f_91062_, labels[i], textX, textY, color, false);
            textY += lineH;
        }
    }
}
