/*
 * Builds an XML description of the device as a string: host name, optional location, model, OS,
 * CPUs, memory, time zone, app version, three filesystems, network interfaces and screen size.
 * Private static helpers each gather one piece from sysfs, /proc/meminfo, StatFs or
 * NetworkInterface into raw maps and lists keyed by fixed strings, and toXml reads those keys back
 * while writing elements in a fixed order. The instance holds only the application, used for
 * preferences, the username and package info. toXml reads SessionMessages.display, which must be
 * set first, and wraps any failure in a RuntimeException.
 */
package fr.fenvavio.anhds.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import fr.fenvavio.anhds.NhdsApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlSerializer;

public final class SystemInfo {

    /**
     * Keeps the application, from which toXml reads preferences, the location service's username
     * and package info.
     */
    public SystemInfo(NhdsApplication app) {
        this.app = app;
    }

    /* Return the MAC Address for the device */
    private static String getMacAddress(NetworkInterface ni) {
        // Joins each hardware-address byte as two uppercase hex digits with colons; %02X prints a
        // negative byte unsigned, so bytes 0x0A and 0xAB give 0A:AB. An interface with no hardware
        // address gets the all-FF placeholder, and on an exception an empty string is returned.
        StringBuilder mac = new StringBuilder();
        try {
            byte[] hardwareAddress = ni.getHardwareAddress();
            if (hardwareAddress != null) {
                for (byte b : hardwareAddress) {
                    if (mac.length() > 0) mac.append(':');
                    mac.append(String.format("%02X", b));
                }
            } else {
                mac.append("FF:FF:FF:FF:FF:FF");
            }
        } catch (SocketException ex) {
            Log.e("SystemInfo", "Error reading MAC Address", ex);
        } catch (NullPointerException ex) {
            Log.e("SystemInfo", "Error reading MAC Address", ex);
        }
        return mac.toString();
    }

    // Return the CPUInfo for the device
    private static ArrayList getCpuInfo() {
        // Probes cpu0, cpu1 and so on under the sysfs cpu directory and stops at the first missing
        // index, so a gap in numbering hides later CPUs. Each found CPU yields a map with name
        // fixed to unknown and freq set to the first line of its cpuinfo_max_freq file.
        ArrayList cpuInfo = new ArrayList();

        Boolean moreCpuinfo = true;
        int i = 0;
        while (moreCpuinfo) {
            if ((new File("/sys/devices/system/cpu/cpu" + i)).exists()) {
                HashMap<String, String> cpuMap = new HashMap<String, String>();
                cpuMap.put("name", "unknown");
                // The map is added before the frequency is read, so a CPU whose file can't be read
                // still appears, just without a freq key; toXml then writes 0.
                cpuInfo.add(cpuMap);
                try {
                    BufferedReader input = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq")));
                    cpuMap.put("freq", input.readLine());
                    input.close();
                } catch (IOException ex) {
                    Log.e("SystemInfo", "Error reading cpu frequency", ex);
                }
            } else {
                moreCpuinfo = false;
            }

            i++;
        }
        return cpuInfo;
    }

    // Returns the size of filestorage-system (internal, sdcard, etc) in a HashMap
    private static HashMap getStorageInfo(File directory) {
        // Returns total and available space in MB as Doubles under the keys total and available,
        // from block size times block count divided by 1024 twice; e.g. 4096-byte blocks and
        // 262144 blocks give 4 × 262144 / 1024 = 1024.0. A null directory or any failure leaves
        // the map empty.
        HashMap res = new HashMap();
        if (directory != null) {
            try {
                StatFs stat = new StatFs(directory.getAbsolutePath());
                long blockSize = stat.getBlockSize();
                int totalBlocks = stat.getBlockCount();
                int availableBlocks = stat.getAvailableBlocks();
                Double totalspace = (blockSize / 1024.0) * totalBlocks / 1024.0;
                Double freespace = (blockSize / 1024.0) * availableBlocks / 1024.0;
                res.put("total", totalspace);
                res.put("available", freespace);
            } catch (Exception ex) {
                Log.e("SystemInfo", "getStorageInfo() : Cannot access path: " + directory.getAbsolutePath(), ex);
            }
        }
        return res;
    }

    /* Returns the memory info such as available and total ram */
    private static HashMap getMemoryInfo() {
        // Scans /proc/meminfo line by line for the MemTotal and MemFree figures, storing each as
        // an Integer in the file's own unit; the counter i stops reading once two matches are
        // found. A missing file or read error leaves keys absent, and toXml unboxes both, so toXml
        // then fails with its RuntimeException.
        HashMap memoryInfo = new HashMap();
        int i = 0;
        if ((new File("/proc/meminfo")).exists()) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/proc/meminfo")));
                String line;
                // The ^ anchor with find means a key only matches at the start of a line, so a
                // line such as MemTotal:  3900000 kB yields 3900000.
                Pattern pMemTotal = Pattern.compile("^MemTotal\\s*:\\s*(\\d+)");
                Pattern pMemFree = Pattern.compile("^MemFree\\s*:\\s*(\\d+)");
                while ((line = bufferedReader.readLine()) != null && i < 2) {
                    Matcher mMemTotal = pMemTotal.matcher(line);
                    Matcher mMemFree = pMemFree.matcher(line);
                    if (mMemTotal.find()) {
                        MatchResult mr = mMemTotal.toMatchResult();
                        memoryInfo.put("MemTotal", Integer.parseInt(mr.group(1)));
                        i++;
                    } else {
                        if (mMemFree.find()) {
                            MatchResult mr = mMemFree.toMatchResult();
                            memoryInfo.put("MemFree", Integer.parseInt(mr.group(1)));
                            i++;
                        }
                    }
                }
                bufferedReader.close();
            } catch (IOException ex) {
                Log.e("SystemInfo", "Error reading memory info", ex);
            }

        }
        return memoryInfo;
    }

    /* Returns the Devicename*/
    private static String getDeviceName() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /* Returns Network Interfaces info in a list */
    private static ArrayList getNetworkInterfaces() {
        // Lists every interface as a map with name, macaddress and ipadresses, the last holding
        // one map per address with its text form and an isloopback flag stored as the string true
        // or false. The key ipadresses is spelled as toXml reads it, so both must change together.
        // If enumerating interfaces throws, the exception is logged and an empty list is returned.
        ArrayList interfaceNetList = new ArrayList();
        try {
            for (Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces(); ifs.hasMoreElements(); ) {
                NetworkInterface intf = ifs.nextElement();
                HashMap interfaceDevice = new HashMap();
                interfaceDevice.put("name", intf.getName());
                interfaceDevice.put("macaddress", getMacAddress(intf));
                ArrayList addresses = new ArrayList();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    HashMap interfaceDeviceIPAddress = new HashMap();
                    interfaceDeviceIPAddress.put("ipaddress", inetAddress.getHostAddress());
                    interfaceDeviceIPAddress.put("isloopback", inetAddress.isLoopbackAddress() ? "true" : "false");
                    addresses.add(interfaceDeviceIPAddress);
                }
                interfaceDevice.put("ipadresses", addresses);
                interfaceNetList.add(interfaceDevice);
            }
        } catch (SocketException ex) {
            Log.e("SystemInfo", "getNetAddressInfo() " + ex.getLocalizedMessage(), ex);
        }
        return interfaceNetList;
    }

    /**
     * No XML declaration is written, since startDocument is never called; the returned text is the
     * System element alone.
     */
    public final String toXml(double latitude, double longitude, float accuracy) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter myWriter = new StringWriter();
        try {
            serializer.setOutput(myWriter);
            serializer.startTag("", "System");

            // Write Hostname
            serializer.startTag("", "Hostname");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
            PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
            // The default host name is Android, brand and model, plus " de " and the username when
            // it is non-empty, e.g. Android X Y de u; a devicename preference, when set, replaces
            // it entirely. getUsername must not return null, since isEmpty is called on it.
            StringBuilder deviceName = new StringBuilder("Android ");
            deviceName.append(getDeviceName());
            String username = app.getLocationService().getUsername();
            if (!username.isEmpty()) {
                deviceName.append(" de ");
                deviceName.append(username);
            }
            serializer.text(prefs.getString("devicename", deviceName.toString()));
            serializer.endTag("", "Hostname");


            // Any negative accuracy leaves out the Location element; zero and above write all
            // three values as attributes.
            if (accuracy >= 0) {
                serializer.startTag("", "Location");
                serializer.attribute("", "latitude", String.valueOf(latitude));
                serializer.attribute("", "longitude", String.valueOf(longitude));
                serializer.attribute("", "accuracy", String.valueOf(accuracy));
                serializer.endTag("", "Location");
            }


            // Write Model
            serializer.startTag("", "Model");
            serializer.text(getDeviceName());
            serializer.endTag("", "Model");


            // Write OperatingSystem
            serializer.startTag("", "OperatingSystem");
            // SDK_INT goes in the version attribute, while the text wraps the release string in
            // parentheses after Android.
            serializer.attribute("", "version", "" + Build.VERSION.SDK_INT);
            serializer.text("Android (" + android.os.Build.VERSION.RELEASE + ")");
            serializer.endTag("", "OperatingSystem");


            // Write CPUInfo
            ArrayList lstCpuInfo = getCpuInfo();
            serializer.startTag("", "Processors");
            Iterator<HashMap> it = lstCpuInfo.iterator();
            while (it.hasNext()) {
                HashMap cpu = it.next();
                serializer.startTag("", "Processor");
                serializer.attribute("", "name", (String) cpu.get("name"));
                serializer.startTag("", "Frequency");
                serializer.attribute("", "unit", "GHz");
                // freq stays 0 when the CPU map has no freq or it isn't a number, since
                // Long.parseLong throws NumberFormatException for both null and non-numeric text.
                long freq = 0;
                try {
                    freq = Long.parseLong((String) cpu.get("freq"));
                } catch (NumberFormatException ignored) {
                }
                // Divides by 1,000,000 and labels the result GHz, which fits the kHz figure sysfs
                // reports: 1800000 becomes 1.8.
                serializer.text(Double.toString((double) freq / 1000000));
                serializer.endTag("", "Frequency");
                serializer.endTag("", "Processor");
            }
            serializer.endTag("", "Processors");


            // Write MemoryInfo
            HashMap memInfo = getMemoryInfo();
            serializer.startTag("", "FreeMemory");
            serializer.attribute("", "unit", "MB");
            // The kB figure from meminfo is divided by 1000.00 and labelled MB, e.g. MemFree
            // 512000 gives 512.0; the division binds before the string concatenation.
            serializer.text("" + (Integer) memInfo.get("MemFree") / 1000.00);
            serializer.endTag("", "FreeMemory");
            serializer.startTag("", "TotalMemory");
            serializer.attribute("", "unit", "MB");
            serializer.text("" + (Integer) memInfo.get("MemTotal") / 1000.00);
            serializer.endTag("", "TotalMemory");


            // Write TimeZone
            serializer.startTag("", "TimeZone");
            TimeZone timeZone = TimeZone.getDefault();
            serializer.text(timeZone.getID());
            serializer.endTag("", "TimeZone");


            // Write Player
            serializer.startTag("", "Player");
            Context context = app.getApplicationContext();
            PackageManager manager = context.getPackageManager();
            // getPackageInfo can throw NameNotFoundException, which the outer catch turns into a
            // RuntimeException.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            serializer.attribute("", "version", info.versionName);
            // isManageable is always false; debug mirrors the FLAG_DEBUGGABLE bit of the app's own
            // flags.
            serializer.attribute("", "isManageable", "false");
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                serializer.attribute("", "debug", "true");
            } else {
                serializer.attribute("", "debug", "false");
            }
            serializer.endTag("", "Player");


            // Write Filesystem
            serializer.startTag("", "Filesystems");
            serializer.startTag("", "Filesystem");
            // The same block repeats for the system, data and download-cache directories, each
            // with a fixed label, its absolute path, and TotalSpace and FreeSpace in MB from
            // getStorageInfo.
            HashMap systemStorage = getStorageInfo(Environment.getRootDirectory());
            serializer.attribute("", "label", "system");
            serializer.attribute("", "path", Environment.getRootDirectory().getAbsolutePath());
            serializer.startTag("", "TotalSpace");
            serializer.attribute("", "unit", "MB");
            // When getStorageInfo returns an empty map, the text null is written here.
            serializer.text(systemStorage.get("total") + "");
            serializer.endTag("", "TotalSpace");
            serializer.startTag("", "FreeSpace");
            serializer.attribute("", "unit", "MB");
            serializer.text(systemStorage.get("available") + "");
            serializer.endTag("", "FreeSpace");
            serializer.endTag("", "Filesystem");

            serializer.startTag("", "Filesystem");
            HashMap internalStorage = getStorageInfo(Environment.getDataDirectory());
            serializer.attribute("", "label", "internal");
            serializer.attribute("", "path", Environment.getDataDirectory().getAbsolutePath());
            serializer.startTag("", "TotalSpace");
            serializer.attribute("", "unit", "MB");
            serializer.text(internalStorage.get("total") + "");
            serializer.endTag("", "TotalSpace");
            serializer.startTag("", "FreeSpace");
            serializer.attribute("", "unit", "MB");
            serializer.text(internalStorage.get("available") + "");
            serializer.endTag("", "FreeSpace");
            serializer.endTag("", "Filesystem");

            serializer.startTag("", "Filesystem");
            HashMap cacheStorage = getStorageInfo(Environment.getDownloadCacheDirectory());
            serializer.attribute("", "label", "cache");
            serializer.attribute("", "path", Environment.getDownloadCacheDirectory().getAbsolutePath());
            serializer.startTag("", "TotalSpace");
            serializer.attribute("", "unit", "MB");
            serializer.text(cacheStorage.get("total") + "");
            serializer.endTag("", "TotalSpace");
            serializer.startTag("", "FreeSpace");
            serializer.attribute("", "unit", "MB");
            serializer.text(cacheStorage.get("available") + "");
            serializer.endTag("", "FreeSpace");
            serializer.endTag("", "Filesystem");
            serializer.endTag("", "Filesystems");


            // Write Interfaces
            ArrayList lstNetworkInterfaces = getNetworkInterfaces();
            serializer.startTag("", "Interfaces");
            Iterator<HashMap> itNIF = lstNetworkInterfaces.iterator();
            while (itNIF.hasNext()) {
                HashMap netDevice = itNIF.next();
                serializer.startTag("", "Interface");
                // hwAddress may be the all-FF placeholder or an empty string from getMacAddress;
                // type is always unknown.
                serializer.attribute("", "label", (String) netDevice.get("name"));
                serializer.attribute("", "hwAddress", (String) netDevice.get("macaddress"));
                serializer.attribute("", "type", "unknown");
                // The casts rely on the map shapes built by getNetworkInterfaces; each address
                // becomes an IpAddress element with the address as text and the loopback flag as
                // an attribute.
                Iterator<HashMap> itIP = ((ArrayList) netDevice.get("ipadresses")).iterator();
                while (itIP.hasNext()) {
                    HashMap ipaddress = itIP.next();
                    serializer.startTag("", "IpAddress");
                    serializer.attribute("", "loopback", (String) ipaddress.get("isloopback"));
                    serializer.text((String) ipaddress.get("ipaddress"));
                    serializer.endTag("", "IpAddress");
                }
                serializer.endTag("", "Interface");
            }
            serializer.endTag("", "Interfaces");


            // Write GraphicsDevices
            serializer.startTag("", "GraphicsDevices");
            // Width is first taken from the display height and height from its width, then swapped
            // when height is not smaller, so the reported width is never the smaller side: a
            // 1080×1920 display gives width 1920, height 1080, and so does 1920×1080.
            // SessionMessages.display must be set before this runs.
            int width = SessionMessages.display.getHeight();
            int height = SessionMessages.display.getWidth();
            int tmp;
            if (height >= width) {
                tmp = height;
                height = width;
                width = tmp;
            }

            serializer.startTag("", "GraphicsDevice");
            serializer.attribute("", "id", "default");
            serializer.attribute("", "x", "0");
            serializer.attribute("", "y", "0");
            serializer.attribute("", "width", String.valueOf(width));
            serializer.attribute("", "height", String.valueOf(height));
            serializer.endTag("", "GraphicsDevice");
            serializer.endTag("", "GraphicsDevices");


            serializer.endTag("", "System");
            // flush pushes buffered output into the StringWriter; without it toString below could
            // return a truncated document.
            serializer.flush();
        } catch (Exception e) {
            // Any failure, from preferences, package lookup, a missing memory key or a null
            // display, surfaces as a RuntimeException, so callers never get a partial string.
            throw new RuntimeException(e);
        }
        return myWriter.toString();
    }

    /**
     * Set once by the constructor and used only by toXml.
     */
    private NhdsApplication app;
}
