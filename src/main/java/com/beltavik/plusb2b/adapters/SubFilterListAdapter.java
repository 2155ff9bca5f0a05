/*
 * Shows filter rows by their FIELD02 name, with generic rows extended by three more fields. A tap
 * anywhere on a row is reported through StringMapCallback together with the mode the adapter was
 * built with.
 */
package com.beltavik.plusb2b.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.callbacks.StringMapCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a filter list (generic, usage or category) by name; a tap hands the row and the filter
 * mode to the listener.
 */
public final class SubFilterListAdapter extends RecyclerView.Adapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> items;
    /**
     * Compared with equals, so only the exact string "GENERIC" adds the extra fields.
     */
    String mode;
    StringMapCallback listener;

    public SubFilterListAdapter(Context context, ArrayList<HashMap<String, String>> items, String mode, StringMapCallback listener) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_subfilter_list, parent, false);
        return new SubFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubFilterViewHolder viewHolder = (SubFilterViewHolder) holder;
        final HashMap<String, String> item = items.get(position);
        // A missing FIELD02 starts the name empty; trimming removes padding from the stored text.
        String name = item.get("FIELD02") == null ? "" : item.get("FIELD02").trim();
        // A generic is listed with its strength and form, as the generic product list names it.
        if (mode.equals("GENERIC")) {
            // Example: FIELD02 "Paracetamol ", GENF03 "500mg", no GENF05 and GENF06 "Tablet" give
            // "Paracetamol 500mg Tablet"; missing keys are skipped.
            for (String key : new String[]{"GENF03", "GENF05", "GENF06"}) {
                if (item.get(key) != null)
                    name += " " + item.get(key).trim();
            }
        }
        viewHolder.nameText.setText(name);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the original map, not the built display name.
                listener.onStringMap(item, mode);
            }
        });
    }

    public final class SubFilterViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public SubFilterViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvFilterName);
        }
    }
}
