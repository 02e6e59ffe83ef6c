/*
 * An abstract state type whose Default subtype holds one volatile inPool flag that other threads
 * see without locking.
 */
package app.pool;

public abstract class PoolState {

    public static class Default extends PoolState {
        public volatile boolean inPool;
    }
}
