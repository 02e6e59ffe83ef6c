/*
 * Supplies a fresh, empty raw ArrayList each time a pool asks for one.
 */
package app.pool;

import java.util.ArrayList;

public class ArrayListFactory implements Pools.Factory {
    @Override
    public Object create() {
        return new ArrayList();
    }
}
