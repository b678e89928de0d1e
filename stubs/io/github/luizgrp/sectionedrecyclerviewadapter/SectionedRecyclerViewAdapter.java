// Stand-in for the SectionedRecyclerViewAdapter library (not served here): a RecyclerView adapter
// that shows its sections one after another.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    private static final int VIEW_TYPE_QTY = 6;

    private final List<Section> sections = new ArrayList<>();

    /**
     * Returns nothing here, where the library hands back a generated key for the added section.
     */
    public void addSection(Section section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    /**
     * Every section is counted and shown here; the library skips sections that were set invisible.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        for (Section s : sections) count += s.getSectionItemsTotal();
        return count;
    }

    // The section index times VIEW_TYPE_QTY, plus the kind of row.
    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section s = sections.get(i);
            int end = start + s.getSectionItemsTotal();
            if (position < end) {
                boolean header = s.hasHeader() && position == start;
                return i * VIEW_TYPE_QTY + (header ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED);
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }

    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section s = sections.get(viewType / VIEW_TYPE_QTY);
        boolean header = viewType % VIEW_TYPE_QTY == VIEW_TYPE_HEADER;
        int layout = header ? s.parameters.headerResourceId : s.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? s.getHeaderViewHolder(view) : s.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section s : sections) {
            int end = start + s.getSectionItemsTotal();
            if (position < end) {
                if (s.hasHeader() && position == start) {
                    s.onBindHeaderViewHolder(holder);
                } else {
                    s.onBindItemViewHolder(holder, position - start - (s.hasHeader() ? 1 : 0));
                }
                return;
            }
            start = end;
        }
    }
}
