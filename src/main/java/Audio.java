/*
 * Plays one MIDI resource through a single MMAPI player that is created and realized on the first
 * play and then kept for later calls. Each play rewinds and restarts it, and media or I/O failures
 * are swallowed.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Hugo's voice: one MMAPI player over the sound in the jar
public final class Audio {
    public static boolean enabled = false;
    private static Player player = null;

    public static void play() {
        try {
            if (player == null) {
                Player created = Manager.createPlayer(Audio.class.getResourceAsStream("/hugo.mid"), "audio/midi");
                created.realize();
                // Stored only after realize succeeds, so a failed creation leaves player null and
                // the next play tries again.
                player = created;
            }
            player.stop();
            player.setMediaTime(0);
            player.start();
        } catch (MediaException ex) {
        } catch (IOException ex) {
        }
    }

    public static void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (MediaException ex) {
        }
    }
}
