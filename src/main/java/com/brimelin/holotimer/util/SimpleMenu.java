/*
 * Holds menu items in insertion order so that a MenuInflater can fill it and the compat action bar
 * can read each item's id, title and icon afterwards. Every add overload ends in the four-argument
 * add that creates a SimpleMenuItem. Lookups, removals and visibility checks walk the list in
 * order. Every addSubMenu overload throws. Group, shortcut and intent-option calls do nothing or
 * return false, 0 or null.
 */
package com.brimelin.holotimer.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;

/**
 * A plain list of menu items that a MenuInflater can fill, so the compat action bar can read each
 * item's id, title and icon. Sub-menus, shortcuts and action views are not supported.
 */
public class SimpleMenu implements Menu
{
    /**
     * Resolves string and drawable resource ids for the menu and for every item it creates.
     */
    private final Context mContext;
    /**
     * Kept in insertion order; each item's order value is stored but never used to sort this list.
     */
    private final ArrayList<SimpleMenuItem> mItems = new ArrayList<SimpleMenuItem>();

    public SimpleMenu(Context context)
    {
        mContext = context;
    }

    @Override
    public MenuItem add(CharSequence title)
    {
        // NONE fills group, id and order, so items added this way can be told apart only by their
        // position.
        return add(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes)
    {
        return add(NONE, NONE, NONE, titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes)
    {
        // Resolves the title once, when the item is added, so the item keeps that text and not the
        // resource id.
        return add(groupId, itemId, order, mContext.getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title)
    {
        SimpleMenuItem item = new SimpleMenuItem(mContext, groupId, itemId, order, title);
        mItems.add(item);
        return item;
    }

    @Override
    public int size()
    {
        return mItems.size();
    }

    @Override
    public MenuItem getItem(int index)
    {
        return mItems.get(index);
    }

    @Override
    public MenuItem findItem(int id)
    {
        // Returns the first match only, so a later item with a duplicate id cannot be reached by
        // id.
        for (SimpleMenuItem item : mItems)
            if (item.getItemId() == id)
                return item;
        return null;
    }

    @Override
    public void removeItem(int id)
    {
        // An unknown id makes findItem return null, and removing null from a list that holds no
        // nulls changes nothing.
        mItems.remove(findItem(id));
    }

    @Override
    public void removeGroup(int groupId)
    {
        // Walks backwards so that removing index i does not shift the items that are still to be
        // checked.
        for (int i = mItems.size() - 1; i >= 0; i--)
            if (mItems.get(i).getGroupId() == groupId)
                mItems.remove(i);
    }

    @Override
    public void clear()
    {
        mItems.clear();
    }

    @Override
    public boolean hasVisibleItems()
    {
        // Returns true at the first visible item; an empty menu, or one whose items are all
        // hidden, gives false.
        for (SimpleMenuItem item : mItems)
            if (item.isVisible())
                return true;
        return false;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title)
    {
        // Every addSubMenu overload ends here, so inflating menu XML that declares a sub-menu
        // throws as well.
        throw new UnsupportedOperationException("SimpleMenu has no sub-menus");
    }

    @Override
    public SubMenu addSubMenu(int titleRes)
    {
        return addSubMenu(null);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title)
    {
        return addSubMenu(title);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes)
    {
        return addSubMenu(null);
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems)
    {
        // No intent items are added, and 0 reports that count.
        return 0;
    }

    /**
     * Group-wide setters are ignored; each item keeps its own checkable, visible and enabled
     * flags.
     */
    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive)
    {
    }

    @Override
    public void setGroupVisible(int group, boolean visible)
    {
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled)
    {
    }

    @Override
    public void close()
    {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags)
    {
        // Shortcuts and identifier actions are not handled, so these calls report false.
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags)
    {
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty)
    {
    }

    /**
     * Keeps what the inflater sets; the compat action bar reads the id, title and icon.
     */
    static class SimpleMenuItem implements MenuItem
    {
        /**
         * Resolves string title ids and icon ids for this item.
         */
        private final Context mContext;
        private final int mGroupId;
        private final int mItemId;
        private final int mOrder;
        /**
         * Mutable so that setTitle can replace the title given at creation, unlike the id, group
         * and order.
         */
        private CharSequence mTitle;
        /**
         * Null until set, and getTitleCondensed then falls back to the full title.
         */
        private CharSequence mTitleCondensed;
        private Drawable mIcon;
        private Intent mIntent;
        private boolean mCheckable;
        private boolean mChecked;
        /**
         * Items start visible and enabled until the inflater or caller says otherwise.
         */
        private boolean mVisible = true;
        private boolean mEnabled = true;

        SimpleMenuItem(Context context, int groupId, int itemId, int order, CharSequence title)
        {
            mContext = context;
            mGroupId = groupId;
            mItemId = itemId;
            mOrder = order;
            mTitle = title;
        }

        @Override
        public int getItemId()
        {
            return mItemId;
        }

        @Override
        public int getGroupId()
        {
            return mGroupId;
        }

        @Override
        public int getOrder()
        {
            return mOrder;
        }

        @Override
        public MenuItem setTitle(CharSequence title)
        {
            mTitle = title;
            return this;
        }

        @Override
        public MenuItem setTitle(int title)
        {
            // Looks up the string now; the resource id itself is not kept.
            return setTitle(mContext.getString(title));
        }

        @Override
        public CharSequence getTitle()
        {
            return mTitle;
        }

        @Override
        public MenuItem setTitleCondensed(CharSequence title)
        {
            mTitleCondensed = title;
            return this;
        }

        @Override
        public CharSequence getTitleCondensed()
        {
            // An item titled Save with no condensed title returns Save here.
            return mTitleCondensed != null ? mTitleCondensed : mTitle;
        }

        @Override
        public MenuItem setIcon(Drawable icon)
        {
            mIcon = icon;
            return this;
        }

        @Override
        public MenuItem setIcon(int iconRes)
        {
            // An id of 0 clears the icon instead of being looked up as a resource.
            return setIcon(iconRes == 0 ? null : mContext.getResources().getDrawable(iconRes));
        }

        @Override
        public Drawable getIcon()
        {
            return mIcon;
        }

        @Override
        public MenuItem setIntent(Intent intent)
        {
            mIntent = intent;
            return this;
        }

        @Override
        public Intent getIntent()
        {
            return mIntent;
        }

        @Override
        public MenuItem setCheckable(boolean checkable)
        {
            mCheckable = checkable;
            return this;
        }

        @Override
        public boolean isCheckable()
        {
            return mCheckable;
        }

        @Override
        public MenuItem setChecked(boolean checked)
        {
            mChecked = checked;
            return this;
        }

        @Override
        public boolean isChecked()
        {
            return mChecked;
        }

        @Override
        public MenuItem setVisible(boolean visible)
        {
            mVisible = visible;
            return this;
        }

        @Override
        public boolean isVisible()
        {
            return mVisible;
        }

        @Override
        public MenuItem setEnabled(boolean enabled)
        {
            mEnabled = enabled;
            return this;
        }

        @Override
        public boolean isEnabled()
        {
            return mEnabled;
        }

        /**
         * Shortcut characters are dropped, and both shortcut getters report 0.
         */
        @Override
        public MenuItem setShortcut(char numericChar, char alphaChar)
        {
            return this;
        }

        @Override
        public MenuItem setNumericShortcut(char numericChar)
        {
            return this;
        }

        @Override
        public char getNumericShortcut()
        {
            return 0;
        }

        @Override
        public MenuItem setAlphabeticShortcut(char alphaChar)
        {
            return this;
        }

        @Override
        public char getAlphabeticShortcut()
        {
            return 0;
        }

        @Override
        public boolean hasSubMenu()
        {
            return false;
        }

        @Override
        public SubMenu getSubMenu()
        {
            return null;
        }

        /**
         * The listener is not stored, so nothing in this class ever calls it.
         */
        @Override
        public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener)
        {
            return this;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo()
        {
            return null;
        }

        /**
         * Show-as-action flags, action views and action providers are discarded, so the getters
         * return null and expanding or collapsing reports false.
         */
        @Override
        public void setShowAsAction(int actionEnum)
        {
        }

        @Override
        public MenuItem setShowAsActionFlags(int actionEnum)
        {
            return this;
        }

        @Override
        public MenuItem setActionView(View view)
        {
            return this;
        }

        @Override
        public MenuItem setActionView(int resId)
        {
            return this;
        }

        @Override
        public View getActionView()
        {
            return null;
        }

        @Override
        public MenuItem setActionProvider(ActionProvider actionProvider)
        {
            return this;
        }

        @Override
        public ActionProvider getActionProvider()
        {
            return null;
        }

        @Override
        public boolean expandActionView()
        {
            return false;
        }

        @Override
        public boolean collapseActionView()
        {
            return false;
        }

        @Override
        public boolean isActionViewExpanded()
        {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(OnActionExpandListener listener)
        {
            return this;
        }
    }
}
