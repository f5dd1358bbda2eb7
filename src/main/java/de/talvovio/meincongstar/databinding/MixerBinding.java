/*
 * Connects the mixer layout to a MixerViewModel through the rebind-everything base class, so each
 * change of the model or of an observed LiveData reruns bindAll. The current mix is handed to a
 * nested CurrentMixBinding and the bars state to a MixerBarsView. Both get the same lifecycle
 * owner as this binding. The three new-mix entries are observed as fields 0 to 2 and the bars
 * state as field 3. The continue button opens the order confirmation through the model.
 */
package de.talvovio.meincongstar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import de.talvovio.meincongstar.features.options.mixer.BarsState;
import de.talvovio.meincongstar.features.options.mixer.MixerBarsView;
import de.talvovio.meincongstar.features.options.mixer.MixerViewModel;
import de.talvovio.meincongstar.features.options.mixer.NewMixViewModel;
import de.talvovio.penny.R;

/**
 * Binds the mixer (mixer) to the {@link MixerViewModel}: the current mix, one bar per option group
 * to choose the new amounts on, the new mix that results, and the button that continues to the
 * order.
 */
public class MixerBinding extends LegacyViewDataBinding {

    public final Button continueOrderButton;
    public final TextView mixerNoChangeInfoText;
    public final TextView mixerNoChangeInfoTitle;
    public final View prepaidAccountInfoText;
    /**
     * Nested binding for the current mix; it receives its own view model from
     * MixerViewModel.getCurrentMix.
     */
    private final CurrentMixBinding currentMix;
    private final MixerBarsView bars;
    private final View telephonyEntry;
    private final View smsEntry;
    private final View dataEntry;

    @Nullable
    private MixerViewModel viewModel;

    @NonNull
    public static MixerBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is inflated without a parent.
        return new MixerBinding(inflater.inflate(R.layout.mixer, null, false));
    }

    private MixerBinding(View root) {
        // No binding component is used. The four local fields cover the three new-mix entries and
        // the bars state, matching the numbers passed to observe in bindAll.
        super(null, root, 4);
        // Views are found by id on the root rather than through mapBindings, so the root's layout
        // tag is neither checked nor cleared.
        this.continueOrderButton = root.findViewById(R.id.continue_order_button);
        this.mixerNoChangeInfoText = root.findViewById(R.id.mixer_no_change_info_text);
        this.mixerNoChangeInfoTitle = root.findViewById(R.id.mixer_no_change_info_title);
        this.prepaidAccountInfoText = root.findViewById(R.id.prepaid_account_info_text);
        this.currentMix = new CurrentMixBinding(null, root.findViewById(R.id.mixer_current_mix));
        this.bars = new MixerBarsView(root.findViewById(R.id.mixer_bars));
        this.telephonyEntry = root.findViewById(R.id.mixer_new_mix_telephony);
        this.smsEntry = root.findViewById(R.id.mixer_new_mix_sms);
        this.dataEntry = root.findViewById(R.id.mixer_new_mix_data);
        setRootTag(root);
        continueOrderButton.setOnClickListener(view -> {
            // Does nothing until a view model is set; the button's context is passed on to open
            // the order.
            if (viewModel != null) viewModel.openConfirmOrder(view.getContext());
        });
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The nested binding and the bars view are handed the owner too, so their observations
        // follow the same lifecycle as this binding's.
        currentMix.setLifecycleOwner(lifecycleOwner);
        bars.setLifecycleOwner(lifecycleOwner);
    }

    @Nullable
    public MixerViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable MixerViewModel viewModel) {
        this.viewModel = viewModel;
        // The nested binding gets the current mix, or null when the model is cleared, before this
        // binding's own full rebind is requested.
        currentMix.setViewModel(viewModel != null ? viewModel.getCurrentMix() : null);
        variableChanged();
    }

    @Override
    protected void bindAll() {
        MixerViewModel model = viewModel;
        NewMixViewModel newMix = model != null ? model.getNewMix() : null;
        // Field numbers 0 to 2 tie each entry to its LiveData. A missing new mix passes null,
        // which drops the registration and hides the entry.
        bindEntry(telephonyEntry, observe(0, newMix != null ? newMix.getTelephonyEntry() : null));
        bindEntry(smsEntry, observe(1, newMix != null ? newMix.getSmsEntry() : null));
        bindEntry(dataEntry, observe(2, newMix != null ? newMix.getDataEntry() : null));
        // Field 3 observes the bars data. The state, null included, is passed to the bars view on
        // every pass.
        BarsState barsState = observe(3, model != null ? model.getBars().getBarsData() : null);
        bars.show(barsState);
    }

    /** Shows one group of the new mix; hidden while there is none. */
    private static void bindEntry(View entry, @Nullable NewMixViewModel.NewMixItem item) {
        // Visibility is set first, so a null item hides the entry and leaves its old contents as
        // they were.
        bindVisible(entry, item != null);
        if (item == null) {
            return;
        }
        ImageView icon = entry.findViewById(R.id.mixer_new_mix_entry_icon);
        // The icon is a drawable resource id.
        icon.setImageResource(item.getIcon());
        TextView contingent = entry.findViewById(R.id.mixer_new_mix_entry_contingent);
        contingent.setText(item.getContingent());
        // The item's color is a color resource id, resolved against the entry's context.
        contingent.setTextColor(ContextCompat.getColor(entry.getContext(), item.getColor()));
        bindText(entry.findViewById(R.id.mixer_new_mix_entry_text), item.getText());
        bindText(entry.findViewById(R.id.mixer_new_mix_entry_price), item.getPriceText());
    }
}
