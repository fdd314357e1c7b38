/*
 * Adds a "Resistance:" line to the tooltip of items that are BlockItem instances, but only when
 * the event's flag check passes. The value comes from m_60800_ on the block's m_49966_() state,
 * with two retries before a fixed fallback. A negative value gets fixed Unbreakable text, and any
 * other value is placed in one of three bands.
 */
package com.belrodor;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Appends block resistance information to every block's item tooltip when the
 * player has "Advanced Tooltips" enabled (F3+H in Minecraft).
 *
 * Resistance thresholds:
 *   < 2.0               Red      "Weak"
 *   2.0 – < 15.0        Gold     "Medium"
 *   >= 15.0             Green    "Strong"
 *   Negative (-1)       DarkGray "Unbreakable"
 */
@Mod.EventBusSubscriber(modid = "belrodor", value = Dist.CLIENT)
public class BlockResistanceTooltip {

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        // Without the flag, the tooltip is left unchanged and no value is read.
        if (!event.getFlags().m_7050_()) return;

        if (!(event.getItemStack().m_41720_() instanceof BlockItem blockItem)) return;

        Block block = blockItem.m_40614_();

        float hardness;
        try {
            // The first attempt passes null for both arguments; any exception moves on to the
            // retry that uses the client's f_91073_ and the f_91074_ position.
            hardness = block.m_49966_().m_60800_(null, null);
        } catch (Exception e) {
            try {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ != null && mc.f_91074_ != null) {
                    hardness = block.m_49966_().m_60800_(mc.f_91073_, mc.f_91074_.m_20183_());
                } else {
                    // 11.0 falls in the Medium band, so a block whose value cannot be read shows
                    // "Medium: 11.0".
                    hardness = 11.0f;
                }
            } catch (Exception ex) {
                hardness = 11.0f;
            }
        }

        if (hardness < 0) {
            // Unbreakable blocks report a negative hardness.
            event.getToolTip().add(
                Component.m_237113_("Resistance: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_("Unbreakable").m_130940_(ChatFormatting.DARK_GRAY)));
            return;
        }

        String value = String.format("%.1f", hardness);

        String label;
        ChatFormatting color;
        // The bands are half-open and compare the unrounded value, so 1.96 is Weak but is
        // displayed as "Weak: 2.0", while exactly 15.0 is Strong.
        if (hardness < 2.0f) {
            label = "Weak";
            color = ChatFormatting.RED;
        } else if (hardness < 15.0f) {
            label = "Medium";
            color = ChatFormatting.GOLD;
        } else {
            label = "Strong";
            color = ChatFormatting.GREEN;
        }

        event.getToolTip().add(
            Component.m_237113_("Resistance: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(label + ": " + value).m_130940_(color)));
    }
}
