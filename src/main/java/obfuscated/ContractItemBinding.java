/*
 * Data binding that renders one contract row from a ContractItemViewModel, tracked through a dirty
 * bit mask. Bit 2 is set when setVariable replaces the model, bit 1 when the avatar LiveData
 * reports a change through onFieldChange, and bit 4 when invalidateAll asks for a full rebind.
 * executeBindings takes and clears these bits under the lock, derives the row's texts, icons,
 * spacing and visibilities from the model, keeps the avatar LiveData registered under id 0, and
 * then pushes the values into the views. A tap on the avatar card reaches onItemClick through
 * ClickIndexListener and opens an avatar picker dialog.
 */
package obfuscated;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.os.BundleKt;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.res.ResourcesCompat;

import de.talvovio.meincongstar.core.domain.ProductType;
import de.talvovio.meincongstar.features.main.mars.Status;
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto;
import de.talvovio.meincongstar.core.util.ComposeUtilKtKt;
import de.talvovio.meincongstar.features.contractselection.ContractItemViewModel;
import de.talvovio.meincongstar.features.contractselection.avatar.ContractAvatarPicker;
import de.talvovio.meincongstar.features.main.mars.MSISDN;
import de.talvovio.penny.R;

import java.time.LocalDate;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class ContractItemBinding extends ContractItemBase implements ClickIndexListener.ItemClickHandler {
    /**
     * Built once with id 1 and this binding as handler. executeBindings reattaches it on each
     * model-driven pass and changes only whether the card is clickable.
     */
    public final ClickIndexListener avatarClickListener;
    public long dirtyFlags;
    /**
     * Extra id-to-slot entry for mapBindings: the icon container lands in slot 10 of the 11-slot
     * array that the private constructor unpacks.
     */
    public static final SparseIntArray indexMap = new SparseIntArray();

    static {
        indexMap.put(R.id.contract_item_icon_container, 10);
    }

    public ContractItemBinding(DataBindingComponent dataBindingComponent, View view) {
        // mapBindings fills slots 0 through 10, and the private constructor casts each slot to the
        // view type the base class expects, so the slot order and those casts must agree.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 11, null, indexMap));
    }

    private ContractItemBinding(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        super(dataBindingComponent, view, (TextView) bindings[1], (TextView) bindings[8], (TextView) bindings[5], (ImageView) bindings[9], (TextView) bindings[6], (TextView) bindings[7], (ConstraintLayout) bindings[0], (CardView) bindings[2], (ImageView) bindings[3], (ImageView) bindings[4]);
        // mapped but not bound to any field
        LinearLayout iconContainer = (LinearLayout) bindings[10];
        // This is overwritten by invalidateAll() at the end of the constructor, which leaves only bit 4 set.
        this.dirtyFlags = -1L;
        // Each bound view's tag is reset to null once mapBindings has resolved it into its field.
        this.selectionHint.setTag(null);
        this.currentLabel.setTag(null);
        this.numberView.setTag(null);
        this.warningIcon.setTag(null);
        this.tariffView.setTag(null);
        this.statusView.setTag(null);
        this.container.setTag(null);
        this.avatarCard.setTag(null);
        this.avatarImage.setTag(null);
        this.avatarEditIcon.setTag(null);
        setRootTag(view);
        // The id 1 comes back as the first argument of onItemClick, which ignores it because this
        // is the only listener here.
        this.avatarClickListener = new ClickIndexListener(this, 1);
        invalidateAll();
    }

    /**
     * Nothing happens when no view model is set or the view's context yields no activity. It also
     * does nothing when a fragment tagged ContractAvatarPicker already exists, so repeated taps
     * don't stack dialogs. The picker receives the model's avatar id under
     * KEY_CONTRACT_AVATAR_MSISDN.
     */
    @Override
    public final void onItemClick(int i, View view) {
        ContractItemViewModel contractItemViewModel = this.viewModel;
        if (contractItemViewModel != null) {
            Intrinsics.checkNotNullParameter(view, "view");
            FragmentActivity activity = (FragmentActivity) ComposeUtilKtKt.findActivity(view.getContext());
            if (activity != null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                if (supportFragmentManager != null) {
                    if (supportFragmentManager.findFragmentByTag("ContractAvatarPicker") == null) {
                        ContractAvatarPicker contractAvatarPicker = new ContractAvatarPicker();
                        contractAvatarPicker.setArguments(BundleKt.bundleOf(new Pair<>("KEY_CONTRACT_AVATAR_MSISDN", contractItemViewModel.getAvatarId())));
                        contractAvatarPicker.show(supportFragmentManager, "ContractAvatarPicker");
                    }
                }
            }
        }
    }

    /**
     * The bits are 1 for an avatar LiveData change, 2 for a replaced model and 4 for a full
     * rebind. Mask 7 matches any of them, while mask 6 matches only a model change or a full
     * rebind.
     */
    @Override
    protected final void executeBindings() {
        long flags;
        // Copying and clearing the flags inside the lock means a change that arrives during this
        // pass sets fresh bits for the next pass instead of being wiped.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ContractItemViewModel contractItemViewModel = this.viewModel;
        String number;
        Drawable statusIcon;
        boolean suppressHighlight;
        String tariffName;
        boolean avatarEditable;
        String statusText;
        Drawable background;
        boolean showSelectionHint;
        boolean showWarning;
        int spacing;
        int nameStyle;
        Drawable avatarDrawable;
        // With bit 1 alone, the model-derived values stay at their defaults and the mask-6 view
        // updates are skipped, so only the avatar image is refreshed.
        if ((flags & 7L) != 0L) {
            long viewModelFlags = flags & 6L;
            if (viewModelFlags != 0L) {
                boolean active;
                if (contractItemViewModel != null) {
                    MSISDN phoneNumber = contractItemViewModel.getAvatarId();
                    if (phoneNumber != null) {
                        // Example: prefix "0170" and number "123456" give "0170 123456" joined by
                        // a non-breaking space, so the two parts don't wrap onto separate lines.
                        number = String.format("%1$s\u00a0%2$s", phoneNumber.getPrefix(), phoneNumber.getNumber());
                    } else {
                        number = null;
                    }
                    // Without an avatar id, or when the formatted string is empty, the row shows a
                    // product-type label. Fixed products get the missing-MSISDN fallback and all
                    // others get the generic tariff text.
                    if (number == null || number.length() == 0) {
                        ProductType productType = ProductType.Companion.fromApiValue(contractItemViewModel.getContractSummary().getProduct().getType());
                        Resources resources = contractItemViewModel.getResources();
                        number = productType == ProductType.FIXED ? resources.getString(R.string.fixed_customer_missing_msisdn_fallback)
                                : resources.getString(R.string.your_tariff);
                        Intrinsics.checkNotNull(number);
                    }
                    Status status = contractItemViewModel.getContractSummary().getState();
                    // A null state falls back to the inactive status icon.
                    int iconRes = status != null ? StatusMapper.iconRes(status) : R.drawable.status_inactive;
                    statusIcon = ResourcesCompat.getDrawable(contractItemViewModel.getResources(), iconRes, null);
                    Intrinsics.checkNotNullExpressionValue(statusIcon, "getDrawable(...)");
                    suppressHighlight = contractItemViewModel.getSuppressHighlight();
                    ContractSummaryDto summary = contractItemViewModel.getContractSummary();
                    tariffName = summary.getProduct().getTitle();
                    avatarEditable = contractItemViewModel.getHasAvatar();
                    spacing = contractItemViewModel.getHorizontalMargin();
                    Status currentStatus = summary.getState();
                    String date = "";
                    Resources resources = contractItemViewModel.getResources();
                    // When the state is null, the platform cancel string is used as the status
                    // text resource.
                    int fallbackRes = android.R.string.cancel;
                    // Only a placed termination fills the date argument: an existing end date is
                    // formatted by the model's formatter and wrapped in options_date_wrapper,
                    // otherwise "" is passed. Every other state passes "" as its format argument.
                    if (currentStatus == Status.TERMINATION_PLACED) {
                        LocalDate terminationDate = summary.getEndDate();
                        if (terminationDate != null) {
                            Object[] formatArgs = new Object[1];
                            formatArgs[0] = contractItemViewModel.getDateTimeFormatter().format(terminationDate);
                            Intrinsics.checkNotNullExpressionValue(formatArgs[0], "format(...)");
                            String wrapped = resources.getString(R.string.options_date_wrapper, formatArgs);
                            if (wrapped != null) {
                                date = wrapped;
                            }
                        }
                        Status terminatedStatus = contractItemViewModel.getContractSummary().getState();
                        statusText = resources.getString(terminatedStatus != null ? StatusMapper.textRes(terminatedStatus) : fallbackRes, date);
                    } else {
                        statusText = resources.getString(currentStatus != null ? StatusMapper.textRes(currentStatus) : fallbackRes, "");
                    }
                    Intrinsics.checkNotNull(statusText);
                    background = contractItemViewModel.getBackground();
                    showSelectionHint = contractItemViewModel.isHighlighted();
                    // active picks the text style of the number line below and whether local bit
                    // 16 or bit 8 is set.
                    active = contractItemViewModel.getContractSummary().getState() == Status.ACTIVE;
                    // The warning shows only when highlighting isn't suppressed and canActivateSim
                    // is exactly TRUE, so a null or FALSE value hides it.
                    if (!contractItemViewModel.getSuppressHighlight() && Intrinsics.areEqual(contractItemViewModel.getContractSummary().getCanActivateSim(), Boolean.TRUE)) {
                        showWarning = true;
                    } else {
                        showWarning = false;
                    }
                } else {
                    spacing = 0;
                    statusText = null;
                    background = null;
                    tariffName = null;
                    avatarEditable = false;
                    showSelectionHint = false;
                    active = false;
                    showWarning = false;
                    statusIcon = null;
                    number = null;
                    suppressHighlight = false;
                }
                if (viewModelFlags != 0L) {
                    flags |= active ? 16L : 8L;
                }
                nameStyle = active ? R.style.Talvovio_Contracts_List_Name : R.style.Talvovio_Contracts_List_Name_Inactive;
            } else {
                spacing = 0;
                statusText = null;
                background = null;
                tariffName = null;
                nameStyle = 0;
                avatarEditable = false;
                showSelectionHint = false;
                showWarning = false;
                statusIcon = null;
                number = null;
                suppressHighlight = false;
            }
            androidx.lifecycle.LiveData<Drawable> avatarData;
            // The registration is refreshed on every pass with any bit set, so after the model is
            // replaced the binding observes the new model's avatar LiveData.
            if (contractItemViewModel != null) {
                avatarData = contractItemViewModel.getAvatarDrawable();
            } else {
                avatarData = null;
            }
            // Id 0 must match the only id that onFieldChange() accepts for field changes.
            updateLiveDataRegistration(0, avatarData);
            // The drawable stays null until the LiveData holds a value.
            avatarDrawable = avatarData != null ? avatarData.getValue() : null;
        } else {
            avatarDrawable = null;
            spacing = 0;
            statusText = null;
            background = null;
            tariffName = null;
            nameStyle = 0;
            avatarEditable = false;
            showSelectionHint = false;
            showWarning = false;
            statusIcon = null;
            number = null;
            suppressHighlight = false;
        }
        if ((flags & 6L) != 0L) {
            this.selectionHint.setVisibility(showSelectionHint ? View.VISIBLE : View.GONE);
            // The current label follows suppressHighlight, while the selection hint above follows
            // isHighlighted.
            this.currentLabel.setVisibility(suppressHighlight ? View.VISIBLE : View.GONE);
            TextViewBindingAdapter.setText(this.numberView, number);
            this.numberView.setTextAppearance(nameStyle);
            this.warningIcon.setVisibility(showWarning ? View.VISIBLE : View.GONE);
            TextViewBindingAdapter.setText(this.tariffView, tariffName);
            TextView textView = this.statusView;
            if (statusIcon != null) {
                // setCompoundDrawablesRelative uses the drawable's existing bounds, so they are
                // set to its intrinsic size first. The other three compound drawables are kept as
                // they are.
                statusIcon.setBounds(0, 0, statusIcon.getIntrinsicWidth(), statusIcon.getIntrinsicHeight());
            }
            Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
            textView.setCompoundDrawablesRelative(statusIcon, compoundDrawablesRelative[1], compoundDrawablesRelative[2], compoundDrawablesRelative[3]);
            TextViewBindingAdapter.setText(this.statusView, statusText);
            View view = this.container;
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // spacing becomes the top and bottom margin, and the left and right margins are kept.
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin, spacing, marginLayoutParams.rightMargin, spacing);
            view.setLayoutParams(marginLayoutParams);
            View view2 = this.container;
            if (background != null) {
                // setBackground can replace the view's padding with the drawable's own padding, so
                // the current padding is saved here and restored afterwards.
                int paddingLeft = view2.getPaddingLeft();
                int paddingTop = view2.getPaddingTop();
                int paddingRight = view2.getPaddingRight();
                int paddingBottom = view2.getPaddingBottom();
                view2.setBackground(background);
                view2.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
            View view3 = this.container;
            float f = spacing;
            // The value is rounded by adding 0.5 and truncating, so 16 gives 16.5 and then 16. A
            // non-zero input that truncates to 0 becomes 1 or -1 by its sign, so -1 gives -0.5,
            // then 0, then -1.
            int padding = (int) (0.5F + f);
            view3.setPaddingRelative(padding != 0 ? padding : f == 0.0F ? 0 : f > 0.0F ? 1 : -1, view3.getPaddingTop(),
                    view3.getPaddingEnd(), view3.getPaddingBottom());
            View view4 = this.container;
            // The same zero fallback is repeated so that the end padding matches the start padding
            // set above.
            if (padding == 0) {
                if (f == 0.0F) {
                    padding = 0;
                } else if (f > 0.0F) {
                    padding = 1;
                } else {
                    padding = -1;
                }
            }
            view4.setPaddingRelative(view4.getPaddingStart(), view4.getPaddingTop(), padding, view4.getPaddingBottom());
            View view5 = this.avatarCard;
            // Setting a listener makes a View clickable, so setClickable must come after it to
            // turn taps off when the avatar isn't editable.
            view5.setOnClickListener(this.avatarClickListener);
            view5.setClickable(avatarEditable);
            this.avatarEditIcon.setVisibility(avatarEditable ? View.VISIBLE : View.GONE);
        }
        // Bit 4 is set only by invalidateAll(), so the hint text is set on full rebinds only.
        if ((4L & flags) != 0L) {
            TextView textView2 = this.selectionHint;
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.setHighlightedText(textView2,
                    textView2.getResources().getString(R.string.contract_should_be_selected), getColorFromResource(this.selectionHint, R.color.quaternary));
        }
        // The avatar image is updated for any bit, including LiveData-only changes, and receives
        // null when no model or value exists.
        if ((flags & 7L) != 0L) {
            de.talvovio.meincongstar.core.ui.databinding.BindingAdapters.setTintedImage(this.avatarImage, avatarDrawable, null);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This replaces all bits with 4 rather than adding to them, then calls requestRebind() outside the
            // lock.
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    /**
     * Only local field id 0, the avatar LiveData, with property id 0 sets bit 1. Every other
     * combination returns false and triggers no rebind.
     */
    @Override
    protected final boolean onFieldChange(int i, Object obj, int i2) {
        boolean changed = false;
        if (i != 0) {
            return false;
        }
        if (i2 == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        if (1 == i) {
            this.viewModel = (ContractItemViewModel) obj;
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        return false;
    }
}
