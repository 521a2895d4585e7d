// Stand-in for the share SDK's UMWeb (no registry serves the SDK): a link to share, with its title.
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;
    public String title;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** ACTION_SEND has no place for a thumbnail. */
    public void setThumb(UMImage thumb) {
    }

    /** ACTION_SEND has no place for a description beside the text. */
    public void setDescription(String description) {
    }
}
