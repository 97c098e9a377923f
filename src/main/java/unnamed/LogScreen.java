/*
 * Shows up to five stored transfer log entries as a scrollable list, with the newest entry at the
 * top and only the selected entry marked visible. The screen also has a three-item menu and an
 * optional popup overlay. addLog appends an entry, drops the oldest one past the limit and writes
 * the whole list to Storage, and init reads that list back through loadEntries. updateViewport and
 * handleInput both recompute each entry's row position from selectedIndex and scrollOffset. paint
 * then draws the entries, the scroll bar, the title, the footer and whichever overlay is active.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LogScreen extends TitleBarScreen implements ResultCallback
{

    private SelectionMenu menu;
    /**
     * addLog keeps the list at no more than this many entries.
     */
    private int maxEntries;
    /**
     * Held oldest first, with index 0 the oldest, and drawn in reverse order. It stays null until
     * init finds a stored record or addLog creates it.
     */
    private Vector entries;
    /**
     * This is not a log row's height, which is TransferStatus.rowHeight, but the scroll-bar thumb
     * length: scrollTrackHeight divided by the entry count. It stays 0 until updateViewport sees
     * at least one entry.
     */
    private int rowHeight;
    /**
     * While ScrollList.isActive reports true, this popup is drawn and receives keys ahead of the
     * menu.
     */
    private ScrollList popup;
    /**
     * Top y of the scroll-bar thumb, computed as titleBarHeight + 2 + selectedIndex * rowHeight.
     */
    private int listTop;
    /**
     * Counted from the top row, so it selects element entries.size() - 1 - selectedIndex.
     */
    private int selectedIndex;
    /**
     * Number of pixels the list is scrolled up; it is subtracted from every row's y.
     */
    private int scrollOffset;

    public LogScreen()
    {
        maxEntries = 5;
        entries = null;
        rowHeight = 0;
        popup = new ScrollList();
        listTop = titleBarHeight + 2;
        selectedIndex = 0;
        scrollOffset = 0;
        menu = new SelectionMenu(display, 2);
        menu.addItem(new ListItem("\u4F7F\u7528\u5E2E\u52A9", 1, this, 0));
        menu.addItem(new ListItem("\u95EE\u9898\u53CD\u9988", 2, this, 0));
        menu.addItem(new ListItem("\u5173\u4E8E\u4FE1\u606F", 3, this, 0));
        // Places the menu so it ends at the bottom bar. For example, a height of 320, a bar of 30
        // and a menu of 90 give a y of 202 after the + 2.
        int i = (display.getHeight() - bottomBarHeight) - menu.getHeight();
        menu.setPosition(0, (i + 2));
    }

    protected final void updateViewport(boolean flag)
    {
        super.updateViewport(flag);
        if(entries != null)
        {
            int i = 0;
            // Every viewport change resets the selection and the scroll to the top; with
            // selectedIndex 0, listTop becomes titleBarHeight + 2 whatever rowHeight holds.
            selectedIndex = 0;
            scrollOffset = i;
            listTop = titleBarHeight + 2 + selectedIndex * rowHeight;
            for(i = entries.size() - 1; i >= 0; i--)
            {
                // Element i is drawn at row size - 1 - i. With 3 entries, a title height of 30 and
                // a row height of 40, element 2 (the newest) lands at y 30 and element 0 at y 110.
                int rowY = titleBarHeight + (entries.size() - 1 - i) * TransferStatus.rowHeight - scrollOffset;
                ((TransferStatus)entries.elementAt(i)).setBounds(0, rowY, display.getWidth());
                ((TransferStatus)entries.elementAt(i)).setVisible(false);
                ((TransferStatus)entries.elementAt(i)).refreshLines();
            }
            
            // The thumb length uses integer division, so a track of 200 with 3 entries gives 66.
            // The newest entry is shown because the selection is back at the top.
            if(entries.size() > 0)
            {
                rowHeight = scrollTrackHeight / entries.size();
                ((TransferStatus)entries.elementAt(entries.size() - 1)).setVisible(true);
            }
        }
    }

    public final void init()
    {
        entries = loadEntries();
    }

    public final void onHide()
    {
    }

    public final void onDestroy()
    {
    }

    public final void onMessage(int i, Vector vector)
    {
    }

    public final void onCode(int i)
    {
    }

    protected final void paint(Graphics graphics)
    {
        graphics.setColor(0xf0f0f0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if(entries != null)
        {
            // Entries are drawn from the highest index down, matching the newest-first row layout.
            for(int i = entries.size() - 1; i >= 0; i--)
                ((TransferStatus)entries.elementAt(i)).paint(graphics);

            // The scroll bar appears only when the rows together are taller than the body area.
            if(entries.size() * TransferStatus.rowHeight > bodyHeight)
                drawScrollBar(listTop, rowHeight, graphics);
        }
        // A placeholder text is drawn when there is no entry list or the list is empty.
        if(entries == null || entries.size() == 0)
        {
            graphics.setColor(0x5d5d5d);
            graphics.drawString("\u6682\u65F6\u6CA1\u6709\u4EFB\u4F55\u65E5\u5FD7", scrollTrackWidth, titleBarHeight + 2, 0);
        }
        drawTitle(graphics);
        drawFooter("\u83DC\u5355", "\u8FD4\u56DE", graphics);
        
        // The popup wins over the menu, and each overlay redraws the footer with its own labels.
        if(ScrollList.isActive())
        {
            popup.paint(screenHeight - bottomBarHeight, graphics);
            drawFooter(popup.getOkLabel(), popup.getCancelLabel(), graphics);
        } else
        if(menu.isOpen())
        {
            menu.paint(graphics);
            drawFooter("\u9009\u62E9", "\u53D6\u6D88", graphics);
        }
    }

    public final boolean handleInput(UiEvent eve)
    {
        int type = eve.getType();
        
        int keyCode = eve.wParam;
        int action = display.getGameAction(keyCode);
        // Only event type 258 is handled; any other event falls through to return false.
        switch(type)
        {
        case 258:
			// Keys go to the popup first, then to the open menu, and only after that to the
			// screen's own handling.
			if(ScrollList.isActive())
			{
				popup.handleKey(keyCode);
				break;
			}
			if(menu.isOpen())
			{
				menu.handleKey(keyCode);
				break;
			}
			// The confirm key opens the menu, and the cancel key returns to the main menu.
			if(display.isConfirmKey(keyCode))
				menu.setOpen(true);
			else if(display.isCancelKey(keyCode))
				display.showScreen(AppController.getInstance().getMainMenu(), true);
			else
			if(action == Canvas.UP)
			{
				if(selectedIndex > 0)
					selectedIndex--;
				int overflow;
				// Scrolls up just enough to show the selected row's top. For example, with rows of
				// 40, scrollOffset 100 and selectedIndex 2, the overflow is 20, so scrollOffset
				// becomes 80.
				if((overflow = scrollOffset - selectedIndex * TransferStatus.rowHeight) > 0)
					scrollOffset -= overflow;
			} else
			if(action == Canvas.DOWN)
			{
				// With no list, DOWN skips the repositioning below.
				if(entries == null)
					break;
				if(selectedIndex < entries.size() - 1)
					selectedIndex++;
				int overflow;
				// Scrolls down just enough to show the selected row's bottom. For example, with
				// rows of 40, a bodyHeight of 150, scrollOffset 0 and selectedIndex 3, the
				// overflow is 10, so scrollOffset becomes 10.
				if((overflow = (selectedIndex + 1) * TransferStatus.rowHeight - scrollOffset - bodyHeight) > 0)
					scrollOffset += overflow;
			}
			// Any key that reaches this point, including confirm and cancel, recomputes which
			// entry is visible and where each row sits.
			if(entries != null && entries.size() > 0)
			{
				for(int i = entries.size() - 1; i >= 0; i--)
					((TransferStatus)entries.elementAt(i)).setVisible(false);

				((TransferStatus)entries.elementAt(entries.size() - 1 - selectedIndex)).setVisible(true);
				listTop = titleBarHeight + 2 + selectedIndex * rowHeight;
				for(int i = 0; i < entries.size(); i++)
				{
					int rowY = titleBarHeight + (entries.size() - 1 - i) * TransferStatus.rowHeight - scrollOffset;
					((TransferStatus)entries.elementAt(i)).setBounds(0, rowY, display.getWidth());
				}

			}
			break;
		}
		// The event is never reported as consumed.
		return false;
    }

    public final void addLog(TransferStatus entry){
        if(entries == null)
            entries = new Vector();
        // Once five entries exist, the oldest (index 0) is removed before the append, so the size
        // stays at 5.
        if(entries.size() > maxEntries - 1)
            entries.removeElementAt(0);
        entries.addElement(entry);
        // The whole list is rewritten on every add.
        saveEntries(entries);
    }

    private static void saveEntries(Vector v){
        // Nothing is written for an empty list, so the stored record keeps its earlier contents.
        if(v == null || v.size() == 0)
            return;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            // Record layout: an int count followed by each entry's own state, in list order.
            dataoutputstream.writeInt(v.size());
            for(int i = 0; i < v.size(); i++)
                ((TransferStatus)v.elementAt(i)).writeState(dataoutputstream);

            dataoutputstream.flush();
        }
        catch(IOException ioexception)
        {
            // After an IOException the bytes written so far are still stored.
            ioexception.printStackTrace();
        }
        byte record[] = bytearrayoutputstream.toByteArray();
        
        // 327680 is the same record id as the 0x50000 that loadEntries reads.
        Storage.writeBytes(327680, record, true);
    }

    private static Vector loadEntries(){
        byte record[] = Storage.readBytes(0x50000);
        // Returns null when nothing is stored, which leaves entries null after init.
        if(record == null)
            return null;
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        Vector v = new Vector();
        try
        {
            int i = datainputstream.readInt();
            for(int j = 0; j < i; j++)
            {
                TransferStatus c = new TransferStatus();
                c.readState(datainputstream);
                v.addElement(c);
            }

        }
        catch(IOException ioexception)
        {
            // After an IOException the entries read so far are still returned.
            ioexception.printStackTrace();
        }
        return v;
    }

    public final void onResult(int i){
        {
            // The result values 1 to 3 match the ids given to the three menu items in the
            // constructor.
            switch(i){
            case 1:
                TextPageView.screenMode = 0;
                display.showScreen(AppController.getInstance().getTextPage(), true);
                break;
            case 2:
                try{
                    // Asks the platform to open the feedback URL; a ConnectionNotFoundException is
                    // only printed.
                    display.midlet.platformRequest(MainMenuScreen.getFeedbackUrl());
                }catch(ConnectionNotFoundException connectionnotfoundexception){
                    connectionnotfoundexception.printStackTrace();
                }
                break;
            case 3:
                TextPageView.screenMode = TextPageView.MODE_ABOUT;
                display.showScreen(AppController.getInstance().getTextPage(), true);
                break;
            }
            return;
        }
        
    }
}
