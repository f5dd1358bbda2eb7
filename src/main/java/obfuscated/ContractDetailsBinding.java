/*
 * Pushes the state of a contract-details view model into a fixed set of views and routes three
 * click sources back to it. The view model exposes 22 state flows. executeBindings registers each
 * flow under a local id 0–21, reads its current value and copies it into text, visibility or
 * drawables. A change notification from a flow arrives in onFieldChange, which sets that flow's
 * bit in mDirtyFlags. The next executeBindings takes and clears the flags and touches only views
 * whose mask meets them, while setViewModel and invalidateAll set bits that are part of every
 * mask, so either one refreshes all views.
 */
package obfuscated;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBindingKtx;

import de.talvovio.meincongstar.features.main.mars.Status;
import de.talvovio.meincongstar.core.ui.customviews.InfoTextView;
import de.talvovio.meincongstar.core.ui.databinding.BindingAdapters;
import de.talvovio.meincongstar.core.util.DerivedStateFlow;
import de.talvovio.meincongstar.features.contractselection.ContractDetailsScreen;
import de.talvovio.meincongstar.features.contractselection.ContractDetailsViewModel;

/**
 * Binds one view model instance. Every read and write of the dirty flags locks on this object, so
 * setting a bit and the take-and-clear step in executeBindings never interleave.
 */
public final class ContractDetailsBinding extends ViewDataBindingBase implements ClickIndexListener.ItemClickHandler {
  /**
   * Maps the view ids of nine layout views to slots 31–39 of the 40-entry array that the public
   * constructor builds.
   */
  public static final SparseIntArray sViewIdsToIndex = new SparseIntArray();

  // created lazily in executeBindings and bound to the current view model
  public ContractClickListener clickListener;

  // dirty flag
  public long mDirtyFlags = -1L;

  /**
   * Click source 1, which onItemClick maps to the primary button action. It is attached to
   * actionButton only in the full-rebind pass.
   */
  public final ClickIndexListener clickCallbackOne;

  /**
   * Click source 2, which posts the secondary UI action. It is attached to secondaryButton in the
   * same pass as source 1.
   */
  public final ClickIndexListener clickCallbackTwo;

  static {
    // Slot 31 holds the toolbar and slot 33 the compose view. The private constructor passes both
    // on to the base class.
    sViewIdsToIndex.put(de.talvovio.penny.R.id.contract_details_toolbar, 31);
    sViewIdsToIndex.put(de.talvovio.penny.R.id.contract_details_container, 32);
    sViewIdsToIndex.put(de.talvovio.penny.R.id.composeErrorView, 33);
    sViewIdsToIndex.put(de.talvovio.penny.R.id.contract_details_dashed_box, 34);
    sViewIdsToIndex.put(de.talvovio.penny.R.id.contract_details_what_needed_for_esim_part_title, 35);
    sViewIdsToIndex.put(de.talvovio.penny.R.id.contract_details_what_needed_for_esim_part_time, 36);
    sViewIdsToIndex.put(de.talvovio.penny.R.id.contract_details_activation_triggered_part_headline, 37);
    sViewIdsToIndex.put(de.talvovio.penny.R.id.contract_details_activation_triggered_part_info_text, 38);
    sViewIdsToIndex.put(de.talvovio.penny.R.id.postbox_info_text, 39);
  }

  /**
   * Builds the 40-slot view array from the inflated root, using sViewIdsToIndex for the views
   * found by id, and hands the array to the private constructor.
   */
  public ContractDetailsBinding(BindingComponent bindingComponent, View root) {
    this(bindingComponent, root, BindingMapper.mapBindings(bindingComponent, root, 40, null, sViewIdsToIndex));
  }

  /**
   * Casts each array slot to its view type in the order the base class constructor expects. A slot
   * holding a view of another type fails here with ClassCastException.
   */
  private ContractDetailsBinding(BindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, (LinearLayout) bindings[5], (LinearLayout) bindings[12],
        (ComposeView) bindings[33], (LinearLayout) bindings[0], (Button) bindings[10],
        (InfoTextView) bindings[11], (TextView) bindings[6], (TextView) bindings[7], (TextView) bindings[25],
        (TextView) bindings[26], (TextView) bindings[27], (TextView) bindings[28], (TextView) bindings[20],
        (TextView) bindings[19], (TextView) bindings[21], (TextView) bindings[22], (TextView) bindings[4],
        (TextView) bindings[29], (TextView) bindings[30], (TextView) bindings[23], (TextView) bindings[24],
        (TextView) bindings[17], (TextView) bindings[18], (ConstraintLayout) bindings[1],
        (TextView) bindings[2], (TextView) bindings[3], (Toolbar) bindings[31], (LinearLayout) bindings[8],
        (TextView) bindings[9], (View) bindings[16], (View) bindings[13], (Button) bindings[15],
        (LinearLayout) bindings[14]);
    // Clears the tag on each view that executeBindings writes to. The toolbar and compose view in
    // slots 31 and 33 are left as they are.
    this.firstLayout.setTag(null);
    this.secondLayout.setTag(null);
    this.rootLayout.setTag(null);
    this.actionButton.setTag(null);
    this.infoTextView.setTag(null);
    this.headlineView.setTag(null);
    this.bodyTextView.setTag(null);
    this.externalInfoIcon.setTag(null);
    this.arrowView.setTag(null);
    this.descriptionView.setTag(null);
    this.linkIconView.setTag(null);
    this.priceDetailTwo.setTag(null);
    this.priceView.setTag(null);
    this.priceLabelView.setTag(null);
    this.priceDetailView.setTag(null);
    this.externalLinkView.setTag(null);
    this.dividerView.setTag(null);
    this.timeView.setTag(null);
    this.bodyTextTwo.setTag(null);
    this.externalInfoView.setTag(null);
    this.leftTextView.setTag(null);
    this.subtitleView.setTag(null);
    this.headerLayout.setTag(null);
    this.infoMessageView.setTag(null);
    this.priceInfoView.setTag(null);
    this.bodyLayout.setTag(null);
    this.summaryTextView.setTag(null);
    this.topDivider.setTag(null);
    this.middleDivider.setTag(null);
    this.secondaryButton.setTag(null);
    this.bottomLayout.setTag(null);
    setRootTag(root);
    // listeners
    this.clickCallbackOne = new ClickIndexListener(this, 1);
    // Both listeners hold this binding and report their own id to onItemClick.
    this.clickCallbackTwo = new ClickIndexListener(this, 2);
    // Replaces the initial -1 in mDirtyFlags with the full-rebind bit and asks for a rebind. The
    // first executeBindings therefore fills every view and wires the click listeners.
    invalidateAll();
  }

  /**
   * Dispatches by the id each listener was built with. Id 1 calls the primary click handler, id 2
   * sets SecondaryAction on uiAction, and any other id does nothing. A click arriving while no
   * view model is set is dropped instead of failing.
   */
  @Override
  public final void onItemClick(int sourceId, View view) {
    if (sourceId != 1) {
      if (sourceId == 2) {
        ContractDetailsViewModel viewModel = this.viewModel;
        if (viewModel != null) {
          viewModel.uiAction.setValue(ContractDetailsViewModel.UiAction.SecondaryAction.INSTANCE);
        }
      }
    } else {
      ContractDetailsViewModel viewModel = this.viewModel;
      if (viewModel != null) {
        viewModel.onPrimaryButtonClick();
      }
    }
  }

  /**
   * Applies pending changes in two phases: it re-registers and reads each flow whose mask meets
   * the flags, then writes each view whose mask meets them. Every mask is the flow's own bit ORed
   * with 0x400000 (view model replaced) and 0x1000000 (full rebind). Example: a change to the body
   * text flow, id 6, sets 0x40, and 0x40 & 0x1400040 is non-zero. So only the body text is re-read
   * and only bodyTextView is rewritten.
   */
  @Override
  public final void executeBindings() {
    long dirtyFlags;
    // Takes and clears the flags in one locked step. A bit set by a change notification after this
    // point survives for the next pass instead of being wiped.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    // Read once, so every value below comes from this one reference.
    ContractDetailsViewModel viewModel = this.viewModel;
    Boolean externalLinkVisible;
    Boolean priceVisible;
    Boolean bottomSectionVisible;
    Boolean actionButtonVisible;
    Boolean firstSectionVisible;
    Integer headlineRes;
    Boolean headerVisible;
    String infoMessage;
    String bodyText;
    String priceInfoText;
    String title;
    String externalInfoText;
    SpannableStringBuilder summaryText;
    String timeText;
    Boolean secondSectionVisible;
    boolean hasAmount;
    Boolean infoVisible;
    Boolean bodyVisible;
    boolean hasStatus;
    boolean hasProductName;
    ContractClickListener listener;
    Drawable actionButtonIcon;
    String actionButtonText;
    String formattedAmount;
    boolean hasTitle;
    CharSequence priceDetailText;
    String externalLinkText;
    String linkText;
    String productName;
    boolean hasLinkText;
    boolean hasTimeText;
    Drawable externalInfoDrawable;
    // 0x17fffff covers every flow bit (0x1 to 0x200000) plus the two shared bits 0x400000 and
    // 0x1000000.
    if ((0x17fffffL & dirtyFlags) != 0L) {
      // With a null view model the flow is null, the registration for id 0 is called with null,
      // and the text becomes null.
      if ((dirtyFlags & 0x1400001L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.externalInfoText : null;
        // Registers the flow under local id 0, so its changes reach onFieldChange case 0.
        // Re-registering on each matching pass keeps the slot pointing at the current view model's
        // flow after setViewModel.
        ViewDataBindingKtx.updateStateFlowRegistration(this, 0, flow);
        externalInfoText = flow != null ? (String) flow.getValue() : null;
      } else {
        externalInfoText = null;
      }
      if ((dirtyFlags & 0x1400002L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.headerVisible : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 1, flow);
        headerVisible = flow != null ? (Boolean) flow.getValue() : null;
      } else {
        headerVisible = null;
      }
      // summaryText is a plain field, not a flow, and its mask 0x1400000 holds no flow bit. It is
      // therefore re-read only after setViewModel or invalidateAll.
      if ((dirtyFlags & 0x1400000L) != 0L && viewModel != null) {
        summaryText = viewModel.summaryText;
        // The listener object is created once and reused. Only its view model reference is
        // replaced, so the same instance follows each new non-null view model.
        listener = this.clickListener;
        if (listener == null) {
          listener = new ContractClickListener();
          this.clickListener = listener;
        }
        listener.viewModel = viewModel;
      } else {
        // With no view model both locals stay null, and the external link view is handed a null
        // listener below.
        summaryText = null;
        listener = null;
      }
      if ((dirtyFlags & 0x1400004L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.infoVisible : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 2, flow);
        infoVisible = flow != null ? (Boolean) flow.getValue() : null;
      } else {
        infoVisible = null;
      }
      // Text (id 3) and icon (id 10) share one mask, 0x1400408 = 0x8 | 0x400 | 0x1400000. A change
      // to either one re-reads both, so the button is redrawn with a matching pair.
      if ((dirtyFlags & 0x1400408L) != 0L) {
        DerivedStateFlow textFlow;
        DerivedStateFlow iconFlow;
        if (viewModel != null) {
          textFlow = viewModel.actionButtonText;
          iconFlow = viewModel.actionButtonIcon;
        } else {
          iconFlow = null;
          textFlow = null;
        }
        ViewDataBindingKtx.updateStateFlowRegistration(this, 3, textFlow);
        ViewDataBindingKtx.updateStateFlowRegistration(this, 10, iconFlow);
        actionButtonText = textFlow != null ? (String) textFlow.getValue() : null;
        actionButtonIcon = iconFlow != null ? (Drawable) iconFlow.getValue() : null;
      } else {
        actionButtonIcon = null;
        actionButtonText = null;
      }
      if ((dirtyFlags & 0x1400010L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.infoMessage : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 4, flow);
        infoMessage = flow != null ? (String) flow.getValue() : null;
      } else {
        infoMessage = null;
      }
      if ((dirtyFlags & 0x1400020L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.bodyVisible : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 5, flow);
        bodyVisible = flow != null ? (Boolean) flow.getValue() : null;
      } else {
        bodyVisible = null;
      }
      if ((dirtyFlags & 0x1400040L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.bodyText : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 6, flow);
        bodyText = flow != null ? (String) flow.getValue() : null;
      } else {
        bodyText = null;
      }
      if ((dirtyFlags & 0x1400080L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.secondSectionVisible : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 7, flow);
        secondSectionVisible = flow != null ? (Boolean) flow.getValue() : null;
      } else {
        secondSectionVisible = null;
      }
      if ((dirtyFlags & 0x1400100L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.timeText : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 8, flow);
        timeText = flow != null ? (String) flow.getValue() : null;
        // This flag goes to setVisible for both the divider and the time view. It tests only for
        // null, so an empty string counts as present.
        hasTimeText = timeText != null;
      } else {
        timeText = null;
        hasTimeText = false;
      }
      if ((dirtyFlags & 0x1400200L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.externalLinkVisible : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 9, flow);
        externalLinkVisible = flow != null ? (Boolean) flow.getValue() : null;
      } else {
        externalLinkVisible = null;
      }
      if ((dirtyFlags & 0x1400800L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.linkText : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 11, flow);
        linkText = flow != null ? (String) flow.getValue() : null;
        // Uses the same null-only test as the time text; the link text view and its companion view
        // share this one flag.
        hasLinkText = linkText != null;
      } else {
        linkText = null;
        hasLinkText = false;
      }
      if ((dirtyFlags & 0x1401000L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.priceInfoText : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 12, flow);
        priceInfoText = flow != null ? (String) flow.getValue() : null;
      } else {
        priceInfoText = null;
      }
      if ((dirtyFlags & 0x1402000L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.priceVisible : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 13, flow);
        priceVisible = flow != null ? (Boolean) flow.getValue() : null;
      } else {
        priceVisible = null;
      }
      if ((dirtyFlags & 0x1404000L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.externalLinkText : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 14, flow);
        externalLinkText = flow != null ? (String) flow.getValue() : null;
      } else {
        externalLinkText = null;
      }
      if ((dirtyFlags & 0x1408000L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.priceDetailText : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 15, flow);
        // Read as CharSequence, unlike the other text flows, so this flow may carry text that is
        // not a String.
        priceDetailText = flow != null ? (CharSequence) flow.getValue() : null;
      } else {
        priceDetailText = null;
      }
      if ((dirtyFlags & 0x1410000L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.bottomSectionVisible : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 16, flow);
        bottomSectionVisible = flow != null ? (Boolean) flow.getValue() : null;
      } else {
        bottomSectionVisible = null;
      }
      if ((dirtyFlags & 0x1420000L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.actionButtonVisible : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 17, flow);
        actionButtonVisible = flow != null ? (Boolean) flow.getValue() : null;
      } else {
        actionButtonVisible = null;
      }
      if ((dirtyFlags & 0x1440000L) != 0L) {
        // One flow (id 18) feeds the texts and visibilities of several views. Title, status,
        // amount and booked product come from the state object, and each has-flag is true exactly
        // when its part is non-null. Example: a state with a title and a null amount gives
        // hasTitle = true, hasAmount = false and formattedAmount = null.
        DerivedStateFlow stateFlow = viewModel != null ? viewModel.state : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 18, stateFlow);
        ContractDetailsState state = stateFlow != null ? (ContractDetailsState) stateFlow.getValue() : null;
        Status status;
        Amount amount;
        ProductSummary bookedProduct;
        if (state != null) {
          title = state.title;
          status = state.status;
          amount = state.amount;
          bookedProduct = state.bookedProduct;
        } else {
          bookedProduct = null;
          amount = null;
          title = null;
          status = null;
        }
        hasTitle = title != null;
        hasStatus = status != null;
        hasAmount = amount != null;
        // amount and its unit, joined by a non-breaking space
        formattedAmount = amount != null ? amount.format("%1$s\u00a0%2$s") : null;
        // Only the product name is taken from the booked product, so a booked product whose name
        // is null counts as absent.
        productName = bookedProduct != null ? bookedProduct.name : null;
        hasProductName = productName != null;
      } else {
        productName = null;
        formattedAmount = null;
        hasProductName = false;
        title = null;
        hasStatus = false;
        hasTitle = false;
        hasAmount = false;
      }
      if ((dirtyFlags & 0x1480000L) != 0L) {
        DerivedStateFlow flow = viewModel != null ? viewModel.firstSectionVisible : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 19, flow);
        firstSectionVisible = flow != null ? (Boolean) flow.getValue() : null;
      } else {
        firstSectionVisible = null;
      }
      if ((dirtyFlags & 0x1500000L) != 0L) {
        // Holds a string resource id rather than text; the write phase below deals with null and
        // 0.
        DerivedStateFlow flow = viewModel != null ? viewModel.headlineRes : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 20, flow);
        headlineRes = flow != null ? (Integer) flow.getValue() : null;
      } else {
        headlineRes = null;
      }
      if ((dirtyFlags & 0x1600000L) != 0L) {
        // This drawable replaces the left compound drawable of externalInfoView. That view takes
        // its text from id 0 and its visibility from the status in id 18.
        DerivedStateFlow flow = viewModel != null ? viewModel.externalInfoDrawable : null;
        ViewDataBindingKtx.updateStateFlowRegistration(this, 21, flow);
        externalInfoDrawable = flow != null ? (Drawable) flow.getValue() : null;
      } else {
        externalInfoDrawable = null;
      }
    } else {
      // Reached only when no flow bit and neither shared bit is set. Every view write below is
      // then skipped too, so these defaults only satisfy Java's definite-assignment rule.
      actionButtonText = null;
      headlineRes = null;
      bodyText = null;
      productName = null;
      linkText = null;
      hasAmount = false;
      title = null;
      actionButtonIcon = null;
      hasStatus = false;
      formattedAmount = null;
      hasLinkText = false;
      hasProductName = false;
      hasTitle = false;
      priceInfoText = null;
      headerVisible = null;
      externalInfoText = null;
      infoVisible = null;
      bodyVisible = null;
      externalLinkVisible = null;
      externalInfoDrawable = null;
      secondSectionVisible = null;
      timeText = null;
      priceVisible = null;
      hasTimeText = false;
      externalLinkText = null;
      bottomSectionVisible = null;
      actionButtonVisible = null;
      summaryText = null;
      listener = null;
      priceDetailText = null;
      firstSectionVisible = null;
      infoMessage = null;
    }
    // Each block here repeats its flow's mask from the first phase, so a view is written only when
    // the value it shows was re-read in this pass.
    if ((dirtyFlags & 0x1480000L) != 0L) {
      this.firstLayout.setVisibility(VisibilityAdapter.toVisibility(firstSectionVisible));
    }
    if ((dirtyFlags & 0x1400080L) != 0L) {
      this.secondLayout.setVisibility(VisibilityAdapter.toVisibility(secondSectionVisible));
    }
    // Only the full-rebind bit runs this block. The click listeners and the fixed disclaimer text
    // are set after invalidateAll and not on a view model change.
    if ((dirtyFlags & 0x1000000L) != 0L) {
      BindingAdapters.onClick(this.actionButton, clickCallbackOne);
      InfoTextView infoText = this.infoTextView;
      infoText.setText(infoText.getResources().getString(de.talvovio.penny.R.string.contract_details_activation_disclaimer));
      BindingAdapters.onClick(this.secondaryButton, clickCallbackTwo);
    }
    if ((dirtyFlags & 0x1420000L) != 0L) {
      this.actionButton.setVisibility(VisibilityAdapter.toVisibility(actionButtonVisible));
    }
    // When the icon is null only the text is written, and the button keeps whatever drawable it
    // had before.
    if ((dirtyFlags & 0x1400408L) != 0L) {
      TextView button = this.actionButton;
      button.setText(actionButtonText);
      if (actionButtonIcon != null) {
        DrawableBindingAdapter.setDrawable(button, actionButtonIcon, null);
      }
    }
    if ((dirtyFlags & 0x1400004L) != 0L) {
      this.infoTextView.setVisibility(VisibilityAdapter.toVisibility(infoVisible));
    }
    // Text is set only for a non-null, non-zero id, because setText(0) would throw: 0 is never a
    // valid resource id. Otherwise the view keeps the headline it already showed.
    if ((0x1500000L & dirtyFlags) != 0L) {
      TextView headline = this.headlineView;
      if (headlineRes != null) {
        int resId = headlineRes;
        if (resId != 0) {
          headline.setText(resId);
        }
      }
    }
    if ((dirtyFlags & 0x1400040L) != 0L) {
      TextViewAdapters.setText(this.bodyTextView, bodyText);
    }
    // Eleven writes driven by one state value. Here externalInfoView's visibility follows
    // hasStatus, while its text and drawable come from other flows.
    if ((0x1440000L & dirtyFlags) != 0L) {
      ViewVisibility.setVisible(hasTitle, this.externalInfoIcon);
      TextViewAdapters.setText(this.arrowView, title);
      ViewVisibility.setVisible(hasTitle, this.arrowView);
      ViewVisibility.setVisible(hasAmount, this.priceLabelView);
      TextViewAdapters.setText(this.priceDetailView, formattedAmount);
      ViewVisibility.setVisible(hasAmount, this.priceDetailView);
      ViewVisibility.setVisible(hasStatus, this.bodyTextTwo);
      ViewVisibility.setVisible(hasStatus, this.externalInfoView);
      ViewVisibility.setVisible(hasProductName, this.leftTextView);
      TextViewAdapters.setText(this.subtitleView, productName);
      ViewVisibility.setVisible(hasProductName, this.subtitleView);
    }
    if ((dirtyFlags & 0x1400800L) != 0L) {
      ViewVisibility.setVisible(hasLinkText, this.descriptionView);
      TextViewAdapters.setText(this.linkIconView, linkText);
      ViewVisibility.setVisible(hasLinkText, this.linkIconView);
    }
    if ((dirtyFlags & 0x1408000L) != 0L) {
      TextViewAdapters.setText(this.priceDetailTwo, priceDetailText);
    }
    // One flag controls both price views; the text of priceDetailTwo comes separately from id 15.
    if ((dirtyFlags & 0x1402000L) != 0L) {
      this.priceDetailTwo.setVisibility(VisibilityAdapter.toVisibility(priceVisible));
      this.priceView.setVisibility(VisibilityAdapter.toVisibility(priceVisible));
    }
    // Runs only after setViewModel or invalidateAll, since this mask carries no flow bit.
    if ((dirtyFlags & 0x1400000L) != 0L) {
      BindingAdapters.onClick(this.externalLinkView, listener);
      TextViewAdapters.setText(this.summaryTextView, summaryText);
    }
    if ((dirtyFlags & 0x1400200L) != 0L) {
      this.externalLinkView.setVisibility(VisibilityAdapter.toVisibility(externalLinkVisible));
    }
    // The external-link icon is a fixed resource, fetched again each time the link text changes.
    // AppCompatResources may return null, and then the text is set without an icon.
    if ((dirtyFlags & 0x1404000L) != 0L) {
      TextView linkView = this.externalLinkView;
      Drawable drawable = AppCompatResources.getDrawable(linkView.getContext(),
          de.talvovio.penny.R.drawable.ic_external_tintable);
      linkView.setText(externalLinkText);
      if (drawable != null) {
        DrawableBindingAdapter.setDrawable(linkView, drawable, null);
      }
    }
    if ((dirtyFlags & 0x1400100L) != 0L) {
      ViewVisibility.setVisible(hasTimeText, this.dividerView);
      TextViewAdapters.setText(this.timeView, timeText);
      ViewVisibility.setVisible(hasTimeText, this.timeView);
    }
    // setCompoundDrawables draws a drawable within its current bounds, so they are first set to
    // its intrinsic size. Without this step a drawable whose bounds were never set would not
    // appear.
    if ((0x1600000L & dirtyFlags) != 0L) {
      TextView infoView = this.externalInfoView;
      if (externalInfoDrawable != null) {
        externalInfoDrawable.setBounds(0, 0, externalInfoDrawable.getIntrinsicWidth(),
            externalInfoDrawable.getIntrinsicHeight());
      }
      // replace only the start drawable, keep the other three
      Drawable[] compoundDrawables = infoView.getCompoundDrawables();
      // A null first argument removes the left drawable while the other three stay.
      infoView.setCompoundDrawables(externalInfoDrawable, compoundDrawables[1], compoundDrawables[2],
          compoundDrawables[3]);
    }
    if ((dirtyFlags & 0x1400001L) != 0L) {
      TextViewAdapters.setText(this.externalInfoView, externalInfoText);
    }
    if ((dirtyFlags & 0x1400002L) != 0L) {
      this.headerLayout.setVisibility(VisibilityAdapter.toVisibility(headerVisible));
    }
    if ((dirtyFlags & 0x1400010L) != 0L) {
      TextViewAdapters.setText(this.infoMessageView, infoMessage);
    }
    if ((dirtyFlags & 0x1401000L) != 0L) {
      TextViewAdapters.setText(this.priceInfoView, priceInfoText);
    }
    if ((dirtyFlags & 0x1400020L) != 0L) {
      this.bodyLayout.setVisibility(VisibilityAdapter.toVisibility(bodyVisible));
    }
    // The bottom section's three views always receive the same visibility, so the dividers follow
    // the section.
    if ((dirtyFlags & 0x1410000L) != 0L) {
      this.topDivider.setVisibility(VisibilityAdapter.toVisibility(bottomSectionVisible));
      this.middleDivider.setVisibility(VisibilityAdapter.toVisibility(bottomSectionVisible));
      this.bottomLayout.setVisibility(VisibilityAdapter.toVisibility(bottomSectionVisible));
    }
  }

  /**
   * Any set bit counts, including the full-rebind bit left by invalidateAll before the first pass.
   */
  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags == 0L) {
        return false;
      }
    }
    return true;
  }

  /**
   * Assigns instead of ORing, so only 0x1000000 remains. That bit is in every mask, so the next
   * pass still rebinds all views and no earlier flow change is lost in effect.
   */
  @Override
  public final void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1000000L;
    }
    requestRebind();
  }

  /**
   * Routes a flow change by the local id it was registered under in executeBindings (0–21). Each
   * id must match its registration slot, or the wrong bit is set. Unknown ids return false.
   */
  @Override
  public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
    switch (localFieldId) {
      case 0:
        return onChangeViewModelExternalInfoText((ValueFlow) object, fieldId);
      case 1:
        return onChangeViewModelHeaderVisible((ValueFlow) object, fieldId);
      case 2:
        return onChangeViewModelInfoVisible((ValueFlow) object, fieldId);
      case 3:
        return onChangeViewModelActionButtonText((ValueFlow) object, fieldId);
      case 4:
        return onChangeViewModelInfoMessage((ValueFlow) object, fieldId);
      case 5:
        return onChangeViewModelBodyVisible((ValueFlow) object, fieldId);
      case 6:
        return onChangeViewModelBodyText((ValueFlow) object, fieldId);
      case 7:
        return onChangeViewModelSecondSectionVisible((ValueFlow) object, fieldId);
      case 8:
        return onChangeViewModelTimeText((ValueFlow) object, fieldId);
      case 9:
        return onChangeViewModelExternalLinkVisible((ValueFlow) object, fieldId);
      case 10:
        return onChangeViewModelActionButtonIcon((ValueFlow) object, fieldId);
      case 11:
        return onChangeViewModelLinkText((ValueFlow) object, fieldId);
      case 12:
        return onChangeViewModelPriceInfoText((ValueFlow) object, fieldId);
      case 13:
        return onChangeViewModelPriceVisible((ValueFlow) object, fieldId);
      case 14:
        return onChangeViewModelExternalLinkText((ValueFlow) object, fieldId);
      case 15:
        return onChangeViewModelPriceDetailText((ValueFlow) object, fieldId);
      case 16:
        return onChangeViewModelBottomSectionVisible((ValueFlow) object, fieldId);
      case 17:
        return onChangeViewModelActionButtonVisible((ValueFlow) object, fieldId);
      case 18:
        return onChangeViewModelState((ValueFlow) object, fieldId);
      case 19:
        return onChangeViewModelFirstSectionVisible((ValueFlow) object, fieldId);
      case 20:
        return onChangeViewModelHeadlineRes((ValueFlow) object, fieldId);
      case 21:
        return onChangeViewModelExternalInfoDrawable((ValueFlow) object, fieldId);
      default:
        return false;
    }
  }

  /**
   * fieldId 0 means the flow's value changed. Only then is bit 1<<id set (id 0 gives 0x1) and true
   * returned to report the binding as dirty; other field ids are ignored.
   */
  private boolean onChangeViewModelExternalInfoText(ValueFlow viewModelExternalInfoText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelHeaderVisible(ValueFlow viewModelHeaderVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelInfoVisible(ValueFlow viewModelInfoVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x8 sits in the button mask together with the icon's 0x400.
   */
  private boolean onChangeViewModelActionButtonText(ValueFlow viewModelActionButtonText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelInfoMessage(ValueFlow viewModelInfoMessage, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelBodyVisible(ValueFlow viewModelBodyVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelBodyText(ValueFlow viewModelBodyText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelSecondSectionVisible(ValueFlow viewModelSecondSectionVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x100 refreshes both the time text and the divider shown with it.
   */
  private boolean onChangeViewModelTimeText(ValueFlow viewModelTimeText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelExternalLinkVisible(ValueFlow viewModelExternalLinkVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }

  /**
   * Shares the button mask with id 3, so an icon change also rewrites the button text.
   */
  private boolean onChangeViewModelActionButtonIcon(ValueFlow viewModelActionButtonIcon, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelLinkText(ValueFlow viewModelLinkText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x800L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelPriceInfoText(ValueFlow viewModelPriceInfoText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1000L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x2000 updates the visibility of both price views at once.
   */
  private boolean onChangeViewModelPriceVisible(ValueFlow viewModelPriceVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x2000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelExternalLinkText(ValueFlow viewModelExternalLinkText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x4000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelPriceDetailText(ValueFlow viewModelPriceDetailText, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x8000L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x10000 updates the two dividers and the bottom layout together.
   */
  private boolean onChangeViewModelBottomSectionVisible(ValueFlow viewModelBottomSectionVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x10000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelActionButtonVisible(ValueFlow viewModelActionButtonVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x20000L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x40000 re-reads the whole state and rewrites the eleven views tied to it.
   */
  private boolean onChangeViewModelState(ValueFlow viewModelState, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x40000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelFirstSectionVisible(ValueFlow viewModelFirstSectionVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x80000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelHeadlineRes(ValueFlow viewModelHeadlineRes, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x100000L;
      }
      return true;
    }
    return false;
  }

  /**
   * Bit 0x200000, the highest flow bit, is also covered by the 0x17fffff guard in executeBindings.
   */
  private boolean onChangeViewModelExternalInfoDrawable(ValueFlow viewModelExternalInfoDrawable, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x200000L;
      }
      return true;
    }
    return false;
  }

  /**
   * Id 5 sets the view model and id 2 is cast to the screen type, which throws ClassCastException
   * for another type. Both return true, and any other id returns false so the caller can tell it
   * was not handled.
   */
  @Override
  public final boolean setVariableInternal(int variableId, Object variable) {
    if (5 == variableId) {
      setViewModel((ContractDetailsViewModel) variable);
    } else {
      if (2 != variableId) {
        return false;
      }
      ContractDetailsScreen screen = (ContractDetailsScreen) variable;
    }
    return true;
  }

  /**
   * Sets 0x400000, which is in every flow mask. The next pass therefore re-registers all 22 flows
   * against the new view model and refreshes summaryText and the link listener, but it does not
   * rerun the full-rebind block. notifyPropertyChanged uses the same id 5 as setVariableInternal.
   */
  @Override
  public final void setViewModel(ContractDetailsViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x400000L;
    }
    notifyPropertyChanged(5);
    requestRebind();
  }

  /**
   * Forwards external-link clicks to the view model. executeBindings creates it only on the
   * non-null view model branch and sets its view model before attaching it.
   */
  public static final class ContractClickListener implements View.OnClickListener {
    public ContractDetailsViewModel viewModel;

    @Override
    public final void onClick(View view) {
      viewModel.onExternalLinkClick(view);
    }
  }
}
