// Stand-in for Better Combat's combo state: which swing of a combo this is, out of how many.
package net.bettercombat.api;

public record ComboState(int current) {
}
