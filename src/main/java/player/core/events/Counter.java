/*
 * Event payload carrying a single integer action code.
 */
package player.core.events;

public class Counter {
    public int action;
}
