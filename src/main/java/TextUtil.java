import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapped text in one font.
 */
public final class TextUtil{

    static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static int lineHeight = font.getHeight();

    /**
     * Breaks text into lines no wider than width, at spaces and at '\n'. A word wider than width
     * stands alone on its line.
     */
    static Vector wrap(String text, int width){
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()){
            int end = text.indexOf('\n', start);
            if (end < 0) end = text.length();
            String line = "";
            for (int i = start; i < end; ){
                int space = text.indexOf(' ', i);
                if (space < 0 || space > end) space = end;
                String word = text.substring(i, space);
                String longer = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && font.stringWidth(longer) > width){
                    lines.addElement(line);
                    line = word;
                }else{
                    line = longer;
                }
                i = space + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }

    /**
     * Draws the wrapped lines from y down, each spacing pixels below a full line height.
     */
    static void drawText(String text, Graphics g, int x, int y, int width, int spacing){
        Vector lines = wrap(text, width);
        for (int i = 0; i < lines.size(); i++){
            g.drawString((String) lines.elementAt(i), x, y + i * (lineHeight + spacing), 20);
        }
    }
}
