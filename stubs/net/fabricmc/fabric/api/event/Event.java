// Stand-in for Fabric API's Event: only what this mod calls.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    /** The object that calls every listener registered so far, in registration order. */
    public final T invoker() {
        return invoker;
    }

    /**
     * Fabric API's Event also offers registration in named phases.
     */
    public abstract void register(T listener);
}
