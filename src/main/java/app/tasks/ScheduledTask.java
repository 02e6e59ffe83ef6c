/*
 * A single-method callback: implementers put their work in execute, which takes nothing and
 * returns nothing.
 */
package app.tasks;

public interface ScheduledTask {
    void execute();
}
