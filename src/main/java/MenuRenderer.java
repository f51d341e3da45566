import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuRenderer
{

    /**
     * Draws each entry centred one under another, 14 px apart; selected is 1-based, so 0 marks no
     * row. The arrow images sit on the row's y, while the text is drawn 4 px higher.
     */
    public static final void drawSelectedItemWithArrows(Graphics g, String menu[], int centerX, int startY, byte selected, Image right, Image left)
    {
        int i = 0;
        do
        {
            if(i >= menu.length)
                break;
            if(i == selected - 1)
            {
                // Arrows are placed 10 px beyond each half of the item's width, measured with this
                // font.
                int len = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(menu[i]);
                g.setColor(242, 242, 49);
                g.drawImage(left, (centerX - len / 2) - 10, startY + i * 14, 17);
                g.drawImage(right, centerX + len / 2 + 10, startY + i * 14, 17);
                g.drawString(menu[i], centerX, (startY - 4) + i * 14, 17);
            } else
            {
                g.setColor(242, 242, 49);
                g.drawString(menu[i], centerX, (startY - 4) + i * 14, 17);
            }
            i++;
        } while(true);
    }

    /**
     * Selected is 1-based and drawn white. Unselected rows at index markCount or later get a "*"
     * 25 px to their left; the selected row never does.
     */
    public static final void drawOptionListWithMarkers(Graphics g, String menu[], int leftX, int startY, byte selected, int markCount, Image mark)
    {
        for(int i = 0; i < menu.length; i++)
            if(i == selected - 1)
            {
                g.setColor(255, 255, 255);
                g.drawString(menu[i], leftX, startY + i * 14, 17);
            } else
            {
                g.setColor(242, 242, 49);
                g.drawString(menu[i], leftX, startY + i * 14, 17);
                if(i >= markCount)
                    g.drawString("*", leftX - 25, 1 + (startY + i * 14), 17);
            }

    }

    // Returns 1 when all rows fit, 8 at the end of the text, 2 at the start, 0 otherwise.
    public static final byte drawScrolledText(Graphics g, Vector textOfEnd, String line, int leftX, int topY, int w, int h, byte rowSize, int x, int y, 
            int funcState, int displayNum)
    {
        int cnt = textOfEnd.size();
        byte status = 0;
        int endId = funcState + displayNum;
        int startId = funcState;
        // Fitting takes precedence over the end check, and the end check over the start check.
        // Example: 7 rows, displayNum 5, funcState 3 gives endId 8, clamped to 7, so rows 3 to 6
        // are drawn and 8 is returned.
        if(cnt <= displayNum)
        {
            status = 1;
            endId = textOfEnd.size();
            startId = 0;
        } else
        if(endId >= textOfEnd.size())
        {
            status = 8;
            endId = textOfEnd.size();
        } else
        if(startId <= 0)
        {
            status = 2;
            startId = 0;
            funcState = 0;
            endId = 0 + displayNum;
        }
        g.setColor(255, 255, 255);
        for(int i = startId; i < endId; i++)
        {
            // Each element is the end offset of its row in line; row 0 starts at offset 0.
            if(i == 0)
            {
                g.drawString(line.substring(0, ((Integer)textOfEnd.elementAt(i)).intValue()), x, y + (i - funcState) * rowSize, 17);
                continue;
            }
            g.drawString(line.substring(((Integer)textOfEnd.elementAt(i - 1)).intValue(), ((Integer)textOfEnd.elementAt(i)).intValue()), x, y + (i - funcState) * rowSize, 17);
        }

        return status;
    }
}
