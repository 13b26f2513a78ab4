/*
 * Shows a bottom sheet where the user picks a sort order, a status and a set of genres for
 * browsing, and keeps those choices in SharedPreferences under "orderBy", "status" (spinner
 * positions) and "selected_genres" (a JSON array of booleans). onCreateView seeds or loads the
 * genre flags, fills both spinners from the current manga source and the status array, and
 * restores the saved positions. Apply and Reset both write the preferences and commit them, then
 * call ButtonClicked. ButtonClicked turns the spinner positions into a sort query string and a
 * ParseManga.State, passes them to the listener and dismisses the sheet.
 */
package com.velvero.mangasuki.ui.browse.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.velvero.mangasuki.R;
import com.velvero.mangasuki.tools.ParseManga;
import com.velvero.mangasuki.ui.browse.adapters.GenresListAdapter;
import com.velvero.mangasuki.ui.browse.data.FilterListData;
import com.velvero.mangasuki.ui.browse.data.MangaSources;
import com.velvero.mangasuki.ui.browse.utils.FilterIndex;

import java.util.ArrayList;
import java.util.List;

public class FiltersDialog extends BottomSheetDialogFragment {


    private Button resetBtn;
    private Button applyBtn;

    ExpandableListView genresListView;
    GenresListAdapter genresListAdapter;

    private Spinner orderBySpinner;
    private Spinner statusSpinner;



    /**
     * Holds one flag per genre of the current source. It is seeded with one false per genre, or
     * loaded from "selected_genres", and then handed to the genres adapter.
     */
    List<Boolean> selected = new ArrayList<>();

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * The listener is kept in mListener, declared at the bottom of the class, and ButtonClicked
     * calls it; newInstance only delegates here.
     */
    public FiltersDialog(FiltersListener listener) {
        mListener = listener;
    }

    public static FiltersDialog newInstance(FiltersListener itemClickListener) {
        return new FiltersDialog(itemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_filters, container, false);

        sharedPref = getContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        Gson gson = new Gson();

        // On first use there is no stored list, so one false per genre is written. For example, 40
        // genres become a JSON array of 40 false values, and commit writes it synchronously before
        // the view is built.
        if(!sharedPref.contains("selected_genres")){

            MangaSources.MangaSource source = MangaSources.getMangaSource(sharedPref);

            for(int i=0;i<FilterListData.getGenres(source).size();i++){
                selected.add(false);
            }

            editor.putString("selected_genres",gson.toJson(selected));
            editor.commit();
        } else {
            String json = sharedPref.getString("selected_genres", "");
            // Reads back the stored array as it was saved. Its length is whatever was last
            // written, and it is not resized here.
            selected = gson.fromJson(json, ArrayList.class);

        }

        orderBySpinner  = view.findViewById(R.id.order_spinner);
        statusSpinner = view.findViewById(R.id.status_spinner);
        resetBtn = view.findViewById(R.id.reset_filters_btn);
        applyBtn = view.findViewById(R.id.apply_filters_btn);

        genresListView = view.findViewById(R.id.genresList);





        MangaSources.MangaSource source = MangaSources.getMangaSource(sharedPref);


        // Passes the adapter the group names (the key set of the source's data map), the map
        // itself and the selection flags; getSelected later reads the flags back for Apply.
        genresListAdapter = new GenresListAdapter(getContext(), new ArrayList<>(FilterListData.getData(source).keySet()),FilterListData.getData(source),selected);
        genresListView.setAdapter(genresListAdapter);
        genresListView.setNestedScrollingEnabled(true);

        // A position in this spinner is used as an index into getSortByQuery for the same source
        // in ButtonClicked, so the two lists must keep the same order and length.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,FilterListData.getSortByOptions(source));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        orderBySpinner.setAdapter(adapter);

        // Status positions go to FilterIndex.IndexToState, where 0 is all, 1 is completed and 2 is
        // ongoing, so R.array.status must list them in that order.
        ArrayAdapter<CharSequence> statusAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.status, android.R.layout.simple_spinner_item);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        statusSpinner.setAdapter(statusAdapter);

        // Restores the last saved positions, or position 0 when nothing has been saved yet.
        orderBySpinner.setSelection(sharedPref.getInt("orderBy",0));
        statusSpinner.setSelection(sharedPref.getInt("status",0));



        // Writes the defaults: both positions become 0 and the genre list is rebuilt as all false,
        // sized to the current source's genres, then committed.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("orderBy",0);
                editor.putInt("status",0);
                selected = new ArrayList<>();
                for(int i=0;i<FilterListData.getGenres(MangaSources.getMangaSource(sharedPref)).size();i++){
                    selected.add(false);
                }
                editor.putString("selected_genres",gson.toJson(selected));
                editor.commit();
                // ButtonClicked reads the spinners, so they show the defaults first.
                orderBySpinner.setSelection(0);
                statusSpinner.setSelection(0);

                ButtonClicked();
            }
        });

        // Saves the current spinner positions and the adapter's genre flags. Commit writes them
        // synchronously, so they are stored before the listener is notified.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("orderBy",orderBySpinner.getSelectedItemPosition());
                editor.putInt("status",statusSpinner.getSelectedItemPosition());
                editor.putString("selected_genres",gson.toJson(genresListAdapter.getSelected()));
                editor.commit();

                ButtonClicked();
            }
        });

        return view;

    }

    /**
     * For example, sort position 2 picks getSortByQuery(source).get(2), and status position 1 maps
     * through FilterIndex to completed. Position 0 keeps State.all without the lookup.
     */
    private void ButtonClicked(){
        String query = FilterListData.getSortByQuery(MangaSources.getMangaSource(sharedPref)).get(orderBySpinner.getSelectedItemPosition());
        ParseManga.State state = ParseManga.State.all;
        if(statusSpinner.getSelectedItemPosition() != 0)
            state = FilterIndex.IndexToState(statusSpinner.getSelectedItemPosition());


        mListener.onButtonClicked(query,state);
        dismiss();
    }

    /**
     * Closes the sheet whenever the fragment pauses, for example when the app goes to the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }


    public interface FiltersListener {
        void onButtonClicked(String query, ParseManga.State state);
    }

    private FiltersListener mListener;
}
