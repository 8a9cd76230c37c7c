// Stand-in for Fabric API's ClientCommands (not the real Fabric API): builders and the client command dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public final class ClientCommands {
    /**
     * Feedback and errors print to standard output here; Fabric API shows them in the chat HUD.
     */
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) {
            System.out.println("feedback " + message.getString());
        }

        @Override
        public void sendError(Component message) {
            System.out.println("error " + message.getString());
        }

        @Override
        public Minecraft getClient() {
            return Minecraft.getInstance();
        }
    };
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private ClientCommands() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name,
            ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Stand-in hook: the client dispatcher, built on first use by firing ClientCommandRegistrationCallback. */
    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        // Built once on the first call and never null here; Fabric API gives null outside a world.
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
            });
        }
        return dispatcher;
    }

    /**
     * Stand-in hook: runs a command (no leading slash) whose first word is a client command and returns true; a
     * syntax error prints `error <message>`. Returns false for any other command, which then goes to the server.
     */
    public static boolean executeCommand(String command) {
        CommandDispatcher<FabricClientCommandSource> active = getActiveDispatcher();
        if (active.getRoot().getChild(command.split(" ", 2)[0]) == null) {
            return false;
        }
        try {
            active.execute(command, SOURCE);
        } catch (CommandSyntaxException error) {
            SOURCE.sendError(Component.literal(error.getMessage()));
        }
        return true;
    }
}
