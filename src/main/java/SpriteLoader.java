import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// reads the .kspr sprites of the jar: one byte, the number of frames, then a PNG holding the frames side by side
public final class SpriteLoader {
    public static int totalCount;
    public static int loadedCount;
    public static int subProgress;    //  0 to 256 through the group being loaded

    private static Hashtable sprites = new Hashtable();
    private static Hashtable loadedGroups = new Hashtable();
    private static Hashtable groups = new Hashtable();

    public static void init() {
        setGroup(0);
        groups = GameLogic.readTable("/groups.txt");
    }

    //  forgets the loaded sprites and groups so that their images can be freed; a sprite asked for later is read again
    public static void setGroup(int group) {
        sprites = new Hashtable();
        loadedGroups = new Hashtable();
    }

    public static void clear() {
        setGroup(0);
        groups = new Hashtable();
    }

    public static void loadGroup(int group, boolean flag) {
        loadGroupSprites(group);
        // One step of progress per call, whether or not every sprite of the group loaded.
        loadedCount++;
    }

    //  loads the group where it isn't loaded; answers whether all its sprites are there
    public static boolean loadGroupSprites(int group) {
        Integer key = new Integer(group);
        if (!loadedGroups.containsKey(key)) {
            String[] files = groupFiles(group);
            // An empty or unknown group counts as incomplete, so it answers false and is tried
            // again.
            boolean complete = files.length > 0;
            for (int i = 0; i < files.length; i++) {
                // With 4 files this runs 0, 64, 128, 192, then 256 after the loop.
                subProgress = (i << 8) / files.length;
                if (loadSprite(files[i]) == null) {
                    complete = false;
                }
            }
            subProgress = 256;
            if (complete) {
                // Only complete groups are remembered, so a group with a missing sprite is retried
                // on the next call; sprites already read come from the cache.
                loadedGroups.put(key, key);
            }
        }
        return loadedGroups.containsKey(key);
    }

    public static Sprite loadSprite(String name) {
        Sprite sprite = (Sprite) sprites.get(name);
        if (sprite == null) {
            sprite = readSprite(name);
            // A sprite that failed to read is not cached, so each later call tries the file again.
            if (sprite != null) {
                sprites.put(name, sprite);
            }
        }
        return sprite;
    }

    public static void loadData(String name, byte[] buffer) {
        try {
            InputStream in = SpriteLoader.class.getResourceAsStream("/" + name);
            int offset = 0;
            int read;
            // Stops at a full buffer or the stream's end. A missing resource throws and is caught,
            // leaving the buffer as it was.
            while (offset < buffer.length && (read = in.read(buffer, offset, buffer.length - offset)) > 0) {
                offset += read;
            }
            in.close();
        } catch (Exception ex) {
        }
        // Counted even when the read failed.
        loadedCount++;
    }

    private static Sprite readSprite(String name) {
        InputStream in = SpriteLoader.class.getResourceAsStream("/" + name);
        if (in == null) {
            return null;
        }
        try {
            // A zero frame count, or a PNG that won't decode, throws below and is answered with
            // null.
            int count = in.read();
            Image strip = Image.createImage(in);
            in.close();

            Sprite sprite = new Sprite();
            sprite.frameCount = count;
            // Frames share the strip's width: 64 px of 4 frames gives 16 px each. A remainder at
            // the right is dropped.
            sprite.width = strip.getWidth() / count;
            sprite.height = strip.getHeight();
            sprite.frames = new Image[count];
            for (int i = 0; i < count; i++) {
                // Transform 0 cuts each frame without rotating or mirroring it.
                sprite.frames[i] = Image.createImage(strip, i * sprite.width, 0, sprite.width, sprite.height, 0);
            }
            return sprite;
        } catch (Exception ex) {
            return null;
        }
    }

    //  the file names of a group: its line "group=name name ..." in groups.txt
    private static String[] groupFiles(int group) {
        // Keys are the group number in decimal, as groups.txt has them.
        String list = (String) groups.get(String.valueOf(group));
        Vector names = new Vector();
        int start = 0;
        // Going to i == length closes the last name. Runs of spaces add no empty names: "a  b"
        // gives two.
        for (int i = 0; list != null && i <= list.length(); i++) {
            if (i == list.length() || list.charAt(i) == ' ') {
                if (i > start) {
                    names.addElement(list.substring(start, i));
                }
                start = i + 1;
            }
        }
        String[] files = new String[names.size()];
        names.copyInto(files);
        return files;
    }
}
