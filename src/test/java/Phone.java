import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless phone, the large touch device, as the README
 * starts it in the phone window; each start after the first starts the MIDlet anew.
 */
final class Phone{

    static Shooting start() throws Exception{
        if (MIDletBridge.getMicroEmulator() == null){
            Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "Shooting"});
        }else{
            MIDlet old = MIDletBridge.getCurrentMIDlet();
            if (old instanceof Shooting) stopLoop(((Shooting) old).canvas);
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        Shooting midlet = (Shooting) MIDletBridge.getCurrentMIDlet();
        long end = System.currentTimeMillis() + 10000;
        while (midlet.canvas.state != 1){
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
        return midlet;
    }

    /**
     * Ends the canvas's frame loop the way MainCanvas allows, by replacing its thread field, so
     * that a test steps the game itself.
     */
    static void stopLoop(MainCanvas canvas) throws Exception{
        Field thread = MainCanvas.class.getDeclaredField("thread");
        thread.setAccessible(true);
        thread.set(canvas, null);
        Thread.sleep(100);
    }
}
