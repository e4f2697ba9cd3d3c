package telmenix.music.videostatus.util;

import java.io.Serializable;

/**
 * One template of the list: where its template video, preview video and thumb are. Serializable
 * so VideoList can hand it to VideoPreview in an Intent.
 */
public class Folder implements Serializable {
    String template, preview, thumb;

    public Folder(String template, String preview, String thumb) {
        this.template = template;
        this.preview = preview;
        this.thumb = thumb;
    }

    public String getTemplate() {
        return template;
    }

    public String getPreview() {
        return preview;
    }

    public String getThumb() {
        return thumb;
    }
}
