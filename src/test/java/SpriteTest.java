import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
    @BeforeClass
    public static void phone() {
        Phone.startPhone();
    }

    // a sprite's frames are cut side by side from its strip; it is read once; a missing resource gives no sprite
    @Test
    public void framesAreCutFromTheStrip() throws Exception {
        int frames, stripWidth, stripHeight;
        try (InputStream in = SpriteTest.class.getResourceAsStream("/HugoWalk.kspr")) {
            DataInputStream data = new DataInputStream(in);
            // The first byte is the frame count, and a PNG follows it.
            frames = data.read();
            // 8 signature bytes plus 4 for the length and 4 for the type. The IHDR width and
            // height then come as big-endian ints.
            data.skipBytes(16); // the PNG signature and the IHDR chunk's length and type
            stripWidth = data.readInt();
            stripHeight = data.readInt();
        }
        assertTrue(frames > 1);

        Sprite walk = SpriteLoader.loadSprite("HugoWalk.kspr");
        assertEquals(frames, walk.frameCount);
        assertEquals(frames, walk.frames.length);
        // Integer division: a 120-pixel strip of 4 frames gives frames 30 pixels wide.
        assertEquals(stripWidth / frames, walk.width);
        for (int i = 0; i < frames; i++) {
            assertEquals(stripWidth / frames, walk.frames[i].getWidth());
            assertEquals(stripHeight, walk.frames[i].getHeight());
        }
        // The second load returns the same object.
        assertSame(walk, SpriteLoader.loadSprite("HugoWalk.kspr"));
        assertNull(SpriteLoader.loadSprite("Missing.kspr"));
    }

    // a group is loaded when all the sprites of its line in groups.txt are there; a group without a line is not
    @Test
    public void groupIsLoadedOnlyWithAllItsSprites() {
        assertTrue(SpriteLoader.loadGroupSprites(3));
        assertEquals(256, SpriteLoader.subProgress);
        // Group 99 has no line.
        assertFalse(SpriteLoader.loadGroupSprites(99));
    }
}
