/*
 * Walks through the settings screens: the header-based settings opened from the home menu, the
 * legacy list-based settings activities, and the about screen. Each choice must be written to the
 * default shared preferences under a key starting with PREF and shown as that preference's
 * summary. openHeader checks the two headers and clicks one, shown() flushes fragment transactions
 * to get the fragment on screen, and click() finds a preference's row in the screen's root adapter
 * and clicks it by position. The last test checks that the audio-feedback flag decides whether the
 * create screen's dial plays its increment sound.
 */
package com.brimelin.holotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brimelin.holotimer.activity.AboutActivity;
import com.brimelin.holotimer.activity.CreateTimerActivity;
import com.brimelin.holotimer.activity.GeneralSettingsActivity;
import com.brimelin.holotimer.activity.SettingsActivity;
import com.brimelin.holotimer.activity.SettingsHoloActivity;
import com.brimelin.holotimer.activity.TimerHomeActivity;
import com.brimelin.holotimer.fragment.GeneralSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Every preference key the tests read starts with this prefix.
     */
    static final String PREF = "com.brimelin.holotimer.pref.";

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the settings from the home screen's menu and the header with the title. */
    static PreferenceActivity openHeader(String title) {
        Hosts.service();
        TimerHomeActivity home = Robolectric.buildActivity(TimerHomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsHoloActivity.class.getName(), intent.getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(SettingsHoloActivity.class, intent).setup().get();
        ListAdapter headers = settings.getListView().getAdapter();
        assertEquals(2, headers.getCount());
        assertEquals("General", ((PreferenceActivity.Header) headers.getItem(0)).getTitle(settings.getResources()).toString());
        assertEquals("About", ((PreferenceActivity.Header) headers.getItem(1)).getTitle(settings.getResources()).toString());
        // Any title other than "General" picks the second header.
        int position = title.equals("General") ? 0 : 1;
        settings.getListView().performItemClick(null, position, position);
        return settings;
    }

    static Fragment shown(Activity activity) {
        // The fragment a header click adds only exists once pending transactions run. The first
        // fragment in the manager is taken to be the one shown.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().getFragments().get(0);
    }

    /** Clicks the preference on its screen, as a tap on its row would. */
    static void click(PreferenceScreen screen, Preference preference) {
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Matching by identity, not by key, so the row must hold this same Preference object.
            if (rows.getItem(i) == preference) {
                // Clicking by index goes down the same path as tapping the row, so the
                // preference's own click handling runs.
                screen.onItemClick(null, null, i, i);
                return;
            }
        }
        throw new AssertionError("not shown: " + preference.getKey());
    }

    @Test
    public void generalSettingsStoreEachChoiceAndShowIt() {
        PreferenceActivity activity = openHeader("General");
        PreferenceFragment general = (PreferenceFragment) shown(activity);
        assertTrue(general instanceof GeneralSettingsFragment);

        ListPreference vibrate = (ListPreference) general.findPreference(PREF + "SHOULD_VIBRATE");
        assertEquals("Never", vibrate.getSummary().toString());
        // The change listener is called directly. It must both store the new value and update the
        // summary, which was "Never" before any choice.
        vibrate.getOnPreferenceChangeListener().onPreferenceChange(vibrate, "silent");
        assertEquals("silent", prefs().getString(PREF + "SHOULD_VIBRATE", null));
        assertEquals("Only in silent mode", vibrate.getSummary().toString());

        ListPreference dismiss = (ListPreference) general.findPreference(PREF + "AUTO_DISMISS");
        assertEquals("After 30 seconds", dismiss.getSummary().toString());
        // "120seconds" is stored as given and shown as "After 2 minutes".
        dismiss.getOnPreferenceChangeListener().onPreferenceChange(dismiss, "120seconds");
        assertEquals("120seconds", prefs().getString(PREF + "AUTO_DISMISS", null));
        assertEquals("After 2 minutes", dismiss.getSummary().toString());

        Preference audio = general.findPreference(PREF + "AUDIO_FEEDBACK");
        click(general.getPreferenceScreen(), audio);
        // getBoolean defaults to true here, so the check passes only if false was actually stored.
        assertTrue(!prefs().getBoolean(PREF + "AUDIO_FEEDBACK", true));

        Preference ringtone = general.findPreference(PREF + "RINGTONE");
        Uri chosen = Uri.parse("android.resource://com.brimelin.holotimer/raw/strange_love");
        // Registers the chosen URI with the shadow media player as 1000 ms of media, so loading
        // that ringtone succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, chosen), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(general.getPreferenceScreen(), ringtone);
        // The picker intent is only peeked, not removed, before the result is sent back to it.
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(chosen.toString(), prefs().getString(PREF + "RINGTONE", null));
        // The stored value is the URI string, while the summary shows the ringtone's title.
        assertEquals("strange_love", ringtone.getSummary().toString());

        click(general.getPreferenceScreen(), ringtone);
        picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // A result with no picked URI is stored as "silent".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("silent", prefs().getString(PREF + "RINGTONE", null));
    }

    @Test
    public void withoutAVibratorTheVibrateChoiceIsGone() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // When the device reports no vibrator, the vibrate choice is removed and the other choices
        // stay.
        shadowOf(vibrator).setHasVibrator(false);
        PreferenceFragment general = (PreferenceFragment) shown(openHeader("General"));
        assertNull(general.findPreference(PREF + "SHOULD_VIBRATE"));
        assertTrue(general.findPreference(PREF + "AUTO_DISMISS") != null);
    }

    /** Checks an about screen's texts and links. */
    static void checkAbout(Activity activity, View about) {
        assertEquals("Version 2.0", ((TextView) about.findViewById(R.id.version_text_field)).getText().toString());
        assertEquals("Copyright © Brimelin", ((TextView) about.findViewById(R.id.copyright_text_field)).getText().toString());

        about.findViewById(R.id.about_icons_link).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://androidicons.com", browser.getDataString());

        about.findViewById(R.id.about_sounds_link).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sounds@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Timer Sounds!", send.getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.about_send_feedback).performClick();
        // Only the wrapped send intent is checked for feedback, not the chooser's action.
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Timer Feedback", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutFromTheHeaderAndFromTheLegacyListShowsVersionAndLinks() {
        PreferenceActivity settings = openHeader("About");
        checkAbout(settings, shown(settings).getView());

        SettingsActivity legacy = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // In the legacy list, position 1 opens About and position 0 opens General.
        legacy.getListView().performItemClick(null, 1, 1);
        Intent intent = shadowOf(legacy).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("About", about.getActionBar().getTitle().toString());
        // The root view of the version field contains the whole about layout, so checkAbout can
        // find every link from it.
        checkAbout(about, about.findViewById(R.id.version_text_field).getRootView());
    }

    @Test
    public void legacyGeneralSettingsStoreTheSameChoices() {
        SettingsActivity legacy = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        legacy.getListView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(legacy).getNextStartedActivity();
        assertEquals(GeneralSettingsActivity.class.getName(), intent.getComponent().getClassName());
        GeneralSettingsActivity general = Robolectric.buildActivity(GeneralSettingsActivity.class, intent).setup().get();

        ListPreference vibrate = (ListPreference) general.findPreference(PREF + "SHOULD_VIBRATE");
        vibrate.getOnPreferenceChangeListener().onPreferenceChange(vibrate, "always");
        assertEquals("always", prefs().getString(PREF + "SHOULD_VIBRATE", null));
        assertEquals("Always", vibrate.getSummary().toString());

        ListPreference dismiss = (ListPreference) general.findPreference(PREF + "AUTO_DISMISS");
        dismiss.getOnPreferenceChangeListener().onPreferenceChange(dismiss, "never");
        assertEquals("never", prefs().getString(PREF + "AUTO_DISMISS", null));
        assertEquals("Never", dismiss.getSummary().toString());

        Preference ringtone = general.findPreference(PREF + "RINGTONE");
        click(general.getPreferenceScreen(), ringtone);
        // In the legacy screen, the preference activity itself starts the ringtone picker and
        // receives its result.
        Intent picker = shadowOf(general).peekNextStartedActivityForResult().intent;
        shadowOf(general).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("silent", prefs().getString(PREF + "RINGTONE", null));
    }

    @Test
    public void audioFeedbackSettingDecidesWhetherTheDialTicks() throws Exception {
        // Runs once with feedback off and once with it on, committing the flag before the screen
        // is built.
        for (boolean feedback : new boolean[] { false, true }) {
            prefs().edit().putBoolean(PREF + "AUDIO_FEEDBACK", feedback).commit();
            CreateTimerActivity create = Robolectric.buildActivity(CreateTimerActivity.class).setup().get();
            Hosts.idle();
            View dial = create.findViewById(R.id.timer_view);
            // The dial's sound pool is read from its mSoundPool field so the shadow can report
            // which sounds played.
            ShadowSoundPool sounds = shadowOf((SoundPool) Hosts.field(dial, "mSoundPool"));
            create.findViewById(R.id.timer_second_arrow_up).performClick();
            Hosts.draw(dial);
            // The increment sound must have played exactly when feedback is on.
            assertEquals(feedback, sounds.wasResourcePlayed(R.raw.sonar_increment));
        }
    }
}
