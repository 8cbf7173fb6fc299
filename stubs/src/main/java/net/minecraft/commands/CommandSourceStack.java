// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack: only what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private final CommandSource source;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    // The source of an entity: its feedback goes to the entity when it is a CommandSource (a player).
    public CommandSourceStack(MinecraftServer server, Entity entity, Vec3 position, ServerLevel level, int permissionLevel,
            String textName, Component displayName) {
        // Rotation is always Vec2.ZERO here; the game's entity sources carry the entity's
        // rotation.
        this(feedbackOf(entity), position, Vec2.ZERO, level, permissionLevel,
                textName, displayName, server, entity);
    }

    private static CommandSource feedbackOf(Entity entity) {
        if (entity instanceof CommandSource cs) {
            return cs;
        }
        if (entity instanceof Player player) {
            return message -> player.m_5661_(message, false);
        }
        return CommandSource.NULL;
    }

    public CommandSourceStack m_81325_(int permission) {
        // Always builds a new stack; the game returns this same stack when the permission level is
        // unchanged.
        return new CommandSourceStack(source, position, rotation, level, permission, textName, displayName, server, entity);
    }

    // The same source with its feedback dropped.
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(CommandSource.NULL, position, rotation, level, permissionLevel, textName, displayName,
                server, entity);
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public String m_81368_() {
        return textName;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw NOT_PLAYER.create();
    }

    /**
     * informAdmins is ignored here, whereas the game can also relay a success message to operators
     * when it is true.
     */
    public void m_288197_(Supplier<Component> message, boolean informAdmins) {
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(message.get());
        }
    }

    public void m_81352_(Component message) {
        if (source.acceptsFailure()) {
            source.sendSystemMessage(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }
}
