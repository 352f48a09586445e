package com.zalverel.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.tools.Constants;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import zalverel.android.racingbiz.R;

public class ShakeSensorDialogFragment extends DialogFragment
{

    /**
     * Argument key for the address used to prefill the field when no saved text is restored.
     */
    public static final String ADDRESS = "address";
    /**
     * Text to prefill, taken from saved state, then from the ADDRESS argument, or set by
     * showDemoModeAlert before the dialog is shown again.
     */
    private String lastUrl;
    private EditText input;

    public ShakeSensorDialogFragment()
    {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        if (savedInstanceState != null)
        {
            String savedUrl = savedInstanceState.getString(Constants.SAVED_URL, "");

            // Blank saved text leaves lastUrl unchanged, so the argument or the stored root URL
            // can still fill the field.
            if (savedUrl.length() > 0)
            {
                lastUrl = savedUrl;
            }
        }

        //if no address set in current instance
        if (lastUrl == null)
        {
            // Expects the fragment to carry an arguments bundle; a missing ADDRESS key leaves
            // lastUrl null.
            lastUrl = getArguments().getString(ADDRESS);
        }


        input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);

        if (lastUrl == null)
        {
            String rootUrl = AppPreferences.getValue(SettingsUtils.ROOT_URL, "http://");
            input.setText(rootUrl);
        }
        else
        {
            input.setText(lastUrl);
        }

        // Puts the cursor after the prefilled text.
        input.setSelection(input.getText().length());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.demo_mode)
                .setMessage(R.string.demo_mode_inst)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final Editable value = input.getText();

                        // Empty input shows an error alert and contacts no server.
                        if (value.toString().length() == 0)
                        {
                            //show popup
                            showDemoModeAlert(getActivity(),
                                    AppResources.getString(R.string.demo_mode_wrong_url),
                                    value.toString());
                        }
                        else
                        {
                            String rootUrl = value.toString();

                            if (!(rootUrl.startsWith("http://") || rootUrl.startsWith("https://")))
                            {
                                rootUrl = "http://" + rootUrl;
                            }

                            // Both values are final so the anonymous task can capture them;
                            // pluginUrl is the root followed by SettingsUtils.getPluginUrl().
                            final String pluginUrl = rootUrl + SettingsUtils.getPluginUrl();
                            final String checkedRootUrl = rootUrl;
                            // This dialog is gone when the answer comes, so its activity is kept.
                            final Activity activity = getActivity();

                            // The site is asked off the main thread; the answer is handled on it.
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... params) {
                                    ZalverelAPI zalverelAPI = new ZalverelAPI();
                                    return zalverelAPI.getPluginVersion(pluginUrl);
                                }

                                @Override
                                protected void onPostExecute(String version) {
                                    boolean isWebServerFound = true;
                                    boolean isPluginFound = true;

                                    // A null version is treated as no plugin found at this root.
                                    if (version == null)
                                    {
                                        isPluginFound = false;
                                        // show popup
                                        showDemoModeAlert(activity,
                                                AppResources.getString(R.string.demo_mode_no_plugin),
                                                value.toString());
                                    }

                                    // Only a returned version gets this far. The root and plugin
                                    // URLs are stored before the restart, so they are in place
                                    // when the app starts again.
                                    if (isWebServerFound && isPluginFound)
                                    {
                                        AppPreferences.putValue(SettingsUtils.ROOT_URL, checkedRootUrl);
                                        AppPreferences.putValue(SettingsUtils.PLUGIN_URL, pluginUrl);

                                        Toast.makeText(BaseApplication.getContext(), R.string.demo_mode_enabled, Toast.LENGTH_LONG).show();

                                        Utils.cleanCacheAndRestartApp(activity);
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog and stores nothing.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
    }

    /**
     * Saves the current field text for onCreateDialog to restore. input is still null if the
     * dialog was never built.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (input != null)
        {
            outState.putString(Constants.SAVED_URL, input.getText().toString());
        }
    }

    /**
     * Shows reason in a separate alert. Its OK stores the rejected text in lastUrl and shows this
     * same fragment again, so onCreateDialog prefills the field with it.
     */
    private void showDemoModeAlert(Activity activity, String reason, final String lastUrl)
    {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.demo_mode)
                .setMessage(reason)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ShakeSensorDialogFragment.this.lastUrl = lastUrl;
                        // The fragment manager comes from the passed activity, which the caller
                        // supplies rather than this fragment's current one.
                        ShakeSensorDialogFragment.this.show(activity.getFragmentManager(), "ShakeSensorDialog");
                    }
                }).show();
    }

}
