// Stand-in for the parent lighting mod's TheatricalConfig: its client options (beam opacity and any others kept by name).
package dev.imabad.theatrical.config;

import java.util.HashMap;
import java.util.Map;

public final class TheatricalConfig {
    public static final TheatricalConfig INSTANCE = new TheatricalConfig();

    public final Client CLIENT = new Client();

    private TheatricalConfig() {}

    public static final class Client {
        /** How opaque beams are drawn, 0 (invisible) to 1 (as bright as the light's intensity). */
        public Double beamOpacity = 1.0;

        private final Map<String, Object> options = new HashMap<>();

        /** A client option by name, or fallback when it was never set. */
        @SuppressWarnings("unchecked")
        public <T> T get(String name, T fallback) {
            return (T) options.getOrDefault(name, fallback);
        }

        public void set(String name, Object value) {
            options.put(name, value);
        }
    }
}
