package de.talvovio.meincongstar.features.options.classic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import de.talvovio.livedata.SingleLiveEvent;
import de.talvovio.meincongstar.features.options.mars.OptionHolder;
import de.talvovio.meincongstar.shared.database.AvailableOption;
import de.talvovio.meincongstar.shared.database.BookedOption;
import de.talvovio.meincongstar.shared.database.Footnote;
import de.talvovio.meincongstar.shared.ui.customviews.InfoTextView;
import de.talvovio.penny.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The adapter used for the overview of all booked options as well as the list of all available
 * options.
 */
public class OptionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AvailableOption> availableOptions = Collections.emptyList();
    private List<BookedOption> bookedOptions = Collections.emptyList();
    private OptionListEntryTypes[] optionTypes;
    private int itemCount;
    private final OptionClickListener clickListener;

    private final androidx.fragment.app.FragmentActivity host;

    /**
     * Publishes footnotes related to the displayed option list.
     */
    SingleLiveEvent<List<Footnote>> footnotes = new SingleLiveEvent<>();

    public interface FootnotesListener {
        /**
         * Informs about a new set of footnotes that will apply to the shown options.
         */
        void onFootnotesChanged(List<Footnote> footnotes);
    }

    public OptionsListAdapter(OptionClickListener clickListener,
                       FootnotesListener footnotesListener,
                       androidx.fragment.app.FragmentActivity host) {
        // Field initializers have already set both lists to empty, so this first build yields four
        // entries: both labels and both empty placeholders.
        this.buildEntryTypes();
        // Keeps optionTypes and itemCount in step with the lists. Only onChanged is overridden, so
        // data changes must be announced with notifyDataSetChanged, as both setters do; finer
        // notify calls leave the entry types stale.
        registerAdapterDataObserver(new AdapterObserver());
        this.clickListener = clickListener;
        this.host = host;

        // Forward published footnotes to the listener.
        this.footnotes.observe(host, footnotesListener::onFootnotesChanged);
    }

    /**
     * itemPosition is an adapter position; subtracting the first available item's position gives
     * the list index.
     */
    private void onAvailableOptionClicked(int itemPosition, int firstAvailableOptionPosition, View view) {
        // Hand on the clicked option to the listener.
        clickListener.onOptionClick(
                availableOptions.get(itemPosition - firstAvailableOptionPosition));
    }

    private class AdapterObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // Rebuilds inside the notifyDataSetChanged call, so the new count and types are in
            // place before the RecyclerView lays out again.
            buildEntryTypes();
            super.onChanged();
        }
    }

    enum OptionListEntryTypes {
        BOOKED_LABEL_TYPE,
        BOOKED_EMPTY_LABEL_TYPE,
        BOOKED_ITEM_TYPE,
        AVAILABLE_LABEL_TYPE,
        AVAILABLE_EMPTY_LABEL_TYPE,
        AVAILABLE_ITEM_TYPE
    }

    /**
     * Builds the list used to track, which type of entries are contained in this adapter. The
     * list is indexed by the adapter position.
     */
    private void buildEntryTypes() {
        // One empty label for in case of no options.
        int bookedItems = bookedOptions.isEmpty() ? 1 : bookedOptions.size();
        int availableItems = availableOptions.isEmpty() ? 1 : availableOptions.size();
        // Both labels are always present. Example: 3 booked and 0 available options give 2 + 3 + 1
        // = 6 entries: booked label at 0, booked items at 1 to 3, available label at 4 and the
        // available placeholder at 5.
        itemCount = 2 + bookedItems + availableItems;

        int idx = 0;
        optionTypes = new OptionListEntryTypes[itemCount];

        // The headers need to be added always.
        optionTypes[idx++] = OptionListEntryTypes.BOOKED_LABEL_TYPE;
        if (bookedOptions.isEmpty()) {
            // If there are no booked options entries, add a single item as placeholder.
            optionTypes[idx++] = OptionListEntryTypes.BOOKED_EMPTY_LABEL_TYPE;
        } else {
            Arrays.fill(optionTypes, idx, idx + bookedOptions.size(),
                    OptionListEntryTypes.BOOKED_ITEM_TYPE);
            // No matching advance is needed after the available items because they always come
            // last.
            idx += bookedOptions.size();
        }
        optionTypes[idx++] = OptionListEntryTypes.AVAILABLE_LABEL_TYPE;
        if (availableOptions.isEmpty()) {
            // If there are no items, add a single item as placeholder.
            optionTypes[idx++] = OptionListEntryTypes.AVAILABLE_EMPTY_LABEL_TYPE;
        } else {
            Arrays.fill(optionTypes, idx, idx + availableOptions.size(),
                    OptionListEntryTypes.AVAILABLE_ITEM_TYPE);
        }
    }

    /**
     * @return The index of the first entry with the given type or -1 if not present.
     */
    private int indexOfEntryType(int viewType) {
        for (int i = 0; i < optionTypes.length; i++) {
            // viewType is compared with the ordinal because getItemViewType reports ordinals.
            if (optionTypes[i].ordinal() == viewType) {
                return i;
            }
        }
        return -1;
    }

    private void onBookedOptionClicked(int itemPosition, int firstBookedOptionPosition, View view) {
        // Hand on the clicked option to the listener.
        clickListener.onOptionClick(
                bookedOptions.get(itemPosition - firstBookedOptionPosition));
    }

    /**
     * The list is kept as given and must not be null, since buildEntryTypes calls isEmpty on it.
     * Changing it later without calling a setter again leaves the entry types stale.
     */
    public void setAvailableOptions(List<AvailableOption> availableOptions) {
        this.availableOptions = availableOptions;
        notifyDataSetChanged();
    }

    /**
     * Same rules as setAvailableOptions.
     */
    public void setBookedOptions(List<BookedOption> bookedOptions) {
        this.bookedOptions = bookedOptions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }


    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type; onCreateViewHolder maps it back through values(), so both
        // depend on the same constant order.
        return optionTypes[position].ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int pos = holder.getBindingAdapterPosition();
        // The end-of-list check below is evaluated first, so optionTypes[pos + 1] is never read
        // past the last entry.
        OptionListEntryTypes type = optionTypes[pos];
        // A horizontal divider is added to separate all items except for the last item. Therefore
        // check if the current item is the last item or the next item is of different type.
        boolean isLastItemOfType = (pos == getItemCount() - 1 || type != optionTypes[pos + 1]);
        // Resolve the corresponding item to the adapter position and update the content.
        int firstItem;
        // Label and placeholder entries need no binding; their text is set once when the holder is
        // created.
        switch (type) {
            case BOOKED_ITEM_TYPE:
                // Booked items, when present, start at position 1, so position 3 maps to
                // bookedOptions.get(2).
                firstItem = indexOfEntryType(OptionListEntryTypes.BOOKED_ITEM_TYPE.ordinal());
                holder.itemView.findViewById(R.id.divider).setVisibility(isLastItemOfType ? View.INVISIBLE : View.VISIBLE);
                // The lambda captures pos and firstItem as of this bind; a rebind after a data
                // change installs a new listener.
                holder.itemView.setOnClickListener(view -> onBookedOptionClicked(pos, firstItem, view));
                ((BookedOptionItemView) holder.itemView).bind(
                        bookedOptions.get(pos - firstItem));
                break;
            case AVAILABLE_ITEM_TYPE:
                // Available items start after the booked section, e.g. at 5 when 3 options are
                // booked (label, 3 items, label).
                firstItem = indexOfEntryType(OptionListEntryTypes.AVAILABLE_ITEM_TYPE.ordinal());
                holder.itemView.findViewById(R.id.divider).setVisibility(isLastItemOfType ? View.INVISIBLE : View.VISIBLE);
                holder.itemView.setOnClickListener(
                        view -> onAvailableOptionClicked(pos, firstItem, view));
                AvailableOption currentOption = availableOptions.get(pos - firstItem);


                OptionItemViewModelFactory factory = new OptionItemViewModelFactory(host, currentOption, footnotes);
                // Keyed by option id in the host's scope, so rebinding the same option reuses the
                // stored view model; the factory is only consulted when none exists for that key.
                AvailableOptionItemViewModel optionViewModel =
                        new ViewModelProvider(
                                host,
                                factory).get(currentOption.getOptionId(), AvailableOptionItemViewModel.class);

                ((AvailableOptionItemView) holder.itemView).setViewModel(optionViewModel);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        int mandatoryText;
        // An out-of-range viewType already fails here with an index exception; the throw below is
        // only reached for a constant without a case.
        switch (OptionListEntryTypes.values()[viewType]) {
            case BOOKED_LABEL_TYPE:
                return new HeaderHolder(
                        (LinearLayout) inflater.inflate(R.layout.options_header, parent, false),
                        R.string.options_active);
            case BOOKED_EMPTY_LABEL_TYPE:
                mandatoryText = R.string.options_list_empty;
                v = inflater.inflate(R.layout.options_empty_info, parent, false);
                return new EmptyLabelHolder((InfoTextView) v, mandatoryText);
            case BOOKED_ITEM_TYPE:
                // onBindViewHolder casts this item view to BookedOptionItemView, so the layout's
                // root must be that view and must contain R.id.divider.
                v = inflater.inflate(R.layout.list_item_booked_option, parent, false);
                return new RecyclerView.ViewHolder(v) {
                };
            case AVAILABLE_LABEL_TYPE:
                return new HeaderHolder(
                        (LinearLayout) inflater.inflate(R.layout.options_header, parent, false),
                        R.string.options_available);
            case AVAILABLE_EMPTY_LABEL_TYPE:
                mandatoryText = R.string.available_options_list_empty;
                v = inflater.inflate(R.layout.options_empty_info, parent, false);
                return new EmptyLabelHolder((InfoTextView) v, mandatoryText);
            case AVAILABLE_ITEM_TYPE:
                // Built in code rather than inflated; onBindViewHolder casts the item view to
                // AvailableOptionItemView.
                return new RecyclerView.ViewHolder(new AvailableOptionItemView(parent.getContext())) {
                };
        }
        throw new IllegalArgumentException(
                "int value: " + viewType + " not an item of OptionListEntryTypes");
    }

    /**
     * A special {@link RecyclerView.ViewHolder} which holds a header containing just a single
     * text view.
     */
    private final class HeaderHolder extends RecyclerView.ViewHolder {

        HeaderHolder(LinearLayout parent, int headerText) {
            super(parent);
            TextView title = parent.findViewById(R.id.options_header_text);
            title.setText(headerText);
        }
    }

    /**
     * A special {@link RecyclerView.ViewHolder} to display a placeholder if the list should be
     * empty.
     */
    private final class EmptyLabelHolder extends RecyclerView.ViewHolder {

        EmptyLabelHolder(InfoTextView parent, int messageText) {
            super(parent);
            parent.setMandatoryTextRes(messageText);
        }
    }

    /**
     * Receives booked and available options alike.
     */
    public interface OptionClickListener {
        void onOptionClick(OptionHolder option);
    }
}
