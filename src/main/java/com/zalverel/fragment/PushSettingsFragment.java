/*
 * Settings screen for push notifications, with a master switch and one switch per notification tag
 * built from the configured notification items. The tag choices are stored as two sets, checked
 * and unchecked, in AppPreferences; a tag found in neither set counts as checked. Tapping a tag
 * row copies its state into the list, and saveSettings stores both sets and refreshes the tags
 * through NotificationManager. The master switch stores the push preference, sets the OneSignal
 * subscription, enables or dims the tag list and toggles notifications.
 */
package com.zalverel.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.zalverel.application.AppPreferences;
import com.zalverel.config.AppSettings;
import com.zalverel.config.Config;
import com.zalverel.config.model.Notification;
import com.zalverel.push.NotificationManager;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.Utils;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import zalverel.android.racingbiz.R;

public class PushSettingsFragment extends Fragment {
    public static final String TAG_ALL = "all";
    public static final String CHECKED_TAGS = "checkedTags";
    public static final String UNCHECKED_TAGS = "uncheckedTags";
    private ListView tagList;
    private ArrayAdapter<String> adapter;
    /**
     * Tag values, index for index with the labels shown in the rows.
     */
    private ArrayList<String> tags;
    private MySharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_push_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /*
     * Инициализация контролов
     */
    private void init(View view) {
        // Both sets are written by saveSettings.
        Set<String> checkedTags = AppPreferences.getValue(CHECKED_TAGS, new HashSet<String>());
        Set<String> uncheckedTags = AppPreferences.getValue(UNCHECKED_TAGS, new HashSet<String>());

        ArrayList<String> tagsLocalized = new ArrayList<>();
        tags = new ArrayList<>();

        // Labels and tags are added in the same order, so row i maps to tags.get(i).
        for (Notification notification : AppSettings.instance().getNotificationItems()) {
            tagsLocalized.add(notification.getLabel());
            tags.add(notification.getTag());
        }

        Switch pushSwitch = (Switch) view.findViewById(R.id.button_push_notifications);
        AppSettings appSettings = AppSettings.instance();
        final String active_switch_color = appSettings.getActiveSwitchColor();
        final String inactive_switch_color = appSettings.getInactiveSwitchColor();
        final String active_switch_background_color = appSettings.getActiveSwitchBackgroundColor();
        final String inactive_switch_background_color = appSettings.getInactiveSwitchBackgroundColor();
        Drawable thumbDrawable = DrawableCompat.wrap(pushSwitch.getThumbDrawable());
        // The master switch gets only a thumb tint; the tag rows also tint their track.
        DrawableCompat.setTintList(thumbDrawable, Utils.selectorForColor(active_switch_color, inactive_switch_color));

        if (Config.instance().isRtlEnabled()) {
            try {
                getActivity().findViewById(android.R.id.content).setTextDirection(View.TEXT_DIRECTION_RTL);
                pushSwitch.setTextDirection(View.TEXT_DIRECTION_RTL);
            } catch (NullPointerException ignored) {
            }
        }

        tagList = (ListView) view.findViewById(R.id.tag_list);
        String[] localizedTags = tagsLocalized.toArray(new String[tagsLocalized.size()]);
        // Each row view is a Switch. A new click listener is set on every getView call, so a
        // recycled row reports its current position.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.fragment_settings_push_item, localizedTags) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setOnClickListener(new SwitchClickedListener(position));
                Switch s = (Switch) view;
                Drawable thumbDrawable = DrawableCompat.wrap(s.getThumbDrawable());
                Drawable trackDrawable = DrawableCompat.wrap(s.getTrackDrawable());
                DrawableCompat.setTintList(thumbDrawable, Utils.selectorForColor(active_switch_color, inactive_switch_color));
                DrawableCompat.setTintList(trackDrawable, Utils.selectorForColor(active_switch_background_color, inactive_switch_background_color));
                return view;
            }
        };

        tagList.setAdapter(adapter);
        // Posted to run on a later pass of the UI thread, after the adapter has been attached.
        tagList.post(new Runnable() {
            @Override
            public void run() {

                Utils.setListViewHeightBasedOnItems(tagList);
            }
        });

        preferences = new MySharedPreferences(getActivity());
        Boolean isPush = preferences.getPreferencesPush();
        pushSwitch.setChecked(isPush);
        tagList.setEnabled(isPush);
        // With push off, the tag list is disabled and drawn at about a third of full opacity.
        tagList.setAlpha(isPush ? 1f : 0.33f);
        int checkedTagCount = 0;
        // Example: tags [a, b, c] with checked {a} and unchecked {b} give a on, b off and c on,
        // because a new tag in neither set defaults to on. The count is then 2.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (checkedTags.contains(tags.get(i))) {
                checkedTagCount++;
                tagList.setItemChecked(i, true);
            } else if (uncheckedTags.contains(tags.get(i))) {
                tagList.setItemChecked(i, false);
            } else {
                checkedTagCount++;
                tagList.setItemChecked(i, true);
            }
        }
        // When push is on but no tag is checked, every tag is checked and the sets are saved.
        // Enabled push therefore keeps at least one tag whenever the list is not empty.
        if (isPush && checkedTagCount == 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                tagList.setItemChecked(i, true);
                saveSettings();
            }
        }

        // Attached after setChecked(isPush), so setting the initial state does not track an event
        // or change the subscription.
        pushSwitch.setOnCheckedChangeListener(new ReceiveNotificationsCheckedChangeListener());
        preferences.setPreferencesPush(pushSwitch.isChecked());
        pushSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Splits every row by its checked state into the two stored sets, then records whether all
     * tags are on. With 3 tags and 3 checked the flag is true; with an empty list, 0 equals 0, so
     * it is also true.
     */
    private void saveSettings() {
        Set<String> checkedTagItems = new HashSet<>();
        Set<String> uncheckedTagItems = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (tagList.isItemChecked(i)) {
                checkedTagItems.add(tags.get(i));
            } else {
                uncheckedTagItems.add(tags.get(i));
            }
        }

        AppPreferences.putValue(CHECKED_TAGS, checkedTagItems);
        AppPreferences.putValue(UNCHECKED_TAGS, uncheckedTagItems);
        preferences.setPreferencesAll(checkedTagItems.size() == adapter.getCount());
        // update tags
        NotificationManager.updateTags();
    }

    class SwitchClickedListener implements View.OnClickListener {

        private final int position;

        SwitchClickedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The Switch has already toggled when its click listener runs, so its new state is
            // copied into the list's checked state before saving.
            tagList.setItemChecked(position, ((Switch) v).isChecked());
            saveSettings();
        }
    }

    class ReceiveNotificationsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The event name is notifications_enabled or notifications_disabled.
            EventsTracker.getTracker().trackSettingsAction("notifications_" + (isChecked ? "enabled" : "disabled"));

            preferences.setPreferencesPush(isChecked);
            // The subscription follows the value just stored.
            OneSignal.setSubscription(preferences.getPreferencesPush());
            tagList.setEnabled(isChecked);
            tagList.setAlpha(isChecked ? 1f : 0.33f);
            NotificationManager.toggleNotifications(isChecked);
        }
    }
}
