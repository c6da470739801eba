/*
 * Loads a UTF-8 resource of key=value lines into a static Hashtable, which getString and getValue
 * both read. Until initialize runs, every lookup returns null. readTable reads the whole stream
 * into a buffer first, then splits it at each newline.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

// the game's texts and values, read from the lines "key=value" of a resource in the jar
public final class GameLogic {
    private static Hashtable table = new Hashtable();

    public static void initialize() {
        table = readTable("/texts.txt");
    }

    public static String getString(String key) {
        return (String) table.get(key);
    }

    public static String getValue(String key) {
        return (String) table.get(key);
    }

    // reads the UTF-8 lines "key=value" of a resource into a table
    public static Hashtable readTable(String name) {
        Hashtable result = new Hashtable();
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = GameLogic.class.getResourceAsStream(name);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int c;
            while ((c = reader.read()) != -1) {
                text.append((char) c);
            }
            reader.close();
        } catch (Exception ex) {
        }
        // The added newline lets the loop close the last line even when the resource does not end
        // with one.
        text.append('\n');

        String lines = text.toString();
        int start = 0;
        for (int i = 0; i < lines.length(); i++) {
            if (lines.charAt(i) == '\n') {
                String line = lines.substring(start, i).trim();
                int split = line.indexOf('=');
                // A split greater than 0 skips lines without '=' and lines that start with it, so
                // no empty key is stored. A later line with the same key overwrites the earlier
                // one.
                if (split > 0) {
                    result.put(line.substring(0, split), line.substring(split + 1));
                }
                start = i + 1;
            }
        }
        return result;
    }
}
