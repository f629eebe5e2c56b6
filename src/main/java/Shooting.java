/*
 * Loads the two settings bytes from the "settings" record store on the first start and builds the
 * canvas then; later starts only show the same canvas again. saveSettings writes the bytes back as
 * the store's one record.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: it reads the settings, builds the one canvas and shows it.
 */
public final class Shooting extends MIDlet{

    /**
     * null until the first startApp, which uses it to load settings only once.
     */
    MainCanvas canvas;
    // index 0 sound, index 1 vibration: 1 on, 0 off
    byte[] settings = {1, 1};

    protected final void startApp(){
        if (canvas == null){
            try{
                RecordStore store = RecordStore.openRecordStore("settings", true);
                // Record 1 is the first id a record store gives, so a saved array replaces the
                // defaults.
                if (store.getNumRecords() > 0) settings = store.getRecord(1);
                store.closeRecordStore();
            }catch(Exception e){
                e.printStackTrace();
            }
            canvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp(){
    }

    protected final void destroyApp(boolean unconditional){
    }

    public final void saveSettings(){
        try{
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // The first save adds the record, which gets id 1; later saves overwrite it.
            if (store.getNumRecords() == 0){
                store.addRecord(settings, 0, settings.length);
            }else{
                store.setRecord(1, settings, 0, settings.length);
            }
            store.closeRecordStore();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
