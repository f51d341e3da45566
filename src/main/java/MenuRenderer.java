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
        for(int i = 0; i < menu.length; i++)
        {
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
        }
    }

    /**
     * Selected is 1-based and drawn white. Unselected rows at index firstMarked or later get a "*"
     * 25 px left of centerX; the selected row never does.
     */
    public static final void drawOptionListWithMarkers(Graphics g, String menu[], int centerX, int startY, byte selected, int firstMarked, Image mark)
    {
        for(int i = 0; i < menu.length; i++)
            if(i == selected - 1)
            {
                g.setColor(255, 255, 255);
                g.drawString(menu[i], centerX, startY + i * 14, 17);
            } else
            {
                g.setColor(242, 242, 49);
                g.drawString(menu[i], centerX, startY + i * 14, 17);
                if(i >= firstMarked)
                    g.drawString("*", centerX - 25, 1 + (startY + i * 14), 17);
            }

    }

    // Returns 1 when all rows fit, 8 at the end of the text, 2 at the start, 0 otherwise.
    public static final byte drawScrolledText(Graphics g, Vector rowEnds, String text, int width, int height, int listTop, int listHeight, byte rowSize, int x, int y, 
            int firstRow, int visibleRows)
    {
        int rowCount = rowEnds.size();
        byte status = 0;
        int endRow = firstRow + visibleRows;
        int startRow = firstRow;
        // Fitting takes precedence over the end check, and the end check over the start check.
        // Example: 7 rows, visibleRows 5, firstRow 3 gives endRow 8, clamped to 7, so rows 3 to 6
        // are drawn and 8 is returned.
        if(rowCount <= visibleRows)
        {
            status = 1;
            endRow = rowCount;
            startRow = 0;
        } else
        if(endRow >= rowCount)
        {
            status = 8;
            endRow = rowCount;
        } else
        if(startRow <= 0)
        {
            status = 2;
            startRow = 0;
            firstRow = 0;
            endRow = visibleRows;
        }
        g.setColor(255, 255, 255);
        for(int i = startRow; i < endRow; i++)
        {
            // Each element is the end offset of its row in text; row 0 starts at offset 0.
            if(i == 0)
            {
                g.drawString(text.substring(0, ((Integer)rowEnds.elementAt(i)).intValue()), x, y + (i - firstRow) * rowSize, 17);
                continue;
            }
            g.drawString(text.substring(((Integer)rowEnds.elementAt(i - 1)).intValue(), ((Integer)rowEnds.elementAt(i)).intValue()), x, y + (i - firstRow) * rowSize, 17);
        }

        return status;
    }
}
