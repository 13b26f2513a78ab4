/*
 * Maps spinner positions to ParseManga enum values. IndexToSort maps 0 to 3 onto follow, view,
 * rating and uploaded, and IndexToState maps 0 to 2 onto all, completed and ongoing. An index
 * outside those ranges, including a negative one, falls through the switch and keeps the default:
 * follow for sort, all for state.
 */
package com.velvero.mangasuki.ui.browse.utils;

import com.velvero.mangasuki.tools.ParseManga;

public class FilterIndex {
    public static ParseManga.Sort IndexToSort(int index){
        ParseManga.Sort sort = ParseManga.Sort.follow;

        switch (index){
            case 0:
                sort = ParseManga.Sort.follow;
                break;
            case 1:
                sort = ParseManga.Sort.view;
                break;
            case 2:
                sort = ParseManga.Sort.rating;
                break;
            case 3:
                sort = ParseManga.Sort.uploaded;
                break;
        }

        return sort;
    }

    public static ParseManga.State IndexToState(int index){
        ParseManga.State state = ParseManga.State.all;

        switch (index){
            case 0:
                state = ParseManga.State.all;
                break;
            case 1:
                state = ParseManga.State.completed;
                break;
            case 2:
                state = ParseManga.State.ongoing;
                break;
        }

        return state;

    }
}
