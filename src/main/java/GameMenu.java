/*
 * Builds and runs the game's menu system: menus and items kept in parallel static arrays, a
 * per-frame update that reads keys, animates panel transitions and fires item actions, and
 * painting of the panel, a three-row list, scrolling text pages and a stats board. buildMenus
 * fills the tables, with addItem appending to whichever menu currentMenu names, and actions 7 and
 * 12 rebuild them. refreshItems then rewrites item texts, targets, actions and hidden flags each
 * frame from engine state. update runs updateTransition, handles the key bits, retries
 * pendingAction until performAction reports it done, and stores lastMenu and lastSelectedItem,
 * which paint and drawStats read to decide what to draw. initLayout must run before painting,
 * since every panel size is derived from the Screen dimensions it reads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static and the class is used without instances; a menu is referred to by the index
 * addMenu returned for it.
 */
public final class GameMenu {
    /**
     * Read by drawStats to pick the share message text; actions 20 and 23 clear it.
     */
    private static boolean shareMessageVisible = false;
    /**
     * Per menu: 0 is a three-row list on the small panel, 1 a list on the large panel with a stats
     * board, 2 a scrollable text page, 3 a list on the stats panel with the stats board. Switching
     * between menus of different types runs the close-and-open animation.
     */
    public static final byte[] menuType = new byte[27];
    /**
     * Position in entryItem of the menu's first entry; together with menuItemCount it bounds the
     * contiguous run of entries the menu owns.
     */
    public static final byte[] menuFirstEntry = new byte[27];
    public static final byte[] menuItemCount = new byte[27];
    /**
     * Per item, indexed in the order addItem created them: the text id handed to Engine.drawText
     * when the row is painted.
     */
    public static final short[] itemText = new short[100];
    /**
     * Nonzero marks an item that nextItem and previousItem skip over, so it is never selected or
     * drawn in the list.
     */
    public static final byte[] itemHidden = new byte[100];
    /**
     * Menu opened when the item is selected, or -1 for none; stored as a byte, so menu indices
     * must stay below 128.
     */
    public static final byte[] itemTarget = new byte[100];
    /**
     * Action code passed to performAction when the item is selected, or -1 for none.
     */
    public static final byte[] itemAction = new byte[100];
    /**
     * Maps an entry position to an item index, so the index-th item of a menu is
     * entryItem[menuFirstEntry[menu] + index]; every getter and setter below goes through this
     * path.
     */
    public static final byte[] entryItem = new byte[100];
    // 0 = idle, 1 = opening, 2 = closing, 3 = closed
    public static int transitionState = 1;
    /**
     * Frames spent in the current transition state; update increments it and updateTransition ends
     * a phase once it passes 4.
     */
    private static int transitionTick = 0;
    /**
     * Next free menu index; menuType, menuFirstEntry and menuItemCount hold 27 slots.
     */
    private static int menuCount = 0;
    private static int itemCount = 0;
    private static int entryCount = 0;
    /**
     * When false, navigation stops at the first or last item and returns the index unchanged
     * instead of wrapping.
     */
    public static boolean wrapAround = true;
    /**
     * When false, paint draws both scroll arrows regardless of position or item count.
     */
    public static boolean arrowsOnlyWhenScrollable = true;
    /**
     * The layout values below are set by initLayout from the screen size; list rows are lineHeight
     * pixels apart.
     */
    public static int lineHeight;
    public static int lineTextOffset;
    public static int margin;
    public static int smallPanelWidth;
    public static int smallPanelHeight;
    public static int smallPanelY;
    public static int largePanelY;
    public static int largePanelWidth;
    public static int largePanelHeight;
    public static int statsPanelY;
    public static int statsPanelWidth;
    public static int statsPanelHeight;
    public static int textAreaHeight;
    public static int textAreaLines;
    public static int separatorOffset;
    public static int separatorWidth;
    /**
     * Band count passed to Engine.fillGradient for the panel background.
     */
    public static int gradientSteps = 8;
    /**
     * Horizontal shift per 16-pixel border row; halved in drawPanel, so borders sway by 0 to 2
     * pixels as Game.frameCounter advances.
     */
    private static final byte[] WAVE_OFFSETS = {0, 1, 1, 2, 3, 4, 4, 5, 5, 4, 4, 3, 2, 1, 1, 0};
    /**
     * Colours of the six stripes in the selection band; drawHighlight rotates which stripe gets
     * which colour every two frames.
     */
    public static final int[] HIGHLIGHT_COLORS = {0xFFE2C3, 0xF9D1A7, 0xEEC394, 0xDDA972, 0xEEC394, 0xF9D1A7};
    /**
     * Size and placement of the stats board drawn by drawStats, which translates the graphics
     * origin to statsX.
     */
    public static int statsWidth;
    public static int statsHeight;
    public static int statsX;
    public static int statsRowHeight;
    public static int statsIconX;
    public static int statsValueX;
    /**
     * Y of each of the four stats rows relative to the board origin, filled by initLayout.
     */
    public static int[] statsRowY = new int[4];
    /**
     * Content code per stats row, reset to -1 (empty) at each drawStats call; the switch in
     * drawStats lists what each code draws.
     */
    public static int[] statsRowKind = new int[4];
    /**
     * Source rectangles of the four medals in Resource.images[34]; drawStats rewrites slots 2 and
     * 3 for the alternate medal set and the change persists into later draws.
     */
    public static int[] medalSourceX = {103, 141, 83, 47};
    public static int[] medalSourceY = {0, 0, 0, 0};
    public static int[] medalWidth = {18, 17, 20, 18};
    public static int[] medalHeight = {23, 23, 23, 23};
    /**
     * Whether each medal slot is drawn, recomputed by every drawStats call.
     */
    public static boolean[] medalShown = new boolean[4];
    /**
     * Current panel centre and size as animated by updateTransition, which rewrites all four on
     * every call, so these starting values matter only before the first update.
     */
    public static int panelX = Screen.centerX;
    public static int panelY = smallPanelY;
    public static int panelWidth = smallPanelWidth;
    public static int panelHeight = smallPanelHeight;
    /**
     * Text id of the page shown on type 2 menus; passed back to TextBox.setText after each scroll.
     */
    public static int textId = 0;
    /**
     * Menu being shown; during buildMenus it also names the menu that addItem appends to.
     */
    public static int currentMenu = 0;
    /**
     * Index of the highlighted item within the current menu, counting hidden items.
     */
    public static int selectedItem = 0;
    /**
     * Menu to switch to; -1, or the same value as currentMenu, means no switch.
     */
    public static int targetMenu = currentMenu;
    /**
     * Action waiting to complete, or -1; update keeps calling performAction with it every frame
     * until it returns true.
     */
    public static int pendingAction = -1;
    /**
     * Copies of selectedItem and currentMenu taken at the end of update, read by paint and
     * drawStats.
     */
    public static int lastSelectedItem = selectedItem;
    public static int lastMenu = currentMenu;
    /**
     * Set when an item leading to the online menu is selected; getParentMenu and action 20 clear
     * it, and drawStats shows the online message only while it is set.
     */
    public static boolean onlineMessageVisible = false;
    /**
     * Menu indices stay -1 until buildMenus assigns them in a fixed creation order.
     */
    public static int languageMenu = -1;
    public static int soundMenu = -1;
    public static int mainMenu = -1;
    public static int quitMenu = -1;
    public static int pauseMenu = -1;
    public static int careerMenu = -1;
    public static int levelMenu = -1;
    public static int careerResetMenu = -1;
    public static int arcadeMenu = -1;
    public static int arcadeNewMenu = -1;
    public static int arcadeResetMenu = -1;
    public static int timeTrialMenu = -1;
    public static int challengeMenu = -1;
    public static int helpMenu = -1;
    public static int aboutMenu = -1;
    public static int recordsMenu = -1;
    public static int leaveGameMenu = -1;
    public static int recordDetailMenu = -1;
    public static int recordDetailMenu2 = -1;
    public static int recordDetailMenu3 = -1;
    public static int recordDetailMenu4 = -1;
    public static int recordDetailMenu5 = -1;
    public static int recordDetailMenu6 = -1;
    public static int shareMenu = -1;
    public static int extraMenu = -1;
    public static int onlineMenu = -1;

    /**
     * Derives every panel size from Screen. For example, on a 240 by 320 screen margin is 10, the
     * small panel is 180 by 80 centred at y 257, the large panel is 274 high, the text area holds
     * 22 lines, and the stats rows sit at y 36, 65, 94 and 123.
     */
    public static final void initLayout() {
        lineHeight = 10;
        lineTextOffset = 4;
        margin = Screen.height / 32;
        smallPanelWidth = Screen.width - Screen.width / 4;
        smallPanelHeight = Screen.height / 4;
        // Places the small panel so that its lower frame strip, 13 pixels high in drawPanel, ends
        // margin pixels above the screen bottom: 320 - 10 - 13 - 40 = 257.
        smallPanelY = Screen.height - margin - 13 - smallPanelHeight / 2;
        largePanelY = Screen.centerY;
        largePanelWidth = smallPanelWidth;
        // Subtracts 26 for the 13-pixel frame strips drawPanel adds above and below the panel.
        largePanelHeight = Screen.height - margin * 2 - 26;
        // Leaves five line heights for headers and separators; textAreaLines then counts 10-pixel
        // lines in what remains.
        textAreaHeight = largePanelHeight - 5 * lineHeight;
        textAreaLines = textAreaHeight / 10;
        statsPanelY = Screen.height / 2 + Screen.height / 4 - margin * 2;
        statsPanelWidth = smallPanelWidth;
        statsPanelHeight = Screen.height / 2 - margin * 2;
        statsRowHeight = Screen.height / 11;
        // Twice lineHeight, so the separators sit 20 pixels above and below the small panel
        // centre, just outside the three 10-pixel list rows.
        separatorOffset = lineHeight * 4 / 2;
        separatorWidth = 260;
        statsWidth = 110;
        statsHeight = 129;
        // Centres the fixed 110-pixel stats board horizontally.
        statsX = (Screen.width - statsWidth) / 2;
        statsIconX = statsWidth / 2 - 10;
        statsValueX = statsWidth - 20;
        // Row n sits at a quarter row below (n + 1) row heights, leaving the first row height free
        // for the title.
        statsRowY[0] = statsRowHeight / 4 + statsRowHeight;
        statsRowY[1] = statsRowHeight / 4 + statsRowHeight * 2;
        statsRowY[2] = statsRowHeight / 4 + statsRowHeight * 3;
        statsRowY[3] = statsRowHeight / 4 + statsRowHeight * 4;
        currentMenu = 0;
    }

    /**
     * Only the counters are reset; the array contents are overwritten as addMenu and addItem run
     * again.
     */
    private static final void resetMenus() {
        menuCount = 0;
        entryCount = 0;
    }

    private static final void resetItems() {
        itemCount = 0;
    }

    /**
     * A new menu starts with no entries at entry position 0; insertEntry pushes its start forward
     * as entries are added to other menus. Returns the new menu's index.
     */
    private static final int addMenu(int type) {
        menuType[menuCount] = (byte) type;
        menuFirstEntry[menuCount] = 0;
        menuItemCount[menuCount] = 0;
        return menuCount++;
    }

    /**
     * Adds a visible item.
     */
    private static final void addItem(int text, int target, int action) {
        addItem(text, 0, target, action);
    }

    /**
     * Appends an item record and links it as the last entry of currentMenu, so currentMenu must be
     * set before a group of addItem calls.
     */
    private static final void addItem(int text, int hidden, int target, int action) {
        itemText[itemCount] = (short) text;
        itemHidden[itemCount] = (byte) hidden;
        itemTarget[itemCount] = (byte) target;
        itemAction[itemCount] = (byte) action;
        insertEntry(itemCount, currentMenu);
        itemCount++;
    }

    /**
     * Places an item at the end of the menu's run, position first + count, and returns that
     * position.
     */
    private static final int insertEntry(int item, int menu) {
        int position = menuFirstEntry[menu] + menuItemCount[menu];
        for (int entry = entryCount; entry > position; entry--) {
            entryItem[entry] = entryItem[entry - 1];
        }
        // Every other menu starting at or after the insertion point moves up one position. Because
        // new menus all start at 0, menus not yet filled are bumped along with each insertion, so
        // when items are added one menu at a time, as buildMenus does, each menu's run begins
        // right after the previous one's.
        for (int other = 0; other < menuCount; other++) {
            if (menuFirstEntry[other] >= position && other != menu) {
                menuFirstEntry[other]++;
            }
        }
        // Stored as a byte, so item indices must stay below 128.
        entryItem[position] = (byte) item;
        menuItemCount[menu]++;
        return position;
    }

    /**
     * Steps forward past hidden items. With 3 items and item 1 hidden, from 0 it returns 2; from
     * 2, with wrapAround, it reaches 3, wraps to 0 and returns 0.
     */
    private static final int nextItem(int menu, int index) {
        int next = index;
        do {
            next++;
            if (next >= menuItemCount[menu]) {
                if (!wrapAround) {
                    return index;
                }
                // Subtracting the count wraps to the start, e.g. 3 becomes 0 in a 3-item menu.
                next -= menuItemCount[menu];
            }
        } while (getItemHidden(menu, next) != 0);
        return next;
    }

    /**
     * Mirror of nextItem: steps backward past hidden items, wrapping to the end when wrapAround is
     * set, otherwise returning the starting index.
     */
    private static final int previousItem(int menu, int index) {
        int previous = index;
        do {
            if (--previous < 0) {
                if (!wrapAround) {
                    return index;
                }
                previous += menuItemCount[menu];
            }
        } while (getItemHidden(menu, previous) != 0);
        return previous;
    }

    /**
     * index is the position within the menu, hidden items included; the next seven accessors
     * resolve it the same way.
     */
    private static final int getItemText(int menu, int index) {
        return itemText[entryItem[menuFirstEntry[menu] + index]];
    }

    private static final int getItemTarget(int menu, int index) {
        return itemTarget[entryItem[menuFirstEntry[menu] + index]];
    }

    private static final int getItemAction(int menu, int index) {
        return itemAction[entryItem[menuFirstEntry[menu] + index]];
    }

    private static final int getItemHidden(int menu, int index) {
        return itemHidden[entryItem[menuFirstEntry[menu] + index]];
    }

    /**
     * Setters change the shared item record, so the change shows wherever that item is listed.
     */
    private static final void setItemText(int menu, int index, int text) {
        itemText[entryItem[menuFirstEntry[menu] + index]] = (short) text;
    }

    private static final void setItemTarget(int menu, int index, int target) {
        itemTarget[entryItem[menuFirstEntry[menu] + index]] = (byte) target;
    }

    private static final void setItemAction(int menu, int index, int action) {
        itemAction[entryItem[menuFirstEntry[menu] + index]] = (byte) action;
    }

    private static final void setItemHidden(int menu, int index, int hidden) {
        itemHidden[entryItem[menuFirstEntry[menu] + index]] = (byte) hidden;
    }

    /**
     * Drives the panel animation and menu switching, and recomputes panel geometry from the
     * current menu type each call; paint draws whatever this leaves in panelX, panelY, panelWidth
     * and panelHeight.
     */
    public static final void updateTransition() {
        // A switch starts only from the idle state, so a target set during an animation waits
        // until it finishes.
        if (targetMenu != -1 && targetMenu != currentMenu && transitionState == 0) {
            // Different types use different panel sizes, so the panel first closes (state 2); the
            // switch itself happens when closing reaches state 3.
            if (menuType[currentMenu] != menuType[targetMenu]) {
                transitionState = 2;
                transitionTick = 0;
            } else {
                // Same type: switch at once without animation.
                currentMenu = targetMenu;
                // previousItem followed by nextItem lands on the first visible item at or after
                // the start index (with wrapAround), e.g. career level 3 starts the level menu on
                // index 2, or the next visible item after it.
                if (targetMenu == levelMenu && Engine.careerStarted) {
                    selectedItem = nextItem(currentMenu, previousItem(currentMenu, Engine.careerLevel - 1));
                } else if (targetMenu == arcadeNewMenu && Engine.arcadeStarted) {
                    selectedItem = nextItem(currentMenu, previousItem(currentMenu, Engine.arcadeLevel - 1));
                } else {
                    selectedItem = nextItem(currentMenu, previousItem(currentMenu, 0));
                }
            }
        }
        // Closed, either after closing or because openMenu set it: switch to the target now and
        // start opening it.
        if (transitionState == 3) {
            transitionState = 1;
            transitionTick = 0;
            currentMenu = targetMenu;
            selectedItem = nextItem(currentMenu, previousItem(currentMenu, 0));
        }
        // Base geometry of the current menu type, before the animation scales it.
        boolean large = menuType[currentMenu] == 1 || menuType[currentMenu] == 2;
        if (menuType[currentMenu] != 3) {
            panelX = Screen.centerX;
            panelY = large ? largePanelY : smallPanelY;
            panelWidth = large ? largePanelWidth : smallPanelWidth;
            panelHeight = large ? largePanelHeight : smallPanelHeight;
        } else {
            panelX = Screen.centerX;
            panelY = statsPanelY;
            panelWidth = statsPanelWidth;
            panelHeight = statsPanelHeight;
        }
        // Closing takes a quarter of the height per tick and moves the centre toward smallPanelY;
        // with height 80, tick 2 leaves 80 - 20 * 2 = 40. Opening grows from 0 the same way.
        if (transitionState == 2) {
            panelHeight -= panelHeight / 4 * transitionTick;
            panelY += (smallPanelY - panelY) / 4 * transitionTick;
        } else if (transitionState == 1) {
            panelHeight = panelHeight / 4 * transitionTick;
            panelY = smallPanelY - (smallPanelY - panelY) / 4 * transitionTick;
        }
        // After tick 5 the phase ends; closing snaps to an empty panel at smallPanelY.
        if (transitionState == 2 && transitionTick > 4) {
            transitionState = 3;
            transitionTick = 0;
            panelHeight = 0;
            panelY = smallPanelY;
        } else if (transitionState == 1 && transitionTick > 4) {
            // Opening ends by restoring exact sizes, which the quarter steps can miss through
            // integer division (81 / 4 * 4 is 80).
            transitionState = 0;
            transitionTick = 0;
            if (menuType[currentMenu] != 3) {
                panelHeight = menuType[currentMenu] == 0 ? smallPanelHeight : largePanelHeight;
                panelY = menuType[currentMenu] == 0 ? smallPanelY : largePanelY;
            } else {
                panelX = Screen.centerX;
                panelY = statsPanelY;
                panelWidth = statsPanelWidth;
                panelHeight = statsPanelHeight;
            }
        }
        // Input is dropped while the panel animates.
        if (transitionState != 0) {
            Screen.keys = 0;
        }
    }

    /**
     * One menu frame: animate, handle one key, run or retry the pending action, refresh items,
     * then record the state paint will read.
     */
    public static final void update() {
        updateTransition();
        if ((Screen.keys & 8) != 0) {
            // previous entry, or scroll text up
            if (menuType[currentMenu] == 2) {
                TextBox.scrollUp();
                // Re-applies the current page text after the scroll position changes.
                TextBox.setText(textId, largePanelWidth);
            } else {
                selectedItem = previousItem(currentMenu, selectedItem);
            }
        } else if ((Screen.keys & 0x200) != 0) {
            // next entry, or scroll text down
            if (menuType[currentMenu] == 2) {
                TextBox.scrollDown();
                TextBox.setText(textId, largePanelWidth);
            } else {
                selectedItem = nextItem(currentMenu, selectedItem);
            }
        } else if ((Screen.keys & 0x40) == 0 && (Screen.keys & 0x2000) == 0) {
            // back
            if ((Screen.keys & 0x4000) != 0) {
                // Going back from the pause menu queues action 19, which resumes play once the
                // panel has closed.
                if (lastMenu == pauseMenu) {
                    pendingAction = 19;
                }
                // getParentMenu returns the menu itself for the pause, sound and (before a
                // language is set) language menus, and updateTransition ignores a target equal to
                // currentMenu, so back does nothing there.
                targetMenu = getParentMenu(currentMenu);
            }
        } else {
            // select
            if (menuType[currentMenu] != 2) {
                targetMenu = getItemTarget(currentMenu, selectedItem);
                pendingAction = getItemAction(currentMenu, selectedItem);
                // Entering the sound menu applies the platform's default sound setting right away
                // when one is present.
                applySoundChoice(targetMenu);
                if (targetMenu == onlineMenu) {
                    onlineMessageVisible = true;
                }
            }
            // On these pages select opens the related link and returns to the parent menu.
            if (currentMenu == onlineMenu) {
                performAction(27);
                targetMenu = getParentMenu(currentMenu);
            }
            if (currentMenu == extraMenu) {
                performAction(24);
                targetMenu = getParentMenu(currentMenu);
            }
            if (currentMenu == shareMenu) {
                performAction(23);
                targetMenu = getParentMenu(currentMenu);
            }
        }
        // Cleared before the action runs so a key is handled at most once.
        Screen.keys = 0;
        // Actions that must wait for the panel to close return false, so they stay pending and are
        // retried next frame.
        if (pendingAction != -1 && performAction(pendingAction)) {
            pendingAction = -1;
        }
        // Items are refreshed every frame so sound, unlock and progress changes show without
        // rebuilding the menus.
        refreshItems();
        transitionTick++;
        lastSelectedItem = selectedItem;
        lastMenu = currentMenu;
    }

    /**
     * Draws the panel, then, only once the animation is idle, either a text page or a three-row
     * window of the list with highlight, separators, scroll arrows and softkeys; type 1 and 3
     * menus also get the stats board.
     */
    public static final void paint(Graphics graphics) {
        // Top of the three list rows, centred on smallPanelY: with lineHeight 10, rows span
        // smallPanelY - 15 to smallPanelY + 15.
        int listTop = smallPanelY - lineHeight * 3 / 2;
        byte count = menuItemCount[currentMenu];
        // Row index where the window starts: one above the selection, two above when the last item
        // is selected. With 5 items and item 4 selected it is 2, so the highlight lands on row 2.
        int firstVisible = selectedItem == count - 1 ? selectedItem - 2 : selectedItem - 1;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        // The frame is drawn during transitions too, which is what makes the animation visible.
        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        if (transitionState != 0) {
            return;
        }
        if (menuType[currentMenu] == 1 || menuType[currentMenu] == 3) {
            drawStats(graphics);
        }
        if (menuType[currentMenu] == 2) {
            // Help, about, share, online and extra pages are centred (alignment 1); other pages
            // are left aligned from the panel's left edge.
            if (lastMenu != helpMenu && lastMenu != aboutMenu && lastMenu != shareMenu && lastMenu != onlineMenu && lastMenu != extraMenu) {
                drawTextArea(graphics, textId, Screen.centerX - largePanelWidth / 2, largePanelY - textAreaHeight / 2, largePanelWidth, textAreaLines, 0);
            } else {
                drawTextArea(graphics, textId, Screen.centerX, largePanelY - textAreaHeight / 2, largePanelWidth, textAreaLines, 1);
            }
            Game.drawSoftkeys(graphics, 2);
            // Pages that open a link get a second softkey set drawn as well.
            if (lastMenu == shareMenu || lastMenu == onlineMenu || lastMenu == extraMenu) {
                Game.drawSoftkeys(graphics, 1);
            }
            return;
        }
        drawHighlight(graphics, listTop, selectedItem - firstVisible);
        drawSeparator(graphics, Screen.centerX - separatorWidth / 2, Screen.centerX + separatorWidth / 2, smallPanelY - separatorOffset);
        drawSeparator(graphics, Screen.centerX - separatorWidth / 2, Screen.centerX + separatorWidth / 2, smallPanelY + separatorOffset);
        // Up arrow when items exist above the three-row window; down arrow below when items exist
        // beyond it. Both require more than three items unless arrowsOnlyWhenScrollable is false.
        if (selectedItem > 1 && count > 3 || !arrowsOnlyWhenScrollable) {
            Engine.drawImageRegion(graphics, Resource.images[3], Screen.centerX - 6, smallPanelY - separatorOffset - 3, 0, 72, 12, 5);
        }
        if (selectedItem < count - 2 && count > 3 || !arrowsOnlyWhenScrollable) {
            Engine.drawImageRegion(graphics, Resource.images[3], Screen.centerX - 6, smallPanelY + separatorOffset - 1, 12, 72, 12, 5);
        }
        // Starts one visible item before the selection, or two when the last item is selected, so
        // the selection is drawn in the middle row except at the ends.
        int entry = selectedItem == 0 ? selectedItem : previousItem(currentMenu, selectedItem);
        if (selectedItem == count - 1 && count >= 3) {
            entry = previousItem(currentMenu, entry);
        }
        // Menus with fewer than three items draw only that many rows.
        byte visible = count < 3 ? count : 3;
        for (int row = 0; row < visible; row++) {
            Engine.drawText(getItemText(currentMenu, entry), Screen.centerX, listTop + row * lineHeight + lineTextOffset, 1, 8, 1, graphics);
            entry = nextItem(currentMenu, entry);
        }
        // Softkey set 3 is drawn once a language has been set (currentLanguage not 127) and the
        // last menu was not the sound menu; otherwise set 1.
        if (Resource.currentLanguage != 127 && lastMenu != soundMenu) {
            Game.drawSoftkeys(graphics, 3);
            return;
        }
        Game.drawSoftkeys(graphics, 1);
    }

    /**
     * Draws a panel centred at (centerX, centerY): a gradient body, shaded lines along top and
     * bottom, swaying 16-pixel side tiles, and 13-pixel frame strips above and below, all taken
     * from Resource.images[3].
     */
    public static final void drawPanel(Graphics graphics, int centerX, int centerY, int width, int height) {
        // Resets the clip to the whole screen, since earlier drawing such as drawHighlight may
        // have narrowed it.
        graphics.setClip(0, 0, Screen.width, Screen.height);
        int left = centerX - width / 2;
        int top = centerY - height / 2;
        Engine.fillGradient(graphics, left, top, width + 4, height, 0xC6996C, 0xEDB982, gradientSteps, true);
        // Three lines from dark to light at both top and bottom give the body a bevelled edge.
        graphics.setColor(0x562509);
        graphics.drawLine(left, top, left + width, top);
        graphics.drawLine(left, top + height - 1, left + width, top + height - 1);
        graphics.setColor(0xA75811);
        graphics.drawLine(left, top + 1, left + width, top + 1);
        graphics.drawLine(left, top + height - 2, left + width, top + height - 2);
        graphics.setColor(0xC18143);
        graphics.drawLine(left, top + 2, left + width, top + 2);
        graphics.drawLine(left, top + height - 3, left + width, top + height - 3);
        int wave = 0;
        Image image = Resource.images[3];
        // animated side borders
        for (int row = 0; row <= height / 16 && height > 0; row++) {
            // Each row reads the wave table at a different phase, so the sway travels down the
            // border as frames advance.
            wave = WAVE_OFFSETS[(row + Game.frameCounter) % WAVE_OFFSETS.length] / 2;
            int sideX = left - 16 + wave;
            int sideY = top + row * 16;
            // The first row uses the top tile, later rows the middle tile.
            int leftSourceY = row == 0 ? 13 : 29;
            // The row that reaches the bottom is pinned flush with the panel bottom and uses the
            // bottom tile, so the last tile never overhangs.
            if (sideY + 16 >= top + height) {
                sideY = top + height - 16;
                leftSourceY = 45;
            }
            // A panel shorter than one tile pins it to the top instead.
            if (height < 16) {
                sideY = top;
            }
            Engine.drawImageRegion(graphics, image, sideX, sideY, 0, leftSourceY, 16, 16);
            // Right tiles sit width + 12 to the right, mirroring the left ones around the body.
            int rightX = sideX + (width + 16 - 4);
            int rightSourceY = row == 0 ? 13 : 29;
            if (sideY + 16 >= top + height) {
                sideY = top + height - 16;
                rightSourceY = 45;
            }
            if (height < 16) {
                sideY = top;
            }
            Engine.drawImageRegion(graphics, image, rightX, sideY, 16, rightSourceY, 16, 16);
        }
        // The frame strips are 32 pixels wider than the panel: an 11-pixel cap, repeated 8-pixel
        // segments, and another cap. For width 180 that is 212 pixels and 212 / 8 - 1 = 25
        // segments.
        int frameWidth = width + 32;
        int edgeX = left - (frameWidth - width) / 2;
        int edgeY = top - 13;
        Engine.drawImageRegion(graphics, image, edgeX, edgeY, 2, 0, 11, 13);
        Engine.drawImageRegion(graphics, image, edgeX, edgeY + height + 13, 2, 0, 11, 13);
        for (int segment = 0; segment < frameWidth / 8 - 1; segment++) {
            edgeX += 8;
            Engine.drawImageRegion(graphics, image, edgeX, edgeY, 13, 0, 8, 13);
            Engine.drawImageRegion(graphics, image, edgeX, edgeY + height + 13, 13, 0, 8, 13);
        }
        // The right cap is aligned to the strip's right end rather than to the last segment.
        int rightEdgeX = left + width - 11 + (frameWidth - width) / 2;
        Engine.drawImageRegion(graphics, image, rightEdgeX, edgeY, 21, 0, 11, 13);
        Engine.drawImageRegion(graphics, image, rightEdgeX, edgeY + height + 13, 21, 0, 11, 13);
    }

    /**
     * Frames a text page with separators above and below the lines block, 10 pixels per line, then
     * lets TextBox draw the current text with the given alignment.
     */
    public static final void drawTextArea(Graphics graphics, int text, int x, int y, int width, int lines, int align) {
        drawSeparator(graphics, Screen.centerX - separatorWidth / 2, Screen.centerX + separatorWidth / 2, y - 10 - 2);
        drawSeparator(graphics, Screen.centerX - separatorWidth / 2, Screen.centerX + separatorWidth / 2, y + 5 + 1 + lines * 10);
        TextBox.draw(graphics, x, y + 5, width, lines, 8, align);
    }

    /**
     * Fills a 260-pixel, 12-pixel-high band behind list row row, in six equal stripes whose
     * colours rotate, plus a marker sprite at each end.
     */
    public static final void drawHighlight(Graphics graphics, int top, int row) {
        int startX = Screen.centerX - 130;
        int x = startX;
        int y = top + row * lineHeight;
        graphics.setClip(x, y, 260, 12);
        for (int i = 0; i < HIGHLIGHT_COLORS.length; i++) {
            // The colour index advances every two frames; 260 / 6 is 43, so the stripes cover 258
            // of the 260 pixels.
            int color = (i + Game.frameCounter) / 2 % HIGHLIGHT_COLORS.length;
            graphics.setColor(HIGHLIGHT_COLORS[color]);
            graphics.fillRect(x, y, 260 / HIGHLIGHT_COLORS.length, 12);
            x += 260 / HIGHLIGHT_COLORS.length;
        }
        // Markers sit just outside both ends of the band.
        int markerX = startX - 8;
        int markerY = y + 3;
        Engine.drawImageRegion(graphics, Resource.images[3], markerX - 2, markerY, 0, 67, 16, 5);
        Engine.drawImageRegion(graphics, Resource.images[3], markerX + 260 + 2, markerY, 16, 67, 16, 5);
    }

    /**
     * Tiles an 11-pixel-wide, 3-pixel-high rule from left to right: left cap, middle pieces, and a
     * right cap pinned to right - 11. For left 0 and right 30, tiles go at 0 (cap), 11 (middle)
     * and 19 (right cap).
     */
    public static final void drawSeparator(Graphics graphics, int left, int right, int y) {
        int top = y - 1;
        for (int x = left; x < right; x += 11) {
            int sourceX = x == left ? 0 : 11;
            if (x >= right - 11) {
                x = right - 11;
                sourceX = 21;
            }
            Engine.drawImageRegion(graphics, Resource.images[3], x, top, sourceX, 64, 11, 3);
        }
    }

    /**
     * When menu is the sound menu and the platform supplied a default sound setting, applies it
     * through action 2 (on) or 3 (off).
     */
    public static final void applySoundChoice(int menu) {
        if (menu == soundMenu && GMIDlet.hasDefaultSoundProperty) {
            if (GMIDlet.defaultSoundEnabled) {
                performAction(2);
                return;
            }
            performAction(3);
        }
    }

    /**
     * Jumps straight to the closed state, so the next updateTransition opens the menu without a
     * closing animation.
     */
    public static final void openMenu(int menu) {
        applySoundChoice(menu);
        transitionState = 3;
        transitionTick = 0;
        targetMenu = menu;
    }

    /**
     * Starts closing if the panel is not already closing, and reports true only once it is fully
     * closed; actions use it as a gate so they finish after the animation.
     */
    public static final boolean closeMenu() {
        if (transitionState == 3) {
            return true;
        }
        if (transitionState != 2) {
            transitionState = 2;
            transitionTick = 0;
        }
        return false;
    }

    /**
     * Runs one menu action and returns false when it must wait for the panel to close, so update
     * retries it; any other outcome returns true.
     */
    public static final boolean performAction(int action) {
        // The first action taken with an online address set stamps the session start time and
        // creates a 32-character session token.
        if (Resource.onlineAddress != null && Game.sessionStart == 0) {
            Game.sessionStart = (int) System.currentTimeMillis();
            Game.sessionToken = GMIDlet.generateToken(32);
        }
        switch (action) {
            // selectedItem is the language index because language items are added first, one per
            // language, in order.
            case 1:
                Resource.selectLanguage(selectedItem);
                Resource.loadLanguage();
                TextRenderer.reload();
                Resource.languageName = null;
                Engine.saveRecords(Engine.packRecords(false));
                if (Resource.currentLanguage != 127) {
                    // Rewrites the target of one entry per language so selecting a language now
                    // leads to the main menu; when the chosen language equals selectedItem the
                    // index is simply i.
                    for (int i = 0; i < Resource.languages.length; i++) {
                        setItemTarget(languageMenu, selectedItem - Resource.currentLanguage + i, mainMenu);
                    }
                }
                break;
            case 2:
                Engine.soundEnabled = true;
                // Music is not started while Game.state is 5.
                if (Game.state != 5) {
                    Engine.playMusic();
                }
                break;
            case 3:
                GMIDlet.stopSound();
                Engine.musicState = 255;
                Engine.soundEnabled = false;
                // Requests garbage collection after sound is stopped.
                System.gc();
                break;
            // The close gate applies to each state-changing action below: nothing changes until
            // closeMenu reports the panel closed.
            case 4:
                if (!closeMenu()) {
                    return false;
                }
                Game.quitRequested = true;
                break;
            // New career run from level 1 and round 1.
            case 5:
                if (!closeMenu()) {
                    return false;
                }
                Stage.running = false;
                Game.level = 1;
                Game.round = 1;
                Game.mode = 0;
                Game.nextState = 13;
                Level.reset();
                Level.tick = 0;
                break;
            // The level menu lists level n at index n - 1, so selectedItem + 1 is the level
            // number.
            case 6:
                if (!closeMenu()) {
                    return false;
                }
                Stage.running = false;
                Game.level = selectedItem + 1;
                Game.round = 1;
                Game.mode = 0;
                Game.nextState = 13;
                Level.reset();
                Level.tick = 0;
                break;
            // Clears the per-level results of all 21 career levels, saves, rebuilds the menus,
            // then starts a career run from level 1.
            case 7:
                if (!closeMenu()) {
                    return false;
                }
                Engine.careerStarted = false;
                Engine.careerLevel = 0;
                for (int i = 0; i < 21; i++) {
                    Engine.careerTimes[i] = 0;
                    Engine.careerScores[i] = 0;
                    Engine.careerPoints[i] = 0;
                    Engine.careerFirstMedal[i] = false;
                    Engine.careerSecondMedal[i] = false;
                    Engine.careerThirdMedal[i] = false;
                    Engine.careerFourthMedal[i] = false;
                }
                Engine.saveRecords(Engine.packRecords(false));
                refreshItems();
                buildMenus(true);
                Game.nextState = 9;
                Game.mode = 0;
                Level.reset();
                Level.tick = 0;
                Game.level = 1;
                Game.round = 1;
                Game.nextState = 13;
                Stage.introDone = false;
                break;
            // Arcade reset clears and saves progress, rebuilds the menus, then starts a new run as
            // action 8 does, including its close gate.
            case 12:
                Engine.arcadeStarted = false;
                Engine.arcadeLevel = 0;
                Engine.arcadeScore = 0;
                Engine.saveRecords(Engine.packRecords(false));
                refreshItems();
                buildMenus(true);
                // falls through: a reset arcade starts a new run
            case 8:
                if (!closeMenu()) {
                    return false;
                }
                Game.nextState = 13;
                Game.mode = 3;
                Game.level = 1;
                break;
            // Continues the arcade run at the stored arcade level.
            case 11:
                if (!closeMenu()) {
                    return false;
                }
                Game.nextState = 13;
                Game.mode = 3;
                Game.level = Engine.arcadeLevel;
                break;
            // Starts the time-trial course with number selectedItem + 1; action 14 does the same
            // for challenges.
            case 13:
                if (!closeMenu()) {
                    return false;
                }
                Game.nextState = 13;
                Game.mode = 2;
                Game.level = selectedItem + 1;
                break;
            case 14:
                if (!closeMenu()) {
                    return false;
                }
                Game.nextState = 13;
                Game.mode = 4;
                Game.level = selectedItem + 1;
                break;
            // Actions 15, 16, 17, 21, 25 and 26 load a text page: they reset the text box, set
            // textId and lay the text out at the large panel width.
            case 15:
                TextBox.reset();
                textId = 311;
                TextBox.customText = null;
                TextBox.setText(311, largePanelWidth);
                break;
            case 16:
                textId = 65;
                TextBox.reset();
                TextBox.setText(textId, largePanelWidth);
                break;
            case 17:
                textId = 63;
                TextBox.reset();
                TextBox.setText(textId, largePanelWidth);
                break;
            case 18:
                {
                    // Records items 0 to 6 show text ids 76 to 82; a selection of -1 is treated as
                    // record 6.
                    int record = selectedItem;
                    if (record == -1) {
                        record = 6;
                    }
                    textId = 76 + record;
                    TextBox.reset();
                    TextBox.setText(textId, largePanelWidth);
                    break;
                }
            // Resumes play in the state saved before pausing, with music restarted.
            case 19:
                if (!closeMenu()) {
                    return false;
                }
                Engine.playMusic();
                Game.nextState = Game.previousState;
                break;
            // Leaves the game for state 1 and clears all three message flags.
            case 20:
                if (!closeMenu()) {
                    return false;
                }
                shareMessageVisible = false;
                Game.extraMessageVisible = false;
                Game.nextState = 1;
                onlineMessageVisible = false;
                System.out.println("score reset");
                break;
            case 21:
                textId = 308;
                TextBox.reset();
                TextBox.setText(textId, largePanelWidth);
                break;
            case 22:
                Resource.refreshLanguages();
                break;
            // Actions 23, 24 and 27 open a link through the platform; 27 does nothing without an
            // online address.
            case 23:
                GMIDlet.openPlatformUrl(Resource.shareUrl);
                shareMessageVisible = false;
                break;
            case 24:
                GMIDlet.openPlatformUrl(Game.extraUrl);
                Game.extraMessageVisible = false;
                break;
            case 25:
                textId = -16;
                TextBox.reset();
                TextBox.setText(textId, largePanelWidth);
                break;
            case 26:
                TextBox.reset();
                textId = -16;
                TextBox.customText = null;
                TextBox.setText(textId, largePanelWidth);
                break;
            case 27:
                if (Resource.onlineAddress != null) {
                    GMIDlet.openPlatformUrl(Game.getOnlineLink());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Rebuilds every menu and item. Menus are created in a fixed order, giving indices 0 to 25,
     * then filled one menu at a time, which insertEntry relies on. With withLanguages, 75 items
     * plus one per language are created, against 100 item slots.
     */
    public static final void buildMenus(boolean withLanguages) {
        resetMenus();
        resetItems();
        languageMenu = addMenu(0);
        soundMenu = addMenu(0);
        mainMenu = addMenu(0);
        quitMenu = addMenu(0);
        careerMenu = addMenu(1);
        levelMenu = addMenu(1);
        careerResetMenu = addMenu(1);
        arcadeMenu = addMenu(1);
        arcadeNewMenu = addMenu(1);
        arcadeResetMenu = addMenu(1);
        timeTrialMenu = addMenu(1);
        challengeMenu = addMenu(1);
        helpMenu = addMenu(2);
        aboutMenu = addMenu(2);
        recordsMenu = addMenu(3);
        pauseMenu = addMenu(0);
        leaveGameMenu = addMenu(0);
        recordDetailMenu = addMenu(2);
        recordDetailMenu2 = addMenu(2);
        recordDetailMenu3 = addMenu(2);
        recordDetailMenu4 = addMenu(2);
        recordDetailMenu5 = addMenu(2);
        recordDetailMenu6 = addMenu(2);
        onlineMenu = addMenu(2);
        shareMenu = addMenu(2);
        extraMenu = addMenu(2);
        // Language entries lead to the sound menu while currentLanguage is 127, else to the main
        // menu; all run action 1.
        if (withLanguages) {
            int languageTarget = mainMenu;
            if (Resource.currentLanguage == 127) {
                languageTarget = soundMenu;
            }
            Resource.refreshLanguages();
            currentMenu = languageMenu;
            for (int i = 0; i < Resource.languages.length; i++) {
                // Language items use negative text ids, -1 for the first language, -2 for the
                // next.
                addItem(-i - 1, languageTarget, 1);
            }
        }
        if (withLanguages) {
            currentMenu = soundMenu;
            addItem(5, mainMenu, 3);
            addItem(6, mainMenu, 2);
        }
        // Main menu items get fixed indices that refreshItems relies on: 0 career, 1 arcade, 3
        // challenge, 4 time trial, 6 sound; index 2 is always hidden.
        currentMenu = mainMenu;
        addItem(7, -1, 5);
        if (!Game.limitedVersion) {
            addItem(8, arcadeNewMenu, -1);
        } else {
            addItem(8, 1, -1);
        }
        addItem(17, 1, shareMenu, 21);
        if (!Game.limitedVersion) {
            // Challenge and time trial start hidden; refreshItems reveals them once unlocked.
            addItem(10, 1, challengeMenu, -1);
            addItem(9, 1, timeTrialMenu, -1);
        } else {
            addItem(10, 1, challengeMenu, -1);
            addItem(9, 1, timeTrialMenu, -1);
        }
        // The online entry is visible only with a non-empty online address.
        if (Resource.onlineAddress != null && !Resource.onlineAddress.equals("")) {
            addItem(310, onlineMenu, 15);
        } else {
            addItem(310, 1, -1, -1);
        }
        addItem(6, -1, 2);
        // The language entry is hidden when only one language is available.
        if (Resource.languages.length > 1) {
            addItem(309, 0, languageMenu, 22);
        } else {
            addItem(309, 1, languageMenu, 22);
        }
        addItem(12, recordsMenu, -1);
        if (Resource.shareUrl != null && !Resource.shareUrl.equals("")) {
            addItem(17, shareMenu, 21);
        } else {
            addItem(17, 1, shareMenu, 21);
        }
        addItem(14, aboutMenu, 17);
        addItem(15, helpMenu, 16);
        addItem(16, quitMenu, -1);
        // The quit menu's first item returns to the main menu, since getParentMenu maps quit
        // there; the second quits through action 4.
        currentMenu = quitMenu;
        addItem(18, getParentMenu(quitMenu), -1);
        addItem(19, -1, 4);
        currentMenu = careerMenu;
        addItem(20, levelMenu, -1);
        addItem(21, careerResetMenu, -1);
        addItem(18, getParentMenu(careerMenu), -1);
        currentMenu = levelMenu;
        // All 21 level items start hidden; refreshItems reveals those the career has reached.
        for (int i = 0; i < 21; i++) {
            addItem(41 + i, 1, -1, 6);
        }
        addItem(62, getParentMenu(levelMenu), -1);
        currentMenu = careerResetMenu;
        addItem(27, getParentMenu(careerResetMenu), -1);
        addItem(28, -1, 7);
        currentMenu = arcadeMenu;
        addItem(20, -1, 11);
        addItem(21, arcadeResetMenu, -1);
        addItem(18, getParentMenu(arcadeMenu), -1);
        currentMenu = arcadeNewMenu;
        addItem(21, -1, 8);
        addItem(18, getParentMenu(arcadeMenu), -1);
        currentMenu = arcadeResetMenu;
        addItem(27, getParentMenu(arcadeResetMenu), -1);
        // Confirming the arcade reset runs action 12 and then shows the new-arcade menu.
        addItem(28, arcadeNewMenu, 12);
        currentMenu = timeTrialMenu;
        for (int i = 0; i < 6; i++) {
            addItem(30 + i, -1, 13);
        }
        addItem(62, getParentMenu(timeTrialMenu), -1);
        currentMenu = challengeMenu;
        for (int i = 0; i < 3; i++) {
            addItem(37 + i, -1, 14);
        }
        addItem(62, getParentMenu(challengeMenu), -1);
        currentMenu = recordsMenu;
        // All seven record items open the same detail page; action 18 picks its text from the
        // selected index.
        addItem(68, recordDetailMenu, 18);
        addItem(69, recordDetailMenu, 18);
        addItem(70, recordDetailMenu, 18);
        addItem(71, recordDetailMenu, 18);
        addItem(72, recordDetailMenu, 18);
        addItem(73, recordDetailMenu, 18);
        addItem(74, recordDetailMenu, 18);
        addItem(62, getParentMenu(recordsMenu), -1);
        currentMenu = pauseMenu;
        addItem(121, -1, 19);
        addItem(6, -1, 2);
        addItem(123, leaveGameMenu, -1);
        currentMenu = leaveGameMenu;
        addItem(27, getParentMenu(leaveGameMenu), -1);
        addItem(29, mainMenu, 20);
    }

    /**
     * Syncs items with engine state each frame. It only reveals hidden items and never hides them
     * again, so a reveal lasts until buildMenus runs.
     */
    public static final void refreshItems() {
        // The sound entry toggles: while sound is on it runs action 3, while off action 2, each
        // with its own text.
        if (Engine.soundEnabled) {
            setItemText(mainMenu, 6, 6);
            setItemAction(mainMenu, 6, 3);
            setItemText(pauseMenu, 1, 6);
            setItemAction(pauseMenu, 1, 3);
        }
        if (!Engine.soundEnabled) {
            setItemText(mainMenu, 6, 5);
            setItemAction(mainMenu, 6, 2);
            setItemText(pauseMenu, 1, 5);
            setItemAction(pauseMenu, 1, 2);
        }
        if (!Game.limitedVersion) {
            if (Engine.challengeUnlocked) {
                setItemHidden(mainMenu, 3, 0);
            }
            if (Engine.timeTrialUnlocked) {
                setItemHidden(mainMenu, 4, 0);
            }
        }
        // A started arcade run opens the arcade menu with continue and reset; otherwise the
        // new-arcade menu.
        if (Engine.arcadeStarted) {
            setItemTarget(mainMenu, 1, arcadeMenu);
            setItemAction(mainMenu, 1, -1);
        } else {
            setItemTarget(mainMenu, 1, arcadeNewMenu);
            setItemAction(mainMenu, 1, -1);
        }
        // With a career under way, entry 0 opens the career menu and levels 0 to careerLevel - 1
        // become selectable; e.g. careerLevel 3 reveals levels 1 to 3.
        if (Engine.careerStarted) {
            setItemTarget(mainMenu, 0, careerMenu);
            setItemAction(mainMenu, 0, -1);
            for (int i = 0; i < Engine.careerLevel; i++) {
                setItemHidden(levelMenu, i, 0);
            }
            return;
        }
        // Without a career, entry 0 starts one directly with action 5.
        setItemTarget(mainMenu, 0, 5);
        setItemAction(mainMenu, 0, 5);
    }

    /**
     * Returns the menu that back leads to; a return equal to menu means back is ignored. Every
     * call also clears onlineMessageVisible, including the calls buildMenus makes.
     */
    public static final int getParentMenu(int menu) {
        onlineMessageVisible = false;
        // The language menu cannot be left with back until a language is set (currentLanguage not
        // 127).
        if (menu == languageMenu) {
            if (Resource.currentLanguage != 127) {
                Resource.languageName = null;
                return mainMenu;
            }
            return menu;
        }
        if (menu != pauseMenu && menu != soundMenu) {
            if (menu == mainMenu) {
                return quitMenu;
            }
            if (menu == leaveGameMenu) {
                return pauseMenu;
            }
            if (menu != careerResetMenu && menu != levelMenu) {
                if (menu == arcadeResetMenu) {
                    return arcadeMenu;
                }
                // Record detail pages return to the records list; every menu not matched above
                // returns to the main menu.
                if (menu != recordDetailMenu && menu != recordDetailMenu2 && menu != recordDetailMenu3 && menu != recordDetailMenu4 && menu != recordDetailMenu5 && menu != recordDetailMenu6) {
                    return mainMenu;
                }
                return recordsMenu;
            }
            return careerMenu;
        }
        return menu;
    }

    /**
     * Gives other threads a chance to run; it touches no menu state.
     */
    public static final void yieldThread() {
        Thread.yield();
    }

    /**
     * Draws the stats board for lastMenu and lastSelectedItem, or the level result when Game.state
     * is 7. It first chooses a title, up to four row kinds with their values and the medals, then
     * draws them relative to the board origin at (statsX, offsetY), undoing the translation at the
     * end.
     */
    public static final void drawStats(Graphics graphics) {
        int titleId = -1;
        int titleNumber = -1;
        for (int row = 0; row < 4; row++) {
            statsRowKind[row] = -1;
            medalShown[row] = false;
        }
        // Medals go half a row below the last stats row, and 20 pixels lower still when that row
        // is in use.
        int medalY = statsRowY[3] + statsRowHeight / 2;
        boolean showMedals = false;
        boolean alternateMedals = false;
        int hintId = -1;
        int seconds = 0;
        int minutes = 0;
        int collected = 0;
        int total = 0;
        int score = 0;
        int points = 0;
        int bestScore = 0;
        int totalScore = 0;
        int totalSeconds = 0;
        int totalMinutes = 0;
        // Career overview rows: total score (kind 4) and best score (kind 5).
        if (lastMenu == careerMenu) {
            statsRowKind[1] = 4;
            totalScore = Engine.careerTotalScore;
            statsRowKind[3] = 5;
            bestScore = Engine.careerHighScore;
        } else if (lastMenu == levelMenu) {
            // Only levels already reached have results; other entries, such as the back item, show
            // the career totals.
            if (lastSelectedItem < Engine.careerLevel) {
                titleId = 83;
                titleNumber = lastSelectedItem + 1;
                // Levels of kind 2 add a score row; the others use the alternate medal set.
                if (Game.getLevelKind(lastSelectedItem + 1) == 2) {
                    statsRowKind[0] = 0;
                    score = Engine.careerScores[lastSelectedItem];
                    statsRowKind[1] = 2;
                    // Milliseconds to minutes and seconds: 125000 ms gives 2 minutes and 5
                    // seconds.
                    seconds = Engine.careerTimes[lastSelectedItem] / 1000 % 60;
                    minutes = Engine.careerTimes[lastSelectedItem] / 1000 / 60;
                    alternateMedals = false;
                } else {
                    statsRowKind[1] = 2;
                    seconds = Engine.careerTimes[lastSelectedItem] / 1000 % 60;
                    minutes = Engine.careerTimes[lastSelectedItem] / 1000 / 60;
                    alternateMedals = true;
                }
                statsRowKind[2] = 3;
                points = Engine.careerPoints[lastSelectedItem];
                medalShown[0] = Engine.careerFirstMedal[lastSelectedItem];
                medalShown[1] = Engine.careerSecondMedal[lastSelectedItem];
                medalShown[2] = Engine.careerThirdMedal[lastSelectedItem];
                medalShown[3] = Engine.careerFourthMedal[lastSelectedItem];
                showMedals = true;
            } else {
                statsRowKind[1] = 4;
                totalScore = Engine.careerTotalScore;
                statsRowKind[3] = 5;
                bestScore = Engine.careerHighScore;
            }
        } else if (lastMenu == careerResetMenu) {
            statsRowKind[1] = 4;
            totalScore = Engine.careerTotalScore;
            statsRowKind[3] = 5;
            bestScore = Engine.careerHighScore;
        } else if (lastMenu == timeTrialMenu) {
            // Index 6 is the back item, which shows only the total time row.
            if (lastSelectedItem < 6) {
                titleId = 9;
                titleNumber = -1;
            }
            if (lastSelectedItem != 6) {
                statsRowKind[1] = 6;
                seconds = Engine.timeTrialTimes[lastSelectedItem] / 1000 % 60;
                minutes = Engine.timeTrialTimes[lastSelectedItem] / 1000 / 60;
            }
            statsRowKind[3] = 7;
            totalSeconds = Engine.timeTrialTotalTime / 1000 % 60;
            totalMinutes = Engine.timeTrialTotalTime / 1000 / 60;
        } else if (lastMenu == arcadeMenu) {
            titleId = 84;
            titleNumber = -1;
            // Only the continue entry shows the current arcade level in the title and the run's
            // score.
            if (lastSelectedItem == 0) {
                titleNumber = Engine.arcadeLevel;
                statsRowKind[1] = 8;
                points = Engine.arcadeScore;
            }
            statsRowKind[3] = 9;
            bestScore = Engine.arcadeHighScore;
        } else if (lastMenu == arcadeNewMenu) {
            titleId = 84;
            titleNumber = -1;
            statsRowKind[3] = 9;
            bestScore = Engine.arcadeHighScore;
            alternateMedals = true;
        } else if (lastMenu == arcadeResetMenu) {
            titleId = 84;
            titleNumber = -1;
            statsRowKind[3] = 9;
            bestScore = Engine.arcadeHighScore;
        } else if (lastMenu == challengeMenu) {
            if (lastSelectedItem < 3) {
                titleId = 10;
                titleNumber = -1;
            }
            // Index 3 is the back item; other entries put the challenge target into titleNumber
            // and show that challenge's score.
            if (lastSelectedItem != 3) {
                titleNumber = Engine.challengeTargets[lastSelectedItem];
                statsRowKind[1] = 10;
                points = Engine.challengeScores[lastSelectedItem];
            }
            statsRowKind[3] = 11;
            bestScore = Engine.challengeHighScore;
        } else if (lastMenu == recordsMenu) {
            // The records list draws only a heading above the stats panel.
            graphics.setClip(0, 0, Screen.width, Screen.height);
            TextRenderer.drawString(0, Resource.texts[75], Screen.centerX, statsPanelY - (margin << 2), 17);
        } else if ((lastMenu == shareMenu || lastMenu == extraMenu || lastMenu == onlineMenu) && (shareMessageVisible || Game.extraMessageVisible || lastMenu == onlineMenu && onlineMessageVisible)) {
            String[] lines;
            if (lastMenu == onlineMenu) {
                lines = GMIDlet.wrapText(Resource.texts[311], TextBox.width + 8 - 16, 0);
            } else if (shareMessageVisible) {
                lines = GMIDlet.wrapText(Resource.texts[308], TextBox.width + 8, 0);
            } else {
                lines = GMIDlet.wrapText(Game.extraMessage, TextBox.width + 8, 0);
            }
            graphics.setClip(0, 0, Screen.width, Screen.height);
            int lineY = (Screen.height >> 2) - 16;
            for (int line = 0; line < lines.length; line++) {
                TextRenderer.drawString(0, lines[line], Screen.centerX, lineY, 17);
                lineY += TextRenderer.getHeight(0);
            }
        }
        // On the result screen (state 7) the rows, title and medals are replaced by those of the
        // level just played, by mode.
        switch (Game.state) {
            case 7:
                // Arcade runs and career levels of kind 4 use the alternate medal set.
                alternateMedals = Game.mode == 3 || Game.mode == 0 && Game.getLevelKind(Game.level - 1) == 4;
                titleId = 83;
                titleNumber = Game.level - 1;
                if (Game.mode == 3) {
                    titleId = 84;
                    statsRowKind[0] = 12;
                    statsRowKind[1] = 2;
                    seconds = Level.elapsedTime / 1000 % 60;
                    minutes = Level.elapsedTime / 1000 / 60;
                    statsRowKind[2] = 3;
                    points = Engine.arcadeScore;
                    statsRowKind[3] = -1;
                } else if (Game.mode == 2) {
                    titleId = 30 + (Game.level - 1);
                    statsRowKind[0] = 2;
                    seconds = Level.elapsedTime / 1000 % 60;
                    minutes = Level.elapsedTime / 1000 / 60;
                    statsRowKind[1] = -1;
                    statsRowKind[2] = -1;
                    statsRowKind[3] = -1;
                } else if (Game.mode == 4) {
                    titleId = 37 + (Game.level - 1);
                    statsRowKind[0] = 3;
                    points = ChallengeMode.score;
                    statsRowKind[1] = -1;
                    statsRowKind[2] = -1;
                    statsRowKind[3] = -1;
                } else if (Game.mode == 0) {
                    if (Game.getLevelKind(Game.level - 1) == 4) {
                        statsRowKind[0] = 12;
                        statsRowKind[1] = 1;
                        collected = Level.itemsCollected;
                        total = Level.itemsTotal;
                    } else {
                        statsRowKind[0] = 0;
                        score = Level.score;
                        statsRowKind[1] = 1;
                        collected = Level.itemsCollected;
                        total = Level.itemsTotal;
                    }
                    statsRowKind[2] = 2;
                    seconds = Level.elapsedTime / 1000 % 60;
                    minutes = Level.elapsedTime / 1000 / 60;
                    statsRowKind[3] = 3;
                    points = Level.points;
                }
                // A medal is shown when the level made it eligible and it was not lost; the hint
                // belongs to the last shown medal.
                for (int row = 0; row < 4; row++) {
                    medalShown[row] = !Level.medalLost[row] && Level.medalEligible[row];
                    if (medalShown[row]) {
                        // Rows 2 and 3 of the alternate set use hints two ids higher: row 3 gives
                        // 130 instead of 128.
                        hintId = alternateMedals && row > 1 ? 125 + row + 2 : 125 + row;
                    }
                }
                showMedals = medalShown[0] || medalShown[1] || medalShown[2] || medalShown[3];
                // blinking hint near the end of the result screen
                if (Level.endTimer > 64) {
                    // Past end timer 64 the hint becomes text 140, visible for 6 of every 8 ticks.
                    if (Level.endTimer % 8 < 6) {
                        hintId = 140;
                        break;
                    }
                    hintId = -1;
                }
                break;
            default:
                break;
        }
        // Board top: the large panel top plus 1/32 of the screen height.
        int offsetY = largePanelY - largePanelHeight / 2 + Screen.height / 32;
        graphics.translate(statsX, offsetY);
        if (titleId > 0) {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            // The number is appended to the title except in time-trial and challenge modes and on
            // the challenge menu.
            if (titleNumber >= 0 && Game.mode != 4 && Game.mode != 2 && lastMenu != challengeMenu) {
                TextRenderer.drawString(0, Resource.texts[titleId] + " " + titleNumber, statsWidth / 2, 5, 17);
            } else {
                TextRenderer.drawString(0, Resource.texts[titleId], statsWidth / 2, 5, 17);
            }
        }
        // The stats icons image is loaded on first use.
        if (Resource.images[4] == null) {
            Resource.loadImage(4);
        }
        Image image = Resource.images[4];
        for (int row = 0; row < statsRowKind.length; row++) {
            switch (statsRowKind[row]) {
                // Kinds 0 and 4 draw a score icon and value; kind 4 adds a two-line label above.
                case 0:
                case 4:
                    Engine.drawImageRegion(graphics, image, statsIconX - 12, statsRowY[row] - 3, 78, 23, 12, 15);
                    Engine.drawScore(statsRowKind[row] == 0 ? score : totalScore, statsValueX, statsRowY[row] - 1, 3, 5, 2, graphics);
                    if (statsRowKind[row] == 4) {
                        Engine.drawText(167, statsWidth / 2, statsRowY[row] - 20, 1, 8, 1, graphics);
                        Engine.drawText(168, statsWidth / 2, statsRowY[row] - 13, 1, 8, 1, graphics);
                    }
                    break;
                // Kind 1 draws collected/total, e.g. 3/10.
                case 1:
                    Engine.drawImageRegion(graphics, Resource.images[4], statsIconX - 13, statsRowY[row] - 3, 118, 14, 13, 12);
                    Engine.clearNumberBuffer();
                    Engine.appendNumber(collected);
                    Engine.appendChar('/');
                    Engine.appendNumber(total);
                    Engine.drawNumberBuffer(statsValueX, statsRowY[row] - 3, 4, 5, 2, graphics);
                    break;
                // Kinds 2, 6 and 7 draw a clock icon and minutes:seconds; kind 7 shows the totals.
                // Seconds below 10 get a leading zero drawn one glyph width to the left.
                case 2:
                case 6:
                case 7:
                    Engine.drawImageRegion(graphics, image, statsIconX - 15, statsRowY[row] - 6, 63, 23, 15, 19);
                    if (statsRowKind[row] == 7 ? totalSeconds < 10 : seconds < 10) {
                        Engine.drawNumber(0, statsValueX - Resource.glyphWidths[4][0], statsRowY[row] - 3, 4, 5, 2, graphics);
                        Engine.drawNumber(statsRowKind[row] == 7 ? totalSeconds : seconds, statsValueX, statsRowY[row] - 3, 4, 5, 2, graphics);
                    } else {
                        Engine.drawNumber(statsRowKind[row] == 7 ? totalSeconds : seconds, statsValueX, statsRowY[row] - 3, 4, 5, 2, graphics);
                    }
                    Engine.drawString(":", statsValueX - 20 + 1, statsRowY[row] - 3 + 3, 4, 5, graphics);
                    Engine.drawNumber(statsRowKind[row] == 7 ? totalMinutes : minutes, statsValueX - 20, statsRowY[row] - 3, 4, 5, 2, graphics);
                    if (statsRowKind[row] == 6) {
                        Engine.drawText(161, statsWidth / 2, statsRowY[row] - 14, 1, 8, 1, graphics);
                        break;
                    }
                    if (statsRowKind[row] == 7) {
                        Engine.drawText(162, statsWidth / 2, statsRowY[row] - 14, 1, 8, 1, graphics);
                    }
                    break;
                case 3:
                    {
                        // The label is drawn with the translation removed and the board offset
                        // added back by hand, then the translation is restored for the number.
                        int translateX = graphics.getTranslateX();
                        int translateY = graphics.getTranslateY();
                        graphics.translate(-translateX, -translateY);
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        graphics.clipRect(0, 0, Screen.width, Screen.height);
                        TextRenderer.drawString(0, Resource.texts[158], statsIconX + translateX, statsRowY[row] + translateY, 24);
                        graphics.translate(translateX, translateY);
                        Engine.drawNumber(statsRowKind[row] == 3 ? points : bestScore, statsValueX, statsRowY[row] - 3, 4, 5, 2, graphics);
                        break;
                    }
                // Kind 5 shows the best score centred under its label.
                case 5:
                    Engine.drawText(166, statsWidth / 2, statsRowY[row] - 14, 1, 8, 1, graphics);
                    Engine.drawNumber(bestScore, statsWidth / 2, statsRowY[row] - 3, 4, 5, 1, graphics);
                    break;
                // Kinds 8 to 11 draw a centred label and number: points for 8 and 10, best score
                // for 9 and 11.
                case 8:
                case 9:
                case 10:
                case 11:
                    {
                        int labelId = 163;
                        if (statsRowKind[row] == 9) {
                            labelId = 164;
                        }
                        if (statsRowKind[row] == 10) {
                            labelId = 165;
                        }
                        if (statsRowKind[row] == 11) {
                            labelId = 166;
                        }
                        Engine.drawText(labelId, statsWidth / 2, statsRowY[row] - 14, 1, 8, 1, graphics);
                        Engine.drawNumber(statsRowKind[row] != 8 && statsRowKind[row] != 10 ? bestScore : points, statsWidth / 2, statsRowY[row] - 3, 4, 5, 1, graphics);
                        break;
                    }
                case 12:
                    {
                        // Progress as a percentage, 0 when progressMax is 0: 30 of 120 gives 25.
                        int percent = Level.progressMax != 0 ? Level.progress * 100 / Level.progressMax : 0;
                        Engine.drawImageRegion(graphics, Resource.images[34], statsIconX - 18 + 1, statsRowY[row] - 5 - 7, 65, 0, 18, 23);
                        Engine.drawScore(percent, statsValueX, statsRowY[row] - 1, 3, 5, 2, graphics);
                        break;
                    }
                case 13:
                    Engine.drawText(-1, statsWidth / 2, statsRowY[row], 1, 8, 1, graphics);
                    break;
                default:
                    break;
            }
        }
        if (Resource.images[34] == null) {
            Resource.loadImage(34);
        }
        // For a career result or a reached career level, draws the medal-set badge and switches
        // medal slots 2 and 3 to the matching set.
        if ((Game.state == 7 && Game.mode == 0 || lastMenu == levelMenu) && lastSelectedItem < Engine.careerLevel) {
            Engine.drawImageRegion(graphics, Resource.images[34], 0, 0, alternateMedals ? 0 : 24, 0, alternateMedals ? 22 : 23, alternateMedals ? 19 : 20);
            medalSourceX[2] = alternateMedals ? 65 : 83;
            medalSourceY[2] = 0;
            medalWidth[2] = alternateMedals ? 18 : 20;
            medalHeight[2] = 23;
            medalSourceX[3] = alternateMedals ? 121 : 47;
            medalSourceY[3] = 0;
            medalWidth[3] = alternateMedals ? 20 : 18;
            medalHeight[3] = 23;
        }
        if (statsRowKind[3] != -1) {
            medalY += 20;
        }
        if (showMedals) {
            // Draws a rule above the medals, and the hint text below them in screen coordinates.
            Engine.drawImageRegion(graphics, image, 21, medalY - 10, 0, 33, 58, 3);
            if (hintId > -1) {
                int translateX = graphics.getTranslateX();
                int translateY = graphics.getTranslateY();
                graphics.translate(-translateX, -translateY);
                graphics.setClip(0, 0, Screen.width, Screen.height);
                Engine.drawText(hintId, (statsWidth >> 1) + translateX, medalY + 23 + (statsRowHeight >> 1) + translateY, 1, 8, 1, graphics);
                graphics.translate(translateX, translateY);
            }
            Image medals = Resource.images[34];
            // Four medal slots 20 pixels apart around the board centre; with statsWidth 110 they
            // start at x 15, 35, 55 and 75.
            for (int row = 0; row < 4; row++) {
                if (medalShown[row]) {
                    Engine.drawImageRegion(graphics, medals, statsWidth / 2 - 40 + 20 * row, medalY, medalSourceX[row], medalSourceY[row], medalWidth[row], medalHeight[row]);
                }
            }
        } else if (hintId > -1) {
            int translateX = graphics.getTranslateX();
            int translateY = graphics.getTranslateY();
            graphics.translate(-translateX, -translateY);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            Engine.drawText(hintId, statsWidth / 2 + translateX, medalY + 23 + statsRowHeight / 2 + translateY, 1, 8, 1, graphics);
            graphics.translate(translateX, translateY);
        }
        // Undoes the board translation applied at the start.
        graphics.translate(-statsX, -offsetY);
    }
}
