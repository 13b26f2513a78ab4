package com.velvero.mangasuki.ui.browse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Genre groups with a checkable row per genre. Flags live in one flat list, one per genre in
 * group order, and a tap on a row flips its flag.
 */
public class GenresListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<String> groups;
    private final Map<String, List<String>> data;
    private final List<Boolean> selected;

    /**
     * The selected list is shared with the caller and changed in place.
     */
    public GenresListAdapter(Context context, List<String> groups, Map<String, List<String>> data, List<Boolean> selected) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.data = data;
        this.selected = selected;
    }

    public List<Boolean> getSelected() {
        return selected;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = data.get(groups.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView title = convertView.findViewById(android.R.id.text1);
        title.setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        CheckedTextView item = convertView.findViewById(android.R.id.text1);
        final int index = flatIndex(groupPosition, childPosition);
        item.setText((String) getChild(groupPosition, childPosition));
        item.setChecked(isSelected(index));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(index);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Position of a genre in the flat flag list: the sizes of the groups before it plus its
     * position in its own group.
     */
    private int flatIndex(int groupPosition, int childPosition) {
        int index = childPosition;
        for (int i = 0; i < groupPosition; i++) {
            index += getChildrenCount(i);
        }
        return index;
    }

    private boolean isSelected(int index) {
        if (index >= selected.size()) {
            return false;
        }
        List<?> flags = selected;
        Object flag = flags.get(index);
        return Boolean.TRUE.equals(flag);
    }

    /**
     * A saved list shorter than the genre list is padded with false first.
     */
    private void toggle(int index) {
        while (selected.size() <= index) {
            selected.add(false);
        }
        selected.set(index, !isSelected(index));
    }
}
