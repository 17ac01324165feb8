// Stand-in for Minecraft 1.21.1's net.minecraft.core.BlockPos.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
    }
    public static BlockPos of(long packed) { return null; }
    public long asLong() { return 0; }
    public static BlockPos containing(double x, double y, double z) { return null; }
    public BlockPos atY(int y) { return null; }
    public BlockPos below() { return null; }
    public BlockPos below(int n) { return null; }
    public BlockPos above(int n) { return null; }
    public BlockPos east() { return null; }
    public BlockPos offset(int dx, int dy, int dz) { return null; }
    public BlockPos relative(Direction direction) { return null; }
    public BlockPos immutable() { return null; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }
        public BlockPos.MutableBlockPos set(int x, int y, int z) { return null; }
    }
}
