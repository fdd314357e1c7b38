/* Stand-in for Forge 47 (Minecraft 1.20.1), not Forge: only what BelroDor and its host call. */
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** Sends a message as bytes, its index first, and decodes and handles it at the client end of the connection. */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final String version;
    private final Predicate<String> clientAcceptedVersions;

    public SimpleChannel(String version, Predicate<String> clientAcceptedVersions) {
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        Codec<M> codec = new Codec<>(index, encoder, decoder, messageConsumer);
        byType.put(messageType, codec);
        byIndex.put(index, codec);
    }

    @SuppressWarnings("unchecked")
    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName());
        // Forge checks the client's accepted versions once at login, not on every send.
        if (!clientAcceptedVersions.test(version)) throw new IllegalStateException("Client refuses protocol " + version);
        ByteBuf bytes = Unpooled.buffer();
        bytes.writeByte(codec.index());
        codec.encoder().accept(message, new FriendlyByteBuf(bytes));
        // Decoded and handled at once on this thread whatever the direction, where Forge sends the
        // bytes over the connection.
        receive(byIndex.get((int) bytes.readUnsignedByte()), new FriendlyByteBuf(bytes), connection);
    }

    private static <M> void receive(Codec<M> codec, FriendlyByteBuf buf, Connection connection) {
        M message = codec.decoder().apply(buf);
        connection.received.add(message);
        NetworkEvent.Context context = new NetworkEvent.Context();
        codec.handler().accept(message, () -> context);
    }
}
