/*
 * Builds the settings screen: onCreateView inflates the layout, reads the current values from one
 * private SharedPreferences file, and wires each row to a choice dialog, an outside intent or a
 * MainActivity call. Each choice dialog writes the selection through the shared editor with
 * commit. It then calls the matching set...Text method, which rereads the preference and refreshes
 * its label, so a label shows what was stored rather than what was tapped. A preference listener
 * shows or hides the subscription row as membership keys change. The set...Text and show...Dialog
 * methods use views and preferences assigned in onCreateView, so they need it to have run first.
 */
package com.velvero.mangasuki.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velvero.mangasuki.MainActivity;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.tools.ParseManga;

import timber.log.Timber;

public class SettingsFragment extends Fragment {

    private SettingsViewModel settingsViewModel;

    /**
     * Kept in a field so the listener stays reachable after registration, since SharedPreferences
     * holds registered listeners weakly; the callback also needs this reference to unregister
     * itself.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener;
    private SharedPreferences sharedPreferences;
    /**
     * One editor shared by every handler; each put is followed by commit, which writes
     * synchronously before returning.
     */
    private SharedPreferences.Editor myEdit;
    private ConstraintLayout rateUsBtn;
    private ConstraintLayout subscribeBtn;
    private ConstraintLayout shareBtn;
    private ConstraintLayout privacyBtn;
    private ConstraintLayout readingModeBtn;
    private ConstraintLayout languageBtn;
    private ConstraintLayout sourceBtn;
    private TextView readingDirectionText;
    private SwitchMaterial notificationToggle;
    private TextView languageOptionText;
    private TextView sourceText;

    /**
     * Reading-direction codes stored under "reading_direction"; they are 1-based, so a code minus
     * one is its row in readingModeOptions.
     */
    final  int LEFT_TO_RIGHT = 1;
    final  int RIGHT_TO_LEFT = 2;
    final int VERTICAL = 3;
    final int VERTICAL_CONTINUES = 4;
    /**
     * Theme codes stored under "darkModeSetting", also 1-based against darkModeOptions; they share
     * numbers with the reading codes but live under a different key.
     */
    final int FOLLOW_SYSTEM = 1;
    final int DARK_MODE = 2;
    final int LIGHT_MODE = 3;
    /**
     * Source codes stored under "sourceOption"; these are 0-based and index sourceOptions
     * directly.
     */
    final int COMICKFUN = 0;
    final int MANGAKAKALOT = 1;
    /**
     * Row order in these arrays must match the code numbering above, since dialogs convert between
     * row and code by position.
     */
    private final String[] readingModeOptions = {"Left to right", "Right to left", "Vertical", "Vertical Continuous"};
    private final String[] darkModeOptions = {"Follow system", "On", "Off"};
    private final String[] sourceOptions = {"ComickFun", "Mangakakalot"};


    private ConstraintLayout darkModeBtn;
    private TextView darkModeOptionText;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        settingsViewModel =
                new ViewModelProvider(this).get(SettingsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        settingsViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
            }
        });
        // Every setting on this screen is read from this named private file, and all writes go
        // through the editor taken from it.
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        rateUsBtn = root.findViewById(R.id.rate_btn);
        subscribeBtn = root.findViewById(R.id.subscription_btn);
        shareBtn = root.findViewById(R.id.share_btn);
        privacyBtn = root.findViewById(R.id.privacy_btn);
        readingModeBtn = root.findViewById(R.id.reading_mode_btn);
        languageBtn = root.findViewById(R.id.language_btn);
        readingDirectionText = root.findViewById(R.id.reading_mode_option);
        languageOptionText = root.findViewById(R.id.language_option);
        notificationToggle = root.findViewById(R.id.notification_toggle);
        darkModeOptionText = root.findViewById(R.id.theme_mode_option);
        darkModeBtn = root.findViewById(R.id.theme_mode_btn);
        sourceBtn = root.findViewById(R.id.source_btn);
        sourceText = root.findViewById(R.id.source_option);
        // Notifications count as on when the key has never been written.
        notificationToggle.setChecked(sharedPreferences.getBoolean("notifications", true));

        // Each toggle is saved at once; nothing else on the screen depends on it.
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Timber.e("Notifications:"+b);
                myEdit.putBoolean("notifications", b);
                myEdit.commit();
            }
        });

        darkModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDarkModeDialog();
            }
        });

        languageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageDialog();
            }
        });

        sourceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSourceOptionsDialog();
            }
        });

        // The subscription row stays visible only when the membership key named by the string
        // resource exists and no subscriptionType is stored. Example: membership present with
        // subscriptionType absent leaves it shown, and any stored subscriptionType hides it.
        if(!sharedPreferences.contains(getActivity().getString(R.string.lifetime_membership)) || sharedPreferences.contains("subscriptionType") )
            subscribeBtn.setVisibility(View.GONE);

        // Handles later writes to the same file. A "lifetime_membership" change shows the row. A
        // "subscriptionType" change hides it and unregisters this listener, so membership changes
        // after that no longer touch the row.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                Timber.e("Changed:"+key);
                if(key.equals("lifetime_membership") ){
                    subscribeBtn.setVisibility(View.VISIBLE);
                    Timber.e("Show subscription");
                }
                if(key.equals("subscriptionType") ){
                    subscribeBtn.setVisibility(View.GONE);
                    Timber.e("Subscribed");
                    prefs.unregisterOnSharedPreferenceChangeListener(listener);
                }
            }
        };
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);

        subscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).showSubscriptionDialog();
            }
        });

        // Besides setting the label, this reapplies the stored night mode each time the view is
        // created.
        setDarkModeOptionText();
        setLanguageText();

        rateUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app's URL in whatever activity handles ACTION_VIEW for it.
                String url = getString(R.string.app_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).loadForm();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                sendIntent.setType("text/plain");

                // Wrapping the send intent in a chooser makes the system show the share picker
                // each time instead of going straight to a remembered target.
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            }
        });

        readingModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReadingModeDialog();
            }
        });
        // Labels are filled only after the views are looked up, since each setter writes into one
        // of them.
        setReadingModeText();


        setSourceOptionText();

        return root;
    }

    public void setReadingModeText(){
        // Default is RIGHT_TO_LEFT when nothing is stored; a value outside 1–4 matches no case and
        // leaves the label as the layout set it.
        int direction =  sharedPreferences.getInt("reading_direction",RIGHT_TO_LEFT);
        switch(direction){
            case LEFT_TO_RIGHT:
                readingDirectionText.setText("Left to Right");
                break;
            case RIGHT_TO_LEFT:
                readingDirectionText.setText("Right to Left");
                break;
            case VERTICAL:
                readingDirectionText.setText("Vertical");
                break;
            case VERTICAL_CONTINUES:
                readingDirectionText.setText("Vertical Continuous");
                break;
        }
    }
    public void showReadingModeDialog(){
        // The stored code is 1-based, so mode - 1 picks the checked row: the default 2 (right to
        // left) checks row 1.
        int mode =  sharedPreferences.getInt("reading_direction",RIGHT_TO_LEFT);
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Reading Mode")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setReadingModeText();
                    }
                })
                .setSingleChoiceItems(readingModeOptions, mode - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row back to code: tapping row 3 stores 4, VERTICAL_CONTINUES. The dialog
                        // stays open after a tap, unlike the theme and source dialogs.
                        myEdit.putInt("reading_direction", which+1);
                        myEdit.commit();
                        setReadingModeText();
                    }
                })
                .show();
    }

    public void showLanguageDialog(){
        // Language is stored as a code, default "gb"; ParseManga.langToIndex turns it into a row
        // of ParseManga.languages, and indexToLang turns a row back. The two must round-trip for
        // the checked row and label to match the stored choice.
        int selectedLangIndex = ParseManga.langToIndex(sharedPreferences.getString("chapters_lang","gb"));
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Language")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    setLanguageText();
                    }
                })
                .setSingleChoiceItems(ParseManga.languages, selectedLangIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the code for the tapped row and refreshes the label while the
                        // dialog stays open.
                        myEdit.putString("chapters_lang", ParseManga.indexToLang(which));
                        myEdit.commit();
                        setLanguageText();
                    }
                })
                .show();
    }

    public void setLanguageText(){
        String lang = sharedPreferences.getString("chapters_lang","gb");
        int index = ParseManga.langToIndex(lang);
        // The label is the ParseManga.languages entry at the index langToIndex gives for the
        // stored code.
        String language = ParseManga.languages[index];
        languageOptionText.setText(language);


    }
    public void setDarkModeOptionText(){
        // Follow system is the default when no theme has been chosen.
        int sett = sharedPreferences.getInt("darkModeSetting", FOLLOW_SYSTEM);

        // An unknown code matches no case, so neither the label nor the night mode changes.
        switch(sett) {
            case FOLLOW_SYSTEM:
                darkModeOptionText.setText("Follow system");
                // setDefaultNightMode applies to the whole process, and changing it can recreate
                // running AppCompat activities.
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case DARK_MODE:
                darkModeOptionText.setText("On");
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case LIGHT_MODE:
                darkModeOptionText.setText("Off");
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }

    public void showDarkModeDialog(){
        // opt - 1 turns the 1-based code into a row: the default FOLLOW_SYSTEM (1) checks row 0.
        int opt = sharedPreferences.getInt("darkModeSetting", FOLLOW_SYSTEM);
        new MaterialAlertDialogBuilder(getActivity()).setTitle("Dark Mode")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setSingleChoiceItems(darkModeOptions, opt - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row back to code: tapping row 2 stores 3, LIGHT_MODE, which
                        // setDarkModeOptionText applies before the dialog closes.
                        myEdit.putInt("darkModeSetting", which + 1);
                        myEdit.commit();
                        setDarkModeOptionText();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void setSourceOptionText(){
        // The 0-based source code indexes sourceOptions with no offset, so the stored value has to
        // be 0 or 1.
        int index = sharedPreferences.getInt("sourceOption", COMICKFUN);
        sourceText.setText(sourceOptions[index]);
    }

    public void showSourceOptionsDialog(){
        // Unlike the reading and theme dialogs, the stored source value is already the row index.
        int selectedOptionIndex = sharedPreferences.getInt("sourceOption", COMICKFUN);

        new MaterialAlertDialogBuilder(getActivity()).setTitle("Sources")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setSingleChoiceItems(sourceOptions, selectedOptionIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the new source and removes the saved "selected_genres" and
                        // "orderBy" values in the same commit, so all three changes are written
                        // together.
                        myEdit.putInt("sourceOption", which);
                        myEdit.remove("selected_genres");
                        myEdit.remove("orderBy");
                        myEdit.commit();
                        setSourceOptionText();
                        dialog.dismiss();
                    }
                })
                .show();
    }



}
