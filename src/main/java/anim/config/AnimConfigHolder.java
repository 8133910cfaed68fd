/*
 * Holds a map from integer keys to entries that each expose only an enabled flag; the setter keeps
 * the given map itself and the getter returns that same map.
 */
package anim.config;

import com.UnProguard;

import java.util.Map;

public class AnimConfigHolder implements UnProguard {
    private Map<Integer, ConfigEntry> configs;

    public class ConfigEntry {
        private boolean enabled;

        public boolean getEnabled() {
            return enabled;
        }
    }

    public Map<Integer, ConfigEntry> getConfigs() {
        return configs;
    }

    public void setConfigs(Map<Integer, ConfigEntry> entries) {
        this.configs = entries;
    }
}
