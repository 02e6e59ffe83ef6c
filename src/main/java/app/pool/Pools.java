/*
 * Builds object pools that fall back to a factory when empty and run a resetter on each returned
 * instance. createPool wraps a bounded SynchronizedPool in a ResettablePool with the no-op
 * resetter. acquire takes a pooled instance or creates a new one, then clears the inPool flag on
 * Poolable instances. release sets that flag, resets the instance, hands it to the inner pool, and
 * passes back the inner pool's boolean result.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

public final class Pools {

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        PoolState getPoolState();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Poolable> Pool<T> createPool(
            int maxSize,
            Factory<T> factory) {
        // The double cast lets the one Object-typed no-op resetter serve any T. That works only
        // because the resetter ignores its argument.
        return new ResettablePool<>(
                new SynchronizedPool<T>(maxSize),
                factory,
                (Resetter<T>) (Resetter<?>) NO_OP_RESETTER);
    }

    public interface Resetter<T> {
        void reset(T instance);
    }

    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object o) {
        }
    };

    public static final class ResettablePool<T> implements Pool<T> {

        public final Factory<T> factory;
        public final Pool<T> pool;
        public final Resetter<T> resetter;

        public ResettablePool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T t = pool.acquire();
            if (t == null) {
                t = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + t.getClass());
                }
            }
            // The cast to PoolState.Default throws ClassCastException if a Poolable returns any
            // other PoolState implementation.
            if (t instanceof Poolable) {
                ((PoolState.Default) ((Poolable) t).getPoolState()).inPool = false; //标记为不可在池内
            }
            return t;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((PoolState.Default) ((Poolable) instance).getPoolState()).inPool = true; //标记为可在池内
            }
            resetter.reset(instance);
            // Returns false when the inner pool does not take the instance, for example when it is
            // full. The flag update and reset have already run by then.
            return pool.release(instance);
        }
    }

    private static final String TAG = "FactoryPools";
}
