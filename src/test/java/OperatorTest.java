import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class OperatorTest {
    // With Operator-Mode and Operator-Message among the MIDlet's properties, the operator's screen follows the splash,
    // shows the message (its \\u escapes read) until a key, and the game goes on to the main menu
    @Test
    public void operatorScreenFollowsTheSplash() throws Exception {
        File jad = File.createTempFile("operator", ".jad");
        jad.deleteOnExit();
        // The file holds backslash-u escapes as plain text, so the message compared below shows
        // that the game decodes them.
        Files.write(jad.toPath(), "Operator-Mode: 1\nOperator-Message: Gr\\u00fc\\u00dfe from your operator\n".getBytes(StandardCharsets.UTF_8));
        HugoGameCanvas canvas = Phone.launch("--propertiesjad", jad.getPath());

        Phone.press(canvas, Phone.SELECT);
        Phone.waitFor("the operator's screen", () -> canvas.state == 6);
        assertEquals("Gr\u00fc\u00dfe from your operator", Phone.get(canvas, "operatorMessage"));
        Phone.press(canvas, Phone.SELECT);
        // The operator's screen returns to the splash, so one more select is needed to reach the
        // menu.
        Phone.waitFor("the splash again", () -> canvas.state == 4);
        Phone.press(canvas, Phone.SELECT);
        Phone.waitFor("the main menu", () -> canvas.state == 1 && Phone.menu(canvas).currentState == 1);
    }
}
