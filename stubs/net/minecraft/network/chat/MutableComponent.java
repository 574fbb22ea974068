// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Arrays;

public class MutableComponent implements Component {
    public final String text;
    /** The translation's arguments; null for a literal text. */
    public final Object[] args;
    public ChatFormatting style;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    /**
     * A second call replaces the style; Minecraft combines formats, such as bold with yellow.
     */
    public MutableComponent m_130940_(ChatFormatting style) {
        this.style = style;
        return this;
    }

    @Override
    public String toString() {
        return (args == null ? "\"" + text + "\"" : "translate " + text + " " + Arrays.toString(args))
                + (style == null ? "" : " " + style);
    }
}
