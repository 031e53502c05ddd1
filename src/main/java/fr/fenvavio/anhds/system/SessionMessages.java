/*
 * Holds process-wide static state (MAC address, display, device token, protocol version, OS flags
 * and directories) and builds plain-text session and authentication messages from it. Each message
 * starts with SOT, ends with EOT, and writes every field as KEY=value followed by a
 * quote-semicolon-quote separator, with values inserted unescaped. macAddress and deviceToken are
 * read at call time, a null macAddress appearing as the text null; SystemInfo.toXml reads display,
 * which must be set first.
 */
package fr.fenvavio.anhds.system;

import android.os.Build;
import android.view.Display;

import java.io.File;

public final class SessionMessages {

    public static String macAddress = null;

    public static Display display = null;

    public static int[] protocolVersion = {2, 0, 0};

    public static String deviceToken = "";

    public final static String osName = System.getProperty("os.name");

    public final static boolean isLinux = "Linux".equals(osName);

    /**
     * contains accepts any OS name with Mac in it, while isMacOsX needs the exact name.
     */
    public final static boolean isMac = osName.contains("Mac");

    public final static boolean isMacOsX = "Mac OS X".equals(osName);

    public final static boolean isWindows = osName.contains("Windows");

    public static String workingDir = System.getProperty("user.dir") + File.separator;
    public static String imagesDir = SessionMessages.workingDir + "images" + File.separator;

    public final static Object heightKey = "HEIGHT";
    public final static Object widthKey = "WIDTH";


    /**
     * Builds the Messages
     */

    public static String buildOpenMessage(String username, String password) {
        StringBuilder sb = new StringBuilder();

        sb.append("SOT\";\"");
        sb.append("TYPE=SESSION\";\"");
        sb.append("MESSAGETYPE=OPEN\";\"");
        sb.append("USERNAME=" + username + "\";\"");
        sb.append("PASSWORD=" + password + "\";\"");
        sb.append("EOT");

        // Example: username u and password p yield
        // SOT";"TYPE=SESSION";"MESSAGETYPE=OPEN";"USERNAME=u";"PASSWORD=p";"EOT.
        return sb.toString();
    }

    public static String buildAuthMessage(String username, String password, String hostName, String manufacturer, int height, int width) {

        StringBuilder sb = new StringBuilder();

        sb.append("SOT\";\"");

        sb.append("TYPE=AUTH\";\"");
        sb.append("SCREENHEIGHT=" + height + "\";\"");
        sb.append("SCREENWIDTH=" + width + "\";\"");
        sb.append("MODEL=" + manufacturer + " - " + Build.MODEL + "\";\"");
        sb.append("MACADDRESS=" + macAddress + "\";\"");
        sb.append("IPADDRESS=" + Tools.getLocalIpAddress() + "\";\"");
        sb.append("HOSTNAME=" + hostName + "\";\"");
        sb.append("USERNAME=" + username + "\";\"");
        sb.append("PASSWORD=" + password + "\";\"");
        sb.append("DEVICETOKEN=" + deviceToken + "\";\"");
        sb.append("ALLMACADDRESS=" + macAddress + "\";\"");
        sb.append("EOT");
        return sb.toString();
    }
}
