/*
 * Serializable data holder for one video and its downloadable formats.
 */
package items;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Video implements Serializable {


    /**
     * A fixed serialVersionUID keeps serialized lists, such as those saved in Bundles, readable
     * while the class stays compatible.
     */
    private static final long serialVersionUID = 3261269278853365612L;

    /**
     * Fields start as empty strings rather than null, so code such as title matching can call
     * methods on them directly.
     */
    public String duration = "";

    public String description = "";

    public String title = "";

    public String src = "";

    public String src_hq = "";

    public String thumbnail = "";

    public String thumbnail_large = "";

    public String createdTime = "";

    public List<Format> formats = new ArrayList<Format>();

    /**
     * Pairs one download URL with its format label.
     */
    public static class Format implements Serializable {

        private static final long serialVersionUID = -698363222557063100L;

        public Format(String url, String format) {
            this.url = url;
            this.format = format;
        }

        public String url;

        public String format;

    }
}
