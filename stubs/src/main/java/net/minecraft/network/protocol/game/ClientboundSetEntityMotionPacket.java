// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** An entity's id and velocity, in vanilla's wire precision (1/8000 block per tick, at most 3.9). */
public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final int xa;
    private final int ya;
    private final int za;
    /**
     * Unlike Minecraft's packet, this stub has no stream codec, type or handle method, so it is
     * never written, read or dispatched to a listener.
     */
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getId(), entity.getDeltaMovement());
    }
    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
        this.id = id;
        this.xa = (int) (Math.clamp(motion.x, -3.9, 3.9) * 8000.0);
        this.ya = (int) (Math.clamp(motion.y, -3.9, 3.9) * 8000.0);
        this.za = (int) (Math.clamp(motion.z, -3.9, 3.9) * 8000.0);
    }
    public int getId() { return id; }
    public double getXa() { return xa / 8000.0; }
    public double getYa() { return ya / 8000.0; }
    public double getZa() { return za / 8000.0; }
    @Override public String toString() { return "ClientboundSetEntityMotionPacket[" + id + " " + getXa() + ", " + getYa() + ", " + getZa() + "]"; }
}
