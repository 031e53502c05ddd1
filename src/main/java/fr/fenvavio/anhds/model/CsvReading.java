/*
 * Downloads CSV text over HTTP and turns each line into a reading with a label, region, low and
 * high values, a fraction and a unit. fetch does the GET, splits the body into lines and hands
 * each one to parseLine. Any failure, including a parse error on a single line, propagates
 * unchecked, and the connection manager is shut down in every case.
 */
package fr.fenvavio.anhds.model;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class CsvReading {

    private String label, region, unit;
    private float low, high, percent;

    /**
     * Returns one reading per line for a 200 response and null for any other status.
     */
    public static List fetch(String url) {
        ArrayList list = new ArrayList();
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                // Only \n is split on, so a \r stays at the end of the unit. A blank line between
                // lines gives empty numeric fields and fails the whole fetch.
                String lines[] = out.toString().split("\n");
                for (int i = 0; i < lines.length; i++) list.add(parseLine(lines[i]));
            } else {
                response.getEntity().getContent().close();
                list = null;
            }
        } catch (Throwable t) { throw sneakyThrow(t); }
        finally { httpclient.getConnectionManager().shutdown(); }
        return list;
    }

    private static CsvReading parseLine(String line) {
        int fieldCount = 6;
        String values[] = new String[fieldCount];
        for (int j = 0; j < fieldCount; j++) values[j] = "";
        boolean inText = false;
        int id = 0;
        // Reading stops once a sixth comma ends the last field, so extra fields are ignored.
        // Missing fields stay empty and fail in parseFloat below.
        for (int j = 0; j < line.length() && id < values.length; j++) {
            char c = line.charAt(j);
            if (c == '"') inText = !inText;
            else if (c == ',') {
                // A comma inside quotes is kept, and the quotes themselves are dropped. For
                // example, Paris,"Ile, de France",1.5,3,45%,mg gives the region Ile, de France.
                if (inText) values[id] += c;
                else id++;
            } else values[id] += c;
        }
        if (id > values.length) throw new IllegalArgumentException("expecting " + fieldCount + " comma seperated values");
        CsvReading reading = new CsvReading();
        reading.label = values[0];
        reading.region = values[1];
        try { reading.low = Float.parseFloat(values[2]); } 
        catch (NumberFormatException _e) { throw new IllegalArgumentException("number format exception at #2 value"); }
        try { reading.high = Float.parseFloat(values[3]); } 
        catch (NumberFormatException _e) { throw new IllegalArgumentException("number format exception at #3 value"); }
        try {
            // Drops the last character, such as %, then scales the rest, so 45% becomes 45 and
            // then 0.45. An empty field makes substring throw, which is reported like a bad
            // number.
            values[4] = values[4].substring(0, values[4].length() - 1);
            reading.percent = Float.parseFloat(values[4]) * 0.01F;
        } catch (NumberFormatException | IndexOutOfBoundsException _e) { throw new IllegalArgumentException("number format exception at #4 value"); }
        reading.unit = values[5];
        return reading;
    }

    public final String getRegion() {
        return region;
    }

    public final float getLow() {
        return low;
    }

    public final float getHigh() {
        return high;
    }

    public final float getPercent() {
        return percent;
    }

    public final String getUnit() {
        return unit;
    }

    // rethrows any exception without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
