// Stand-in for Fabric API's ClientSendMessageEvents. ALLOW_COMMAND stops at the first listener that returns false.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(listeners -> command -> {
        for (AllowCommand l : listeners) if (!l.allowSendCommandMessage(command)) return false;
        return true;
    });
    public static final Event<Command> COMMAND = new Event<>(listeners -> command -> {
        for (Command l : listeners) l.onSendCommandMessage(command);
    });
    public static final Event<Chat> CHAT = new Event<>(listeners -> message -> {
        for (Chat l : listeners) l.onSendChatMessage(message);
    });

    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }

    public interface Command {
        void onSendCommandMessage(String command);
    }

    public interface Chat {
        void onSendChatMessage(String message);
    }
}
