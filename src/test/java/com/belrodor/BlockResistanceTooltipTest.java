/*
 * Checks the resistance line the mod adds to a block item's tooltip. Each case builds a BlockItem
 * around a block of a given hardness and posts the tooltip event through GameHost.tooltip. It then
 * compares the one line's full text and the colour of that line's first appended part. The
 * hardness bands are tested right at their edges, and hardness -1 is read as unbreakable.
 */
package com.belrodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.belrodor.example.GameHost;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

class BlockResistanceTooltipTest {

    private static void assertLine(float hardness, String text, ChatFormatting colour) {
        List<Component> lines = GameHost.tooltip(new BlockItem(new Block(hardness), new Item.Properties()), true);
        assertEquals(1, lines.size());
        assertEquals(text, lines.get(0).getString());
        // The casts require the line to be a MutableComponent whose first sibling carries the
        // band's colour; getString joins the prefix with its siblings, so the compared text covers
        // both.
        assertEquals(colour, ((MutableComponent) ((MutableComponent) lines.get(0)).getSiblings().get(0)).getColor());
    }

    @Test
    void advancedTooltipShowsResistanceBandByHardness() {
        // Each pair straddles a band edge, so each lower bound is inclusive: 1.9 is Weak but 2.0
        // is Medium, and 14.9 is Medium but 15.0 is Strong.
        assertLine(1.9f, "Resistance: Weak: 1.9", ChatFormatting.RED);
        assertLine(2.0f, "Resistance: Medium: 2.0", ChatFormatting.GOLD);
        assertLine(14.9f, "Resistance: Medium: 14.9", ChatFormatting.GOLD);
        assertLine(15.0f, "Resistance: Strong: 15.0", ChatFormatting.GREEN);
        assertLine(-1.0f, "Resistance: Unbreakable", ChatFormatting.DARK_GRAY);
    }

    @Test
    void noLineWithoutAdvancedTooltipsOrForItemsThatAreNotBlocks() {
        assertTrue(GameHost.tooltip(new BlockItem(new Block(1.0f), new Item.Properties()), false).isEmpty());
        // With advanced tooltips on, the Physics Reading item must still get no line.
        assertTrue(GameHost.tooltip(GameHost.readingItem(), true).isEmpty());
    }
}
