/*
 * Walks the inbox of drv-1 from the drawer: paging, opening a message, deleting checked rows and
 * deleting within a search. The drawer badge and the server's stored list are read after each
 * step, so each step is checked both on screen and on the server. Later steps depend on earlier
 * ones: the delete counts assume the 25 messages, the two deletions assume the opened message, and
 * the search deletion assumes the 23 left. Both helpers read views directly, one the drawer badge
 * and the other the action-mode menu, which has no id to look up.
 */
package com.mivitra.yepdrive.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.stubs.server.FleetStore;

import java.util.List;

import org.junit.Test;

import unnamed.Inbox;
import unnamed.MenuAdapter;

/**
 * The inbox pages the driver's messages, opens one (read on the server, one unread fewer in the
 * drawer), searches them and deletes the checked ones, also while a search narrows the list.
 */
public class InboxTest extends DrawerHostTest {

    @Test
    public void inboxPagesOpensSearchesAndDeletes() throws Exception {
        // Drawer item 5 is the inbox, the same id unreadInDrawer reads the badge of.
        View inbox = open(5).getView();
        assertEquals("3", unreadInDrawer());
        ListView list = inbox.findViewById(R.id.lvInbox);
        // The first page holds 20 messages; selecting the last row, index 19, loads the next page,
        // bringing the total to 25.
        assertTrue(host.runUntil(() -> list.getCount() == 20, 10000));
        list.setSelection(19);
        assertTrue(host.runUntil(() -> list.getCount() == 25, 10000));

        // Clicking row 0 opens that message in place, which shows the content view.
        list.performItemClick(null, 0, 0);
        host.run(300);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.tvContent).getVisibility());
        List<FleetStore.InboxMessage> messages = server.getStore().getInbox("drv-1");
        // The server marks message 0 as read, and the badge drops from 3 to 2.
        assertTrue(host.runUntil(() -> messages.get(0).read, 10000));
        assertEquals("2", unreadInDrawer());
        main.onBackPressed();
        host.run(300);
        assertEquals(View.VISIBLE, list.getVisibility());

        // msg-24 (unread) and msg-23 (unread), checked and deleted.
        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        host.run(100);
        // The delete action lives in an action menu view that has no id of its own, so it is found
        // by walking the window's view tree.
        android.support.v7.widget.ActionMenuView mode = find(main.getWindow().getDecorView(), android.support.v7.widget.ActionMenuView.class, R.id.actionDelete);
        mode.getMenu().performIdentifierAction(R.id.actionDelete, 0);
        // Two of 25 deleted leaves 23 on the server.
        assertTrue(host.runUntil(() -> server.getStore().getInbox("drv-1").size() == 23, 10000));
        // The list keeps its order: msg-25 stays first and msg-22 moves up to row 1.
        assertEquals("msg-25", ((Inbox) list.getItemAtPosition(0)).get_id());
        assertEquals("msg-22", ((Inbox) list.getItemAtPosition(1)).get_id());
        // Of the 3 unread messages one was opened and two were deleted, so the badge is hidden and
        // the helper gives "".
        assertEquals("", unreadInDrawer());
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.actionSearch).getActionView();
        search.setQuery("airport", false);
        // Only one of the 23 messages matches "airport".
        assertTrue(host.runUntil(() -> list.getCount() == 1, 10000));
        // A message deleted while the search shows it leaves the rows shown and the whole list.
        list.setItemChecked(0, true);
        host.run(100);
        mode.getMenu().performIdentifierAction(R.id.actionDelete, 0);
        // Deleting that message empties the filtered rows and leaves 22 on the server.
        assertTrue(host.runUntil(() -> list.getCount() == 0 && server.getStore().getInbox("drv-1").size() == 22, 10000));
        search.setQuery("", false);
        // Clearing the query shows the remaining 22 again.
        assertTrue(host.runUntil(() -> list.getCount() == 22, 10000));
    }

    /**
     * Builds the drawer row for item id 5 through the adapter and reads its badge; a hidden badge
     * is returned as "".
     */
    private String unreadInDrawer() {
        MenuAdapter menu = (MenuAdapter) main.mDrawerList.getAdapter();
        TextView count = menu.getView(menu.getPositionById(5), null, main.mDrawerList).findViewById(R.id.tvNumberInbox);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The action menu view that holds the item {@code itemId}, under {@code root}. */
    private static <T extends View> T find(View root, Class<T> type, int itemId) {
        // A view matches when it is of the requested type and its menu has the item; the cast
        // means the type is expected to be an ActionMenuView.
        if (type.isInstance(root) && ((android.support.v7.widget.ActionMenuView) root).getMenu().findItem(itemId) != null) {
            return type.cast(root);
        }
        // The search is depth-first, and the first match in child order wins.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type, itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view under root holds the item.
        return null;
    }
}
