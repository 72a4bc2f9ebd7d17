/* Stand-in for Minecraft 26.2's PacketProcessor (Mojang names): only the members that the mod and the stand-in host call. */
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Queue;

/** Runs packets on the thread that owns the listener; packets from other threads wait for it. */
public class PacketProcessor {
    private final Thread thread;
    private final Queue<Runnable> pending = new ArrayDeque<>();

    public PacketProcessor(Thread thread) {
        this.thread = thread;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    public synchronized void schedule(Runnable task) {
        pending.add(task);
    }

    public synchronized void processQueuedPackets() {
        while (!pending.isEmpty()) {
            pending.poll().run();
        }
    }
}
