/*
 * Drives an autocomplete list: the full item list stays unchanged, a Filter picks the items
 * containing the typed text, and the adapter shows only that filtered list. The count reported to
 * the widget comes from visibleCount, which is 0 until a filter pass publishes results, so nothing
 * is displayed before the first filtering. When a suggestion is chosen, the filter finds the
 * matching entry in the shared TimestampedMap and calls setTimestamp on its key.
 */
package app.reservations.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

public class SuggestionAdapter extends ArrayAdapter<String> {

    /**
     * Source for every filter pass; it is filled once in the constructor and never replaced.
     */
    private ArrayList<String> allItems;
    /**
     * Current filter result read by getItem and getView; publishResults swaps in a whole new list.
     */
    private ArrayList<String> filteredItems;
    /**
     * Row count the widget sees; publishResults and notifyDataSetChanged keep it equal to
     * filteredItems.size().
     */
    private int visibleCount = 0;
    TimestampedMap<Long, String> suggestionMap;


    /**
     * Both lists are filled element by element from the array, so later changes to the caller's
     * array do not alter them.
     */
    public SuggestionAdapter(Context context, int textViewResId, String[] allItems,
                             TimestampedMap<Long, String> fullPersMap) {
        super(context, R.layout.cu_sugestion_list_item, allItems);
        this.suggestionMap = fullPersMap;
        filteredItems = new ArrayList<String>();
        this.allItems = new ArrayList<String>();
        for (int entry = 0; entry < allItems.length; entry++) {
            filteredItems.add(allItems[entry]);
            this.allItems.add(allItems[entry]);
        }
    }

    @Override
    public String getItem(int position) {
        // Returns "" instead of throwing when position is past the filtered list, e.g. position 3
        // on a list of 2 items.
        String item = "";
        if (!filteredItems.isEmpty() && position < filteredItems.size()) {
            item = filteredItems.get(position);
        }
        return item;
    }

    @Override
    public int getCount() {
        return visibleCount;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                // Texts are compared after trimming, so a result "Ann " matches a map value "Ann".
                // Only the first matching key gets the timestamp call, then the loop stops.
                for (Long key : suggestionMap.keySet()) {
                    if (suggestionMap.get(key).trim().equals(resultValue.toString().trim())) {
                        suggestionMap.setTimestamp(key);
                        break;
                    }
                }
                return (String) resultValue;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // With a null constraint, values stays null and count stays 0, so publishResults
                // keeps the old list and invalidates the view.
                if (constraint != null) {
                    // Filtering runs on a worker thread, so it reads a clone of allItems rather
                    // than the field itself.
                    ArrayList<String> suggestions = (ArrayList<String>) allItems.clone();

                    ArrayList<String> filteredNumbers = new ArrayList<String>();
                    String lowerCaseV = constraint.toString().toLowerCase();
                    String prefix = lowerCaseV.isEmpty() ? ".*" : ".*" + lowerCaseV.toLowerCase() + ".*";
                    prefix = prefix.toLowerCase();

                    // The match is a case-insensitive substring test. Typing "an" keeps "Ann" and
                    // "Joanna" but drops "Bob", and an empty constraint keeps every item.
                    for (int entry = 0; entry < suggestions.size(); entry++) {
                        if (suggestions.get(entry).toLowerCase().contains
                                (constraint.toString().toLowerCase())) {
                            filteredNumbers.add(suggestions.get(entry));
                        }
                    }
                    results.values = filteredNumbers;
                    results.count = filteredNumbers.size();
                }
                return results;
            }

            // controls UI
            @Override
            protected void publishResults(CharSequence contraints, FilterResults results) {
                // The list and visibleCount are replaced before notifying, so the widget reads the
                // new size when it redraws.
                if (results != null && results.values != null) {
                    filteredItems = (ArrayList<String>) results.values;
                    visibleCount = filteredItems.size();
                }
                // An empty result invalidates the data set instead of reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String currentItem = SuggestionAdapter.this.getItem(position);

        // Reuses the recycled row view the list passes in, and inflates the suggestion row layout
        // only when there is none.
        if (convertView == null) { // inflated only if it was not available
            convertView = LayoutInflater.from(SuggestionAdapter.this.getContext())
                    .inflate(R.layout.cu_sugestion_list_item, parent, false);
        }

        TextView nameTxtView = convertView.findViewById(R.id.cu_name_tv);
        if (nameTxtView != null) {
            nameTxtView.setText(currentItem);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Resyncs visibleCount so that any call to notifyDataSetChanged also updates the count
        // shown.
        visibleCount = filteredItems.size();
        super.notifyDataSetChanged();
    }
}
