/*
 * Plain data holder for ad settings: a comment, one app-wall entry, a global native priority list
 * and per-key lists of app-wall entries, each entry an id and name.
 */
package ads.config;

import com.UnProguard;

import java.util.List;
import java.util.Map;

public class AdConfig implements UnProguard {

    public String comment;
    public AppWall app_wall;
    public List<String> native_global_priority;
    public Map<String, List<AppWall>> native_priority;

    public class AppWall implements UnProguard {

        public String id;
        public String name;

    }

}
