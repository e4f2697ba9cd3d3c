/*
 * Mutable static settings shared across the app: file names, a server base address with an id and
 * password, output video size, preference names and counters, all public and non-final, so any
 * class can read or reassign them.
 */
package telmenix.music.videostatus.util;

public class Constant {

    public static String folder_common = "tv";
    public static String template_video = "template.mp4";
    public static String preview_video = "preview.mp4";

    public static String id = "YOUR_SERVER_ID";
    public static String pass = "YOUR_SERVER_PASSWORD";
    /** Base URL of the server; Splash posts to its getvideostatus.php. */
    public static String server = "https://videostatus.example/";

    /**
     * Starts as a zero-length array until some code assigns a new one.
     */
    public static int[] rvideo = new int[0];

    /**
     * The output frame is portrait, 540 wide by 960 tall.
     */
    public static int VIDEO_HEIGHT = 960;
    public static int VIDEO_WIDTH = 540;

    public static String user1 = "userImage1";
    public static String prefname = "maa";
    public static String thumb_file = "thumb.png";
    public static int asset_total = 0;
    public static int down_total = 0;
    public static int load = 0;
    public static String vpath = "vPath";
}
