/*
 * Implements MenuItem as a plain state holder owned by a MenuBuilder: ids, orders, titles,
 * shortcuts, intent and icon are stored fields, while the checkable, checked, exclusive, hidden
 * and enabled states are bits of one int. The builder is called back in two cases: setChecked on
 * an exclusive item hands the item to menu.setExclusiveItemChecked, and setVisible calls
 * onItemVisibleChanged only when the hidden bit actually changes. The action-view,
 * action-provider, expansion and submenu methods do no work and return null, false or nothing. A
 * new item starts enabled and visible, unchecked and not checkable.
 */
package com.lanravo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewDebug;

public final class MenuItemImpl implements MenuItem
{
    private final int                        itemId;
    private final int                        groupId;
    private final int                        order;
    private final int                        categoryOrder;
    private CharSequence                     title;
    private CharSequence                     titleCondensed;
    private Intent                           intent;
    private char                             numericShortcut;
    private char                             alphabeticShortcut;
    private Drawable                         iconDrawable;
    /**
     * Zero means no icon resource is set; getIcon then falls back to null.
     */
    private int                              iconResId       = 0;
    private MenuBuilder                      menu;
    // Bits: 0x1 checkable, 0x2 checked, 0x4 exclusive, 0x8 hidden, 0x10 enabled
    private int                              flags     = 16;
    private ContextMenu.ContextMenuInfo      menuInfo;

    /**
     * Package-private, so items are created by the builder; it sets the same icon and flag
     * defaults as the field initializers.
     */
    MenuItemImpl(MenuBuilder menuBuilder, int groupId, int itemId, int order, int categoryOrder, CharSequence charSequence)
    {
        this.iconResId = 0;
        this.flags = 16;
        this.menu = menuBuilder;
        this.itemId = itemId;
        this.groupId = groupId;
        this.order = order;
        this.categoryOrder = categoryOrder;
        this.title = charSequence;
    }

    public final boolean isEnabled()
    {
        if ((0x10 & (this.flags)) != 0)
        {
            return true;
        }
        return false;
    }

    public final MenuItem setEnabled(boolean enabled)
    {
        if (enabled)
        {
            this.flags |= 0x10;
        }
        else
        {
            // -17 is the complement of 0x10, so only the enabled bit is cleared.
            this.flags &= -17;
        }
        return this;
    }

    public final int getGroupId()
    {
        return this.groupId;
    }

    @ViewDebug.CapturedViewProperty
    public final int getItemId()
    {
        return this.itemId;
    }

    public final int getOrder()
    {
        return this.order;
    }

    public final int getCategoryOrder()
    {
        return this.categoryOrder;
    }

    public final Intent getIntent()
    {
        return this.intent;
    }

    public final MenuItem setIntent(Intent intent)
    {
        this.intent = intent;
        return this;
    }

    public final char getAlphabeticShortcut()
    {
        return this.alphabeticShortcut;
    }

    public final MenuItem setAlphabeticShortcut(char c)
    {
        if (this.alphabeticShortcut == c)
        {
            return this;
        }
        // The stored shortcut is always lowercase; the check above compares the raw argument, so
        // passing 'A' while 'a' is stored still rewrites it as 'a'.
        this.alphabeticShortcut = Character.toLowerCase(c);
        return this;
    }

    public final char getNumericShortcut()
    {
        return this.numericShortcut;
    }

    public final MenuItem setNumericShortcut(char c)
    {
        if (this.numericShortcut == c)
        {
            return this;
        }
        this.numericShortcut = c;
        return this;
    }

    /**
     * Sets both shortcuts with no equality check, lowercasing only the alphabetic one.
     */
    public final MenuItem setShortcut(char c, char c1)
    {
        this.numericShortcut = c;
        this.alphabeticShortcut = Character.toLowerCase(c1);
        return this;
    }

    @ViewDebug.CapturedViewProperty
    public final CharSequence getTitle()
    {
        return this.title;
    }

    public final MenuItem setTitle(CharSequence charSequence)
    {
        this.title = charSequence;
        return this;
    }

    public final MenuItem setTitle(int i)
    {
        // The resource id is resolved through the owning menu's context at call time.
        return setTitle(this.menu.getContext().getString(i));
    }

    public final CharSequence getTitleCondensed()
    {
        // Falls back to the full title when no condensed title was set.
        if (this.titleCondensed != null)
        {
            return this.titleCondensed;
        }
        return this.title;
    }

    public final MenuItem setTitleCondensed(CharSequence charSequence)
    {
        this.titleCondensed = charSequence;
        if (charSequence == null)
        {
            charSequence = this.title;
        }
        return this;
    }

    /**
     * A drawable set directly wins over a resource id; a resource icon is loaded from the menu's
     * resources on every call. Each setIcon variant clears the other source.
     */
    public final Drawable getIcon()
    {
        if (this.iconDrawable != null)
        {
            return this.iconDrawable;
        }
        if (this.iconResId != 0)
        {
            return this.menu.getResources().getDrawable(this.iconResId);
        }
        return null;
    }

    public final MenuItem setIcon(Drawable drawable)
    {
        this.iconResId = 0;
        this.iconDrawable = drawable;
        return this;
    }

    public final MenuItem setIcon(int i)
    {
        this.iconDrawable = null;
        this.iconResId = i;
        return this;
    }

    public final boolean isCheckable()
    {
        if ((1 & (this.flags)) == 1)
        {
            return true;
        }
        return false;
    }

    public final MenuItem setCheckable(boolean checkable)
    {
        // -2 clears bit 0x1 before the new value is ORed in; for example flags 16 with checkable
        // true become 17.
        this.flags = this.flags & -2 | (checkable ? 1 : 0);
        return this;
    }

    public final void setExclusiveCheckable(boolean exclusive)
    {
        this.flags = this.flags & -5 | (exclusive ? 4 : 0);
    }

    public final boolean isExclusiveCheckable()
    {
        if ((4 & (this.flags)) != 0)
        {
            return true;
        }
        return false;
    }

    public final boolean isChecked()
    {
        if ((2 & (this.flags)) == 2)
        {
            return true;
        }
        return false;
    }

    public final MenuItem setChecked(boolean checked)
    {
        // For an exclusive item only the item itself goes to the builder, which decides which item
        // of the group ends up checked.
        if ((this.flags & 4) != 0)
        {
            this.menu.setExclusiveItemChecked(this);
        }
        else
        {
            setCheckedInternal(checked);
        }
        return this;
    }

    /**
     * Lets the builder set the checked bit directly without passing through the exclusive routing
     * in setChecked.
     */
    final void setCheckedInternal(boolean checked)
    {
        // 0xfffffffd clears bit 0x2 before the new checked value is ORed in.
        this.flags = this.flags & 0xfffffffd | (checked ? 2 : 0);
    }

    public final boolean isVisible()
    {
        if ((8 & (this.flags)) == 0)
        {
            return true;
        }
        return false;
    }

    final boolean setVisibleInternal(boolean flag)
    {
        int i = this.flags;
        // The hidden bit is the inverse of visible; for example flags 16 with visible false become
        // 24 and the method returns true, and a second identical call returns false.
        this.flags = this.flags & 0xfffffff7 | (flag ? 0 : 8);
        return (i != this.flags);
    }

    public final MenuItem setVisible(boolean visible)
    {
        // The menu is told only on a real change, so repeated calls with the same value do not
        // trigger it.
        if (setVisibleInternal(visible))
        {
            this.menu.onItemVisibleChanged();
        }
        return this;
    }

    public final ContextMenu.ContextMenuInfo getMenuInfo()
    {
        return this.menuInfo;
    }

    public final void setShowAsAction(int i)
    {
    }

    public final MenuItem setShowAsActionFlags(int i)
    {
        return null;
    }

    public final MenuItem setActionView(View view)
    {
        return null;
    }

    public final MenuItem setActionView(int i)
    {
        return null;
    }

    public final View getActionView()
    {
        return null;
    }

    public final ActionProvider getActionProvider()
    {
        return null;
    }

    public final MenuItem setActionProvider(ActionProvider actionProvider)
    {
        return null;
    }

    public final boolean expandActionView()
    {
        return false;
    }

    public final boolean collapseActionView()
    {
        return false;
    }

    public final boolean isActionViewExpanded()
    {
        return false;
    }

    public final MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener menuitem_onactionexpandlistener)
    {
        return null;
    }

    public final MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener onmenuitemclicklistener)
    {
        return this;
    }

    @Override
    public final String toString()
    {
        return this.title.toString();
    }

    public final SubMenu getSubMenu()
    {
        return null;
    }

    public final boolean hasSubMenu()
    {
        return false;
    }
}
