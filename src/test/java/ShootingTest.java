/*
 * Starts the game, checks the menu is reached with settings {1, 1}, then saves changed settings
 * and restarts the MIDlet twice to check that each start reads the last saved values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShootingTest{

    @Test
    public void startReachesTheMenuAndSavedSettingsAreReadAtTheNextStart() throws Exception{
        Shooting midlet = Phone.start();
        assertEquals(1, midlet.canvas.state);
        assertArrayEquals(new byte[]{1, 1}, midlet.settings);

        midlet.settings[0] = 0;
        midlet.saveSettings();
        // A new start builds a new MIDlet, so these settings come from the store, not from the
        // earlier object.
        midlet = Phone.start();
        assertArrayEquals(new byte[]{0, 1}, midlet.settings);

        // a second save replaces the first
        midlet.settings[1] = 0;
        midlet.saveSettings();
        assertArrayEquals(new byte[]{0, 0}, Phone.start().settings);
    }
}
