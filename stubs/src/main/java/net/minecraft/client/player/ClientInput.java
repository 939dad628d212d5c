package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;

/** Host stand-in for the game's keyboard movement input: the movement keys read each tick. */
public class ClientInput {
    public Input keyPresses = Input.EMPTY;

    public void tick(Options options) {
        // Jump and sprint stay false, unlike the game's keyboard input.
        keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(), options.keyRight.isDown(),
                false, options.keyShift.isDown(), false);
    }
}
