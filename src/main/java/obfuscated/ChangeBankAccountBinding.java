/*
 * Gives typed fields for eleven views of the inflated bank account layout, plus a nullable view
 * model. The constructor pulls each view out of the array the subclass passes in, and inflate
 * builds that subclass from the layout resource. Callers get views only through these public
 * fields once construction has finished.
 */
package obfuscated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import de.talvovio.meincongstar.core.ui.customviews.MoreDetailButton;
import de.talvovio.meincongstar.features.changebankaccount.BankAccountDetailInformation;
import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountViewModel;
import de.talvovio.meincongstar.shared.ui.customviews.UrlItemView;
import de.talvovio.penny.R;

/**
 * The views of the current app's bank account change screen (change_bank_account) and its view
 * model; {@link ChangeBankAccountBinding2} binds them.
 */
public abstract class ChangeBankAccountBinding extends ViewDataBinding {
   public final Toolbar changeBankAccountToolbar;
   public final TextView changeBankAccountHolderName;
   public final TextInputLayout changeBankAccountIbanLayout;
   public final EditText changeBankAccountIbanValue;
   public final UrlItemView changeBankAccountForeignIban;
   public final AppCompatCheckBox changeBankAccountTermsAcceptSepa;
   public final TextView changeBankAccountTermsSepaLabel;
   public final TextView changeBankAccountSepaError;
   public final MoreDetailButton changeBankAccountDetailsToggle;
   public final BankAccountDetailInformation changeBankAccountDetails;
   public final ComposeView composeErrorView;
   @Nullable
   protected ChangeBankAccountViewModel viewModel;

   protected ChangeBankAccountBinding(DataBindingComponent bindingComponent, View root, Object[] views) {
      // The third argument is the count of observable local fields that ViewDataBinding tracks for
      // this binding.
      super(bindingComponent, root, 8);
      // Slot 0 isn't read here. Slots 1 to 11 are cast in order, so the array must hold these
      // exact view types at these indexes or construction fails with ClassCastException.
      this.changeBankAccountToolbar = (Toolbar) views[1];
      this.changeBankAccountHolderName = (TextView) views[2];
      this.changeBankAccountIbanLayout = (TextInputLayout) views[3];
      this.changeBankAccountIbanValue = (EditText) views[4];
      this.changeBankAccountForeignIban = (UrlItemView) views[5];
      this.changeBankAccountTermsAcceptSepa = (AppCompatCheckBox) views[6];
      this.changeBankAccountTermsSepaLabel = (TextView) views[7];
      this.changeBankAccountSepaError = (TextView) views[8];
      this.changeBankAccountDetailsToggle = (MoreDetailButton) views[9];
      this.changeBankAccountDetails = (BankAccountDetailInformation) views[10];
      this.composeErrorView = (ComposeView) views[11];
   }

   /**
    * Inflates the layout into parent, or unattached when parent is null, and wraps the result in
    * ChangeBankAccountBinding2 with no DataBindingComponent.
    */
   public static ChangeBankAccountBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      return new ChangeBankAccountBinding2(null, inflater.inflate(R.layout.change_bank_account, parent, attachToParent));
   }

   /**
    * Implemented by the subclass, which stores the model and schedules rebinding.
    */
   public abstract void bind(@Nullable ChangeBankAccountViewModel viewModel);
}
