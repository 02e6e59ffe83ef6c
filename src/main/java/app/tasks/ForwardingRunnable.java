/*
 * Adapts a ScheduledTask to Runnable, so each run() call invokes execute().
 */
package app.tasks;

public class ForwardingRunnable implements Runnable {
  public final ScheduledTask target;

  public ForwardingRunnable(ScheduledTask task) {
    target = task;
  }

  @Override
  public void run() {
    target.execute();
  }
}
