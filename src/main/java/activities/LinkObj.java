/*
 * Serializable holder for a link's URL, type string and integer quality.
 */
package activities;

import java.io.Serializable;

public class LinkObj implements Serializable {
    public String url;
    public String type;
    public int quality;
}
