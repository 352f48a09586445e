/*
 * Stand-in for ShortcutBadger as bundled in the OneSignal Android SDK
 * (com.onesignal.shortcutbadger), removeCount only. No launcher here shows badges, so there is
 * no count to remove: it answers false, as the library does when no badge launcher is found.
 */
package com.onesignal.shortcutbadger;

import android.content.Context;

public final class ShortcutBadger {

    private ShortcutBadger() {
    }

    public static boolean removeCount(Context context) {
        return false;
    }
}
