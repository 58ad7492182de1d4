/*
 * Shows either saved timers or running timers in one list, chosen by the "type" argument that
 * onCreate reads. Saved rows come from a cursor that the LoaderManager loads and swaps into a
 * SavedTimerListAdapter. Running rows come from the host activity, cast to TimerServiceBinder,
 * which pushes updates through mChangeListener into a RunningTimerListAdapter. Taps open a timer
 * through TimerHomeActivity.openActivityOrFragment, and each row's context menu can start, pause,
 * resume, terminate, rename or delete it. Several methods cast the host activity without checking,
 * so it must implement TimerServiceBinder and be a TimerHomeActivity.
 */
package com.brimelin.holotimer.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.activity.CreateTimerActivity;
import com.brimelin.holotimer.activity.TimerActivity;
import com.brimelin.holotimer.activity.TimerHomeActivity;
import com.brimelin.holotimer.model.RunningTimer;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.provider.HoloTimerContract;
import com.brimelin.holotimer.service.TimerServiceBinder;
import com.brimelin.holotimer.util.AppUtils;
import com.brimelin.holotimer.widget.ClickableListItem;
import com.brimelin.holotimer.widget.OnContextMenuClickedListener;
import com.brimelin.holotimer.widget.RunningTimerListAdapter;
import com.brimelin.holotimer.widget.SavedTimerListAdapter;
import com.brimelin.holotimer.widget.TimersDidChangeListener;

import java.util.ArrayList;
import java.util.UUID;

public class TimerListFragment extends ListFragment implements OnContextMenuClickedListener {

    /**
     * Stays -1 when no arguments are set; onActivityCreated treats any value other than TYPE_SAVED
     * as the running list, while other checks test for TYPE_RUNNING explicitly.
     */
    int mType = -1;
    public static final int TYPE_RUNNING = 1;
    public static final int TYPE_SAVED = 2;

    /**
     * Id of the one loader this fragment starts, for the saved-timers cursor; it only needs to be
     * unique within this fragment's LoaderManager.
     */
    private static final int LIST_LOADER_SAVED = 2;

    public TimerListFragment() {}

    /**
     * Runs when the empty view is tapped. On tablets it shows TimerCreateFragment as a closable
     * dialog tagged "create_dialog", reporting to the home activity's mTimerListener; otherwise it
     * starts CreateTimerActivity.
     */
    View.OnClickListener mEmptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppUtils.isTablet(getActivity())) {
                TimerCreateFragment fragment = (TimerCreateFragment) Fragment.instantiate(getActivity(), TimerCreateFragment.class.getName());
                fragment.setShouldShowClose(true);
                fragment.setOnTimerCreatedListener(((TimerHomeActivity) getActivity()).mTimerListener);
                fragment.show(getFragmentManager(), "create_dialog");
            } else {
                Intent intent = new Intent(getActivity(), CreateTimerActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }

        // A host that does not implement TimerServiceBinder makes this cast throw; the null check
        // only covers a detached fragment.
        TimerServiceBinder binder = (TimerServiceBinder) getActivity();
        if (binder != null) {
            if (mType == TYPE_RUNNING) {
                // On a new instance no adapter is set until onActivityCreated, so here this
                // usually just registers the listener and the items are loaded later by
                // buildRunningList.
                RunningTimerListAdapter adapter = ((RunningTimerListAdapter)getListAdapter());
                binder.setTimersDidChangeListener(mChangeListener);
                if (binder.getRunningTimers() != null && adapter != null) {
                    adapter.setItems(binder.getRunningTimers());
                }
            }
        }
        Log.d("HoloTimer", "We are..." + this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment needs a ListView with id android.R.id.list in this layout; the optional
        // android.R.id.empty view becomes the tap target for creating a timer.
        View v = inflater.inflate(R.layout.fragment_timerlist, container, false);

        final View emptyContainer = v.findViewById(android.R.id.empty);
        if (emptyContainer != null) {
            emptyContainer.setOnClickListener(mEmptyListener);
        }
        return v;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Single choice mode lets setItemChecked in onListItemClick keep the tapped row
        // highlighted; in the default mode that call has no effect.
        if (AppUtils.isTablet(getActivity())) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        getListView().setSelector(R.drawable.bg_list_item);
        if (mType == TYPE_SAVED) {
            buildSavedList();
        } else {
            buildRunningList();
        }
        // Enables long-press menus on rows; onContextMenuClicked opens the same menu from a row's
        // own button.
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers mChangeListener again each time the fragment resumes, for the running list
        // only.
        TimerServiceBinder binder = (TimerServiceBinder) getActivity();
        if (binder != null && mType == TYPE_RUNNING) {
            binder.setTimersDidChangeListener(mChangeListener);
        }
    }

    private void buildSavedList() {
        // The adapter starts with no cursor; rows appear only once onLoadFinished swaps in the
        // loaded one.
        SavedTimerListAdapter adapter = new SavedTimerListAdapter(getActivity(), null);
        adapter.setOnContextMenuClickListener(this);
        setListAdapter(adapter);

        // The URI and projection go in the loader args and reach AppUtils.buildCursorLoader
        // through onCreateLoader; initLoader reuses an existing loader with this id instead of
        // starting a new query.
        Bundle args = new Bundle();
        args.putString("uri", HoloTimerContract.Timers.CONTENT_URI.toString());
        args.putStringArray("projection", SavedTimerListAdapter.PROJECTION);
        getLoaderManager().initLoader(LIST_LOADER_SAVED, args, mLoaderCallback);
    }

    private void buildRunningList() {
        TimerServiceBinder binder = (TimerServiceBinder) getActivity();
        Log.d("HoloTimer", "Binder...." + binder);
        // Items are the binder's current list; later changes arrive through mChangeListener, and
        // the binder and context-menu listener are attached only when a binder exists.
        RunningTimerListAdapter adapter = new RunningTimerListAdapter(getActivity());
        setListAdapter(adapter);
        if (binder != null && binder.getRunningTimers() != null) {
            Log.d("HoloTimer", "Setting running timers...");
            adapter.setItems(binder.getRunningTimers());
        }
        if (binder != null) {
            binder.setTimersDidChangeListener(mChangeListener);
            adapter.setTimerServiceBinder(binder);
            adapter.setOnContextMenuClickListener(this);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast assumes the menu comes from the ListView registered in onActivityCreated.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (mType == TYPE_SAVED) {
            getActivity().getMenuInflater().inflate(R.menu.saved_context_menu, menu);
        } else {
            getActivity().getMenuInflater().inflate(R.menu.running_context_menu, menu);
            RunningTimerListAdapter adapter = (RunningTimerListAdapter) getListAdapter();
            if (adapter != null) {
                RunningTimer timer = adapter.getItem(info.position);
                // Terminate is offered only for a running timer, and the play/pause item is
                // relabelled Resume when the timer is paused.
                if (!timer.getBackedTimer().isRunning()) {
                    menu.removeItem(R.id.menu_terminate);
                }
                if (timer.getBackedTimer().isPaused()) {
                    MenuItem playMenu = menu.findItem(R.id.menu_play_pause);
                    playMenu.setTitle(R.string.btn_resume);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // When several list fragments are attached, each receives this call; the group id and
        // mType checks make only the matching list act, and any other item falls through to the
        // superclass, which returns false.
        boolean handled = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (mType == TYPE_SAVED) {
            if (item.getGroupId() == R.id.menu_group_saved) {
                onSavedContextItemSelected(item, info);
                return true;
            }
        }
        if (mType == TYPE_RUNNING && item.getGroupId() == R.id.menu_group_running) {
            onRunningContextItemSelected(item, info);
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    private void onRunningContextItemSelected(MenuItem item, AdapterView.AdapterContextMenuInfo info) {
        TimerServiceBinder binder = (TimerServiceBinder) getActivity();
        RunningTimerListAdapter adapter = (RunningTimerListAdapter) getListAdapter();
        // The menu's row position picks the timer from the adapter's current items.
        RunningTimer runningTimer = adapter.getItem(info.position);
        switch(item.getItemId()) {
            case R.id.menu_play_pause:
                if (runningTimer.getBackedTimer().isPaused()) {
                    binder.resumeTimer(runningTimer);
                } else {
                    binder.pauseTimer(runningTimer);
                }
                break;
            case R.id.menu_terminate:
                // The running state is checked again here because it may have changed since the
                // menu was built.
                if (runningTimer.getBackedTimer().isRunning()) {
                    binder.terminateTimer(runningTimer);
                }
                break;
            case R.id.menu_rename:
                // Rename hands the dialog the backed timer and its current label; mRenameListener
                // only dismisses the dialog when it finishes.
                Bundle args = new Bundle();
                args.putParcelable("timer", runningTimer.getBackedTimer());
                args.putString("label", runningTimer.getBackedTimer().getLabel());
                RenameLabelFragment fragment = new RenameLabelFragment();
                fragment.setArguments(args);
                fragment.setOnRenameCompleteListener(mRenameListener);
                fragment.show(getFragmentManager(), "rename_fragment");
                break;
        }
    }

    private void onSavedContextItemSelected(MenuItem item, AdapterView.AdapterContextMenuInfo info) {
        TimerServiceBinder binder = (TimerServiceBinder) getActivity();
        SavedTimerListAdapter adapter = (SavedTimerListAdapter) getListAdapter();
        // Read the row the menu was opened for, not the last bound one
        if (info != null) {
            adapter.getCursor().moveToPosition(info.position);
        }
        // Column indexes follow SavedTimerListAdapter.PROJECTION through its Columns.
        String guid = adapter.getCursor().getString(SavedTimerListAdapter.Columns.GUID);
        String label = adapter.getCursor().getString(SavedTimerListAdapter.Columns.LABEL);
        long lastUsed = adapter.getCursor().getLong(SavedTimerListAdapter.Columns.LAST_START_MILLIS);
        long duration = adapter.getCursor().getLong(SavedTimerListAdapter.Columns.DURATION_MILLIS);
        int countUsed = adapter.getCursor().getInt(SavedTimerListAdapter.Columns.COUNT_USED);
        // The full Timer is only used by Start; Rename and Delete need just the guid and label.
        Timer timer = new Timer();
        timer.setGuid(guid);
        timer.setLabel(label);
        timer.setLastUsed(lastUsed);
        timer.setDuration(duration);
        timer.setCount(countUsed);
        // One args bundle serves whichever dialog the chosen item opens.
        Bundle args = new Bundle();
        switch(item.getItemId()) {
            case R.id.menu_rename:
                args.putString("guid", guid);
                args.putString("label", label);
                RenameLabelFragment fragment = new RenameLabelFragment();
                fragment.setArguments(args);
                fragment.setOnRenameCompleteListener(mRenameListener);
                fragment.show(getFragmentManager(), "rename_fragment");
                break;
            case R.id.menu_start:
                if (binder != null) {
                    // Each start resets the copy and gives it a fresh random active GUID, so
                    // repeated runs of one saved timer keep the same guid but get different active
                    // ids.
                    timer.resetTimer();
                    timer.setActiveGuid(UUID.randomUUID().toString());
                    binder.runTimer(timer);
                }
                break;
            case R.id.menu_delete:
                // The dialog is shown under the tag "confirmation_delete", which mDeleteListener
                // uses to find and dismiss it.
                args.putString("guid", guid);
                args.putString("title", label);
                args.putInt("message", R.string.msg_confirm_delete);
                DeleteConfirmationFragment deleteFragment = new DeleteConfirmationFragment();
                deleteFragment.setArguments(args);
                deleteFragment.setOnConfirmationCompletedListener(mDeleteListener);
                deleteFragment.show(getFragmentManager(), "confirmation_delete");
                break;
        }

    }

    @Override
    public void onContextMenuClicked(int position, ClickableListItem item, Object obj) {
        // Forwards a row's menu button click to the list, which runs onCreateContextMenu with that
        // row's position.
        getListView().showContextMenuForChild(item);

    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Marks the row checked before dispatching, which only shows when tablet single-choice
        // mode is on.
        l.setItemChecked(position, true);
        if (mType == TYPE_SAVED) {
            onSavedItemClick(position);
        } else {
            onRunningItemClick(position);
        }
    }

    private void onSavedItemClick(int position) {
        SavedTimerListAdapter adapter = (SavedTimerListAdapter) getListAdapter();
        // Positions the shared cursor on the clicked row before reading it.
        adapter.getCursor().moveToPosition(position);
        String guid = adapter.getCursor().getString(SavedTimerListAdapter.Columns.GUID);
        String label = adapter.getCursor().getString(SavedTimerListAdapter.Columns.LABEL);
        long lastUsed = adapter.getCursor().getLong(SavedTimerListAdapter.Columns.LAST_START_MILLIS);
        long duration = adapter.getCursor().getLong(SavedTimerListAdapter.Columns.DURATION_MILLIS);
        int countUsed = adapter.getCursor().getInt(SavedTimerListAdapter.Columns.COUNT_USED);
        Timer timer = new Timer();
        timer.setGuid(guid);
        timer.setLabel(label);
        timer.setLastUsed(lastUsed);
        timer.setDuration(duration);
        timer.setCount(countUsed);

        // openActivityOrFragment decides whether the intent starts TimerActivity or is shown in
        // place; the Timer travels as the "timer" extra.
        Intent intent = new Intent(getActivity(), TimerActivity.class);
        intent.putExtra("timer", timer);

        ((TimerHomeActivity)getActivity()).openActivityOrFragment(intent);
    }

    private void onRunningItemClick(int position) {
        RunningTimerListAdapter adapter = (RunningTimerListAdapter) getListAdapter();
        RunningTimer runningTimer = adapter.getItem(position);

        Intent intent = new Intent(getActivity(), TimerActivity.class);
        // Passes the active GUID alongside the timer so the target can find this particular
        // running instance.
        intent.putExtra("active_guid", runningTimer.getBackedTimer().getActiveGuid());
        intent.putExtra("timer", runningTimer.getBackedTimer());

        ((TimerHomeActivity)getActivity()).openActivityOrFragment(intent);
    }

    TimersDidChangeListener mChangeListener = new TimersDidChangeListener() {
        @Override
        public void onTimersDidChange(ArrayList<RunningTimer> timers) {
            // Ignores null lists and any update while this fragment is the saved list; the adapter
            // can be null before onActivityCreated.
            if (timers != null && mType == TYPE_RUNNING) {
                RunningTimerListAdapter adapter = (RunningTimerListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setItems(timers);
                }
            }
        }
    };

    DeleteConfirmationFragment.OnConfirmationCompletedListener mDeleteListener = new DeleteConfirmationFragment.OnConfirmationCompletedListener() {
        @Override
        public void onConfirmationCompleted(boolean result) {
            if (result) {
                // Only a confirmed delete dismisses the dialog here, found by the tag it was shown
                // with.
                DeleteConfirmationFragment deleteFragment = (DeleteConfirmationFragment) getFragmentManager().findFragmentByTag("confirmation_delete");
                if (deleteFragment != null) {
                    deleteFragment.dismiss();
                }
            }
        }
    };

    RenameLabelFragment.OnRenameCompleteListener mRenameListener = new RenameLabelFragment.OnRenameCompleteListener() {
        @Override
        public void onRenameComplete(Timer timer) {
            // Dismisses the rename dialog whatever timer is passed; the renamed timer itself is
            // not used here.
            RenameLabelFragment renameFragment = (RenameLabelFragment) getFragmentManager().findFragmentByTag("rename_fragment");
            if (renameFragment != null) {
                renameFragment.dismiss();
            }
        }
    };

    LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return AppUtils.buildCursorLoader(getActivity(), bundle);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
            // A null cursor leaves the current rows in place; swapCursor does not close the old
            // cursor, which stays owned by the loader.
            if (data != null) {
                SavedTimerListAdapter adapter = (SavedTimerListAdapter) getListAdapter();
                adapter.swapCursor(data);
            }
        }

        // Swapping in null drops the adapter's reference before the loader releases its cursor.
        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            ((SavedTimerListAdapter)getListAdapter()).swapCursor(null);
        }
    };
}
