// Stand-in for Minecraft's Vec3i (class_2382): only what this mod calls.
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
    protected int x;
    protected int y;
    protected int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    public double method_10262(class_2382 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public String method_23854() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public int compareTo(class_2382 other) {
        if (y != other.y) return Integer.compare(y, other.y);
        if (z != other.z) return Integer.compare(z, other.z);
        return Integer.compare(x, other.x);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return (this instanceof class_2338 ? "BlockPos" : "Vec3i") + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
