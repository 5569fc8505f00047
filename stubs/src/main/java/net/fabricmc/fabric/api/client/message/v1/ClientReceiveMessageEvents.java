// Stand-in for Fabric API's ClientReceiveMessageEvents. An ALLOW_* event stops at the first listener that returns false.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

public final class ClientReceiveMessageEvents {
    public static final Event<AllowGame> ALLOW_GAME = new Event<>(listeners -> (message, overlay) -> {
        for (AllowGame l : listeners) if (!l.allowReceiveGameMessage(message, overlay)) return false;
        return true;
    });
    public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) -> {
        for (Game l : listeners) l.onReceiveGameMessage(message, overlay);
    });
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> (message, signed, sender, params, time) -> {
        for (AllowChat l : listeners) if (!l.allowReceiveChatMessage(message, signed, sender, params, time)) return false;
        return true;
    });
    public static final Event<Chat> CHAT = new Event<>(listeners -> (message, signed, sender, params, time) -> {
        for (Chat l : listeners) l.onReceiveChatMessage(message, signed, sender, params, time);
    });

    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }

    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }

    public interface AllowChat {
        boolean allowReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
                                        class_2556.class_7602 params, Instant receptionTimestamp);
    }

    public interface Chat {
        void onReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
                                  class_2556.class_7602 params, Instant receptionTimestamp);
    }
}
