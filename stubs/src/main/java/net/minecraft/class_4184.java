// Stand-in for the intermediary name of Minecraft 1.21.1's net.minecraft.client.Camera.
package net.minecraft;

import net.minecraft.client.Camera;

/** The game's camera is of this class. */
public class class_4184 extends Camera {
    /** {@code getPosition()}. */
    public class_243 method_19326() {
        return class_243.of(getPosition());
    }
}
