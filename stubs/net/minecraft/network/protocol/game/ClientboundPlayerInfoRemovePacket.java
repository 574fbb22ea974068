// Stand-in for Minecraft's packet that removes tab entries.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) {
}
