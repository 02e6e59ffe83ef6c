/*
 * Empty type passed only to select AdItem's mode-3 constructor.
 */
package player.core.ads;

public class AdPlaceholder {
}
