// Stand-in for the parent lighting mod's UUIDUtil: the all-zero id meaning "no DMX network".
package dev.imabad.theatrical.util;

import java.util.UUID;

public final class UUIDUtil {
    public static final UUID NULL = new UUID(0L, 0L);

    private UUIDUtil() {}
}
