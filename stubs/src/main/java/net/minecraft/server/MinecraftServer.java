package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** Host stand-in for the game's (integrated) server: a task queue, the tick counter and one level. */
public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private int tickCount;

    public int getTickCount() { return tickCount; }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel overworld() { return overworld; }

    /** Runs the task on the server thread's next turn. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, then one tick: the level and its entities, then END_SERVER_TICK. */
    public void tickServer() {
        while (!tasks.isEmpty()) tasks.poll().run();
        tickCount++;
        overworld.tickEntities();
        // START_SERVER_TICK never fires here; the game fires it before each tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
