// Stand-in for the parent lighting mod's HangType: how a fixture is hung from its support.
package dev.imabad.theatrical.api;

public enum HangType {
    HOOK_BAR,
    BRACE_BAR
}
