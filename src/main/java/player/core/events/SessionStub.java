/*
 * Empty class with no members, so only its type distinguishes instances.
 */
package player.core.events;

public class SessionStub {
}
