package com.lanravo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu filled by a MenuInflater for the menu dialog. Items are kept sorted by their order, and
 * size/getItem see only the visible ones. Items carry no action of their own: the dialog acts on
 * the chosen item's id. Sub menus and intent options are not offered.
 */
public final class MenuBuilder implements Menu {
    private final Context context;
    private final List<MenuItemImpl> items = new ArrayList<MenuItemImpl>();
    private final List<MenuItemImpl> visibleItems = new ArrayList<MenuItemImpl>();
    private boolean qwertyMode;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final Resources getResources() {
        return context.getResources();
    }

    /** Called by an item whose visibility changed. */
    final void onItemVisibleChanged() {
        visibleItems.clear();
        for (MenuItemImpl item : items) {
            if (item.isVisible()) {
                visibleItems.add(item);
            }
        }
    }

    /** Checks the item and unchecks the other exclusive items of its group. */
    final void setExclusiveItemChecked(MenuItem checkedItem) {
        for (MenuItemImpl item : items) {
            if (item.getGroupId() == checkedItem.getGroupId() && item.isExclusiveCheckable() && item.isCheckable()) {
                item.setCheckedInternal(item == checkedItem);
            }
        }
    }

    @Override
    public final MenuItem add(CharSequence title) {
        return add(0, 0, 0, title);
    }

    @Override
    public final MenuItem add(int titleRes) {
        return add(0, 0, 0, context.getString(titleRes));
    }

    @Override
    public final MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public final MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, groupId, itemId, order, order & CATEGORY_MASK, title);
        int position = items.size();
        while (position > 0 && items.get(position - 1).getOrder() > order) {
            position--;
        }
        items.add(position, item);
        onItemVisibleChanged();
        return item;
    }

    @Override
    public final SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException("Sub menus are not offered in the menu dialog");
    }

    @Override
    public final SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("Sub menus are not offered in the menu dialog");
    }

    @Override
    public final SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("Sub menus are not offered in the menu dialog");
    }

    @Override
    public final SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("Sub menus are not offered in the menu dialog");
    }

    @Override
    public final int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public final void removeItem(int id) {
        MenuItem item = findItem(id);
        if (item != null) {
            items.remove(item);
            onItemVisibleChanged();
        }
    }

    @Override
    public final void removeGroup(int groupId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getGroupId() == groupId) {
                items.remove(i);
            }
        }
        onItemVisibleChanged();
    }

    @Override
    public final void clear() {
        items.clear();
        visibleItems.clear();
    }

    @Override
    public final void setGroupCheckable(int groupId, boolean checkable, boolean exclusive) {
        for (MenuItemImpl item : items) {
            if (item.getGroupId() == groupId) {
                item.setExclusiveCheckable(exclusive);
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public final void setGroupVisible(int groupId, boolean visible) {
        for (MenuItemImpl item : items) {
            if (item.getGroupId() == groupId) {
                item.setVisibleInternal(visible);
            }
        }
        onItemVisibleChanged();
    }

    @Override
    public final void setGroupEnabled(int groupId, boolean enabled) {
        for (MenuItemImpl item : items) {
            if (item.getGroupId() == groupId) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public final boolean hasVisibleItems() {
        return !visibleItems.isEmpty();
    }

    @Override
    public final MenuItem findItem(int id) {
        for (MenuItemImpl item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public final int size() {
        return visibleItems.size();
    }

    @Override
    public final MenuItem getItem(int index) {
        return visibleItems.get(index);
    }

    @Override
    public final void close() {
    }

    @Override
    public final boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    /** True when an enabled visible item has the key's character as its shortcut. */
    @Override
    public final boolean isShortcutKey(int keyCode, KeyEvent event) {
        char key = Character.toLowerCase((char) event.getUnicodeChar());
        for (MenuItemImpl item : visibleItems) {
            char shortcut = qwertyMode ? item.getAlphabeticShortcut() : item.getNumericShortcut();
            if (item.isEnabled() && shortcut != 0 && shortcut == key) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public final void setQwertyMode(boolean isQwerty) {
        this.qwertyMode = isQwerty;
    }
}
