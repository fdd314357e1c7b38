/* Stand-in for Forge 47 (Minecraft 1.20.1), not Forge: only what BelroDor and its host call. */
package net.minecraftforge.network;

public class NetworkEvent {

    public static class Context {

        /** Runs the work on the receiving side's main thread, which is the host's own thread. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        /** Each packet is handed to its handler once, so there is nothing more to mark. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
