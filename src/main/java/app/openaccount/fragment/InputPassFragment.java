/*
 * Runs the PIN entry screen of the account-opening flow: it restores every PIN and confirmation
 * field from the shared DocumentSession, shows or hides each PIN section from card_sel_type,
 * jcbdebit_type, cardloan_type and the jcbFlag preference, and checks the entered pairs when Next
 * is pressed. onStart() must run before anything else, because it assigns activity and settings,
 * builds viewIdByKey, sets visibility, fills the fields and only then attaches the per-field
 * TextWatchers that onStop() later detaches. Each watcher compares its own four-character value
 * with the other main PIN fields and shows one warning dialog listing every match.
 * validatePasswords() repeats the visibility conditions from onStart() to decide which pairs to
 * check, and sends each message through collectPassError(), which also styles the field. onPause()
 * writes every mapped field back to the session, and onResume() logs a screen-view event.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import app.document.model.DocumentCatalog.CatalogItem;
import app.document.model.DocumentSession;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * 暗証番号入力画面
 */
public class InputPassFragment extends Fragment {
	
	/**
	 * Both stay null until onStart() assigns them; the watchers dereference them, which works only
	 * because onStart() attaches the watchers after the assignment.
	 */
	private DocumentSession settings = null;
	/**
	 * Cast from getActivity() in onStart(), so the hosting activity must be an
	 * OpenAccountActivity, or that cast fails before any view is touched.
	 */
	private OpenAccountActivity activity = null;
	
    /**
     * 画面入力項目マップ（保存キーと入力欄のID）
     */
    private Map<String, Integer> viewIdByKey = null;
    
	/**
	 * 現金カード 暗証番号のTextWatcher
	 * 4桁入力時に他の暗証番号と同じであれば警告を表示する。
	 */
    private final TextWatcher cashPassWatcher = new TextWatcher() {

        // Left empty because the duplicate check needs the text after the edit, which only
        // onTextChanged provides.
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                int after) {
        }

        // charSequence is the field's whole text after the change, so typing, deleting and pasting
        // all reach the same length test.
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before,
                int count) {
            // Fires only at exactly four characters: typing a fifth character or deleting down to
            // three does nothing, but deleting from five back to four runs the check again, so the
            // same warning can appear more than once.
            if(charSequence.length() == 4){
                // The other fields are looked up through the activity on every qualifying change
                // rather than kept in fields, and edtJcbDebitFamPass is fetched even when its
                // comparison below is skipped.
                EditText directPassEditText = (EditText)activity.findViewById(R.id.edtDirectPass);
                EditText creditPassEditText = (EditText)activity.findViewById(R.id.edtCreditPass);
                EditText mileagePassEditText = (EditText)activity.findViewById(R.id.edtMileagePass);
                EditText jcbDebitPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitPass);
                EditText oricoPassEditText = (EditText)activity.findViewById(R.id.edtOricoPass);
                EditText jcbDebitFamPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitFamPass);
                // One warning line is added per matching field, each followed by a newline; the
                // confirmation fields are never compared.
                StringBuffer sb = new StringBuffer();
                // A four-character s can never equal an empty field, so fields the user has not
                // filled in yet produce no warning.
                String s = charSequence.toString();
                
                // Example: cash 1234 with direct 1234 adds the direct-match message; if credit
                // also holds 1234, the credit message follows on the next line of the same dialog.
                if(s.equals(directPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_direct_msg));
                    sb.append("\n");
                }
                if(s.equals(creditPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_credit_msg));
                    sb.append("\n");
                }
                if(s.equals(mileagePassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_ana_msg));
                    sb.append("\n");
                }
                if(s.equals(jcbDebitPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_debit_msg));
                    sb.append("\n");
                }
                if(s.equals(oricoPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_orico_msg));
                    sb.append("\n");
                }
                
                // The family field is compared only when the jcbFlag preference is "1" and
                // jcbdebit_fam_card_req is "0", the same condition under which onStart() fills that
                // field and attaches its watcher.
                if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")){
                	 // The session is read only after the preference test passes, so with jcbFlag
                	 // other than "1" this watcher never touches settings.
                	 if(settings.getFormValue("jcbdebit_fam_card_req").equals("0")){
                		 if(s.equals(jcbDebitFamPassEditText.getText().toString())){
                			 sb.append(getString(R.string.pass_dlg_wrn_same_debit_fam_msg));
                             sb.append("\n");
                		 }
                	 }
                }
                
                // An empty buffer means nothing matched and no dialog is shown; otherwise the
                // joined text, trailing newline included, goes into a single dialog.
                if(!"".equals(sb.toString())){
                	showMessageDialog(sb.toString(), activity);
                }
            }
        }

        // Left empty; the check does not need the final Editable.
        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

	/**
	 * ダイレクト 暗証番号のTextWatcher
	 */
    private final TextWatcher directPassWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before,
                int count) {
            // Same four-character trigger as the cash watcher, but the direct field is the one
            // being typed, so the comparisons cover cash, credit, mileage, debit, orico and, under
            // the preference condition, the family field.
            if(charSequence.length() == 4){
                EditText cashPassEditText = (EditText)activity.findViewById(R.id.edtCashPass);
                EditText creditPassEditText = (EditText)activity.findViewById(R.id.edtCreditPass);
                EditText mileagePassEditText = (EditText)activity.findViewById(R.id.edtMileagePass);
                EditText jcbDebitPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitPass);
                EditText oricoPassEditText = (EditText)activity.findViewById(R.id.edtOricoPass);
                EditText jcbDebitFamPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitFamPass);
                StringBuffer sb = new StringBuffer();
                String s = charSequence.toString();
                
                // Matching lines are added in the order of these checks, so the dialog lists cash
                // first and the family field last.
                if(s.equals(cashPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_cash_msg));
                    sb.append("\n");
                }
                if(s.equals(creditPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_credit_msg));
                    sb.append("\n");
                }
                if(s.equals(mileagePassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_ana_msg));
                    sb.append("\n");
                }
                if(s.equals(jcbDebitPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_debit_msg));
                    sb.append("\n");
                }
                if(s.equals(oricoPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_orico_msg));
                    sb.append("\n");
                }
                
                // The preference is read again on every trigger, so the family comparison follows
                // the current stored value rather than the one read in onStart().
                if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1"))
                {
                    if(settings.getFormValue("jcbdebit_fam_card_req").equals("0")){
                   	 if(s.equals(jcbDebitFamPassEditText.getText().toString())){
                   		 sb.append(getString(R.string.pass_dlg_wrn_same_debit_fam_msg));
                            sb.append("\n");
                   	 }
                   }
                }
                
                // Nothing is shown when every compared field differs or is empty.
                if(!"".equals(sb.toString())){
                	showMessageDialog(sb.toString(), activity);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

	/**
	 * クレジットカード 暗証番号のTextWatcher
	 */
    private final TextWatcher creditPassWatcher = new TextWatcher() {
        
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before,
                int count) {
            // The credit field is being typed here, so the compared set is cash, direct, mileage,
            // debit, orico and the conditional family field.
            if(charSequence.length() == 4){
                EditText cashPassEditText = (EditText)activity.findViewById(R.id.edtCashPass);
                EditText directPassEditText = (EditText)activity.findViewById(R.id.edtDirectPass);
                EditText mileagePassEditText = (EditText)activity.findViewById(R.id.edtMileagePass);
                EditText jcbDebitPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitPass);
                EditText oricoPassEditText = (EditText)activity.findViewById(R.id.edtOricoPass);
                EditText jcbDebitFamPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitFamPass);
                StringBuffer sb = new StringBuffer();
                String s = charSequence.toString();
                
                if(s.equals(cashPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_cash_msg));
                    sb.append("\n");
                }
                // Example: credit 5678 and direct 5678 with every other field blank yields a
                // dialog with only the direct-match line.
                if(s.equals(directPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_direct_msg));
                    sb.append("\n");
                }
                if(s.equals(mileagePassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_ana_msg));
                    sb.append("\n");
                }
                if(s.equals(jcbDebitPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_debit_msg));
                    sb.append("\n");
                }
                if(s.equals(oricoPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_orico_msg));
                    sb.append("\n");
                }
                
                // Only when jcbFlag is "1" and jcbdebit_fam_card_req is "0" is the family field
                // compared; otherwise its text is ignored even if it matches.
                if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1"))
                {
                    if(settings.getFormValue("jcbdebit_fam_card_req").equals("0")){
               		 if(s.equals(jcbDebitFamPassEditText.getText().toString())){
               			 sb.append(getString(R.string.pass_dlg_wrn_same_debit_fam_msg));
                           sb.append("\n");
               		 }
                   }
                }
                
                // The warning does not block input; the text stays as typed and
                // validatePasswords() decides later whether the screen can be left.
                if(!"".equals(sb.toString())){
                	showMessageDialog(sb.toString(), activity);
                }
                
            }
        }
        
        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

	/**
	 * マイレージ 暗証番号のTextWatcher
	 */
    private final TextWatcher mileagePassWatcher = new TextWatcher() {
        
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before,
                int count) {
            // The mileage field is being typed here, so the compared set is cash, direct, credit,
            // debit, orico and the conditional family field.
            if(charSequence.length() == 4){
                EditText cashPassEditText = (EditText)activity.findViewById(R.id.edtCashPass);
                EditText directPassEditText = (EditText)activity.findViewById(R.id.edtDirectPass);
                EditText creditPassEditText = (EditText)activity.findViewById(R.id.edtCreditPass);
                EditText jcbDebitPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitPass);
                EditText oricoPassEditText = (EditText)activity.findViewById(R.id.edtOricoPass);
                EditText jcbDebitFamPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitFamPass);
                StringBuffer sb = new StringBuffer();
                String s = charSequence.toString();
                
                // Comparison uses String.equals on the full text, so 1234 and 1234 with a trailing
                // space would not match.
                if(s.equals(cashPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_cash_msg));
                    sb.append("\n");
                }
                if(s.equals(directPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_direct_msg));
                    sb.append("\n");
                }
                if(s.equals(creditPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_credit_msg));
                    sb.append("\n");
                }
                if(s.equals(jcbDebitPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_debit_msg));
                    sb.append("\n");
                }
                if(s.equals(oricoPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_orico_msg));
                    sb.append("\n");
                }
                
                // Same family condition as the other main watchers; keeping them identical means
                // every watcher warns about the family field under the same circumstances.
                if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1"))
                {
                	if(settings.getFormValue("jcbdebit_fam_card_req").equals("0")){
                   	 if(s.equals(jcbDebitFamPassEditText.getText().toString())){
                   		 sb.append(getString(R.string.pass_dlg_wrn_same_debit_fam_msg));
                               sb.append("\n");
                   	 }
                    }
                }
                
                // The dialog goes through showMessageDialog() with the activity field, which
                // onStart() has set before this watcher can run.
                if(!"".equals(sb.toString())){
                	showMessageDialog(sb.toString(), activity);
                }
            }
        }
        
        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

	/**
	 * JCBデビット 暗証番号のTextWatcher
	 */
    private final TextWatcher jcbDebitPassWatcher = new TextWatcher() {
        
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before,
                int count) {
            // The debit field is being typed here, so the compared set is cash, direct, credit,
            // mileage, orico and the conditional family field.
            if(charSequence.length() == 4){
                EditText cashPassEditText = (EditText)activity.findViewById(R.id.edtCashPass);
                EditText directPassEditText = (EditText)activity.findViewById(R.id.edtDirectPass);
                EditText creditPassEditText = (EditText)activity.findViewById(R.id.edtCreditPass);
                EditText mileagePassEditText = (EditText)activity.findViewById(R.id.edtMileagePass);
                EditText oricoPassEditText = (EditText)activity.findViewById(R.id.edtOricoPass);
                EditText jcbDebitFamPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitFamPass);
                StringBuffer sb = new StringBuffer();
                String s = charSequence.toString();
                
                // Each comparison is independent, so one value can produce up to six lines when it
                // matches every other field.
                if(s.equals(cashPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_cash_msg));
                    sb.append("\n");
                }
                if(s.equals(directPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_direct_msg));
                    sb.append("\n");
                }
                if(s.equals(creditPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_credit_msg));
                    sb.append("\n");
                }
                if(s.equals(mileagePassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_ana_msg));
                    sb.append("\n");
                }
                if(s.equals(oricoPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_orico_msg));
                    sb.append("\n");
                }
                 
                // The family check is nested inside the preference check, so jcbdebit_fam_card_req
                // is read only when the preference is "1".
                if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1"))
                {
                	if(settings.getFormValue("jcbdebit_fam_card_req").equals("0"))
                	{
                   	 if(s.equals(jcbDebitFamPassEditText.getText().toString())){
                   		 sb.append(getString(R.string.pass_dlg_wrn_same_debit_fam_msg));
                            sb.append("\n");
                   	 }
                    }
                }
                // A non-empty buffer always ends with a newline because every appended message is
                // followed by one.
                if(!"".equals(sb.toString())){
                	showMessageDialog(sb.toString(), activity);
                }
            }
        }
        
        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

	/**
	 * オリコ 暗証番号のTextWatcher
	 */    
    private final TextWatcher oricoPassWatcher = new TextWatcher() {
        
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before,
                int count) {
            // The orico field is being typed here; its checks run as cash, direct, mileage, debit,
            // credit, so the dialog lists a credit match after a debit match, unlike the other
            // watchers.
            if(charSequence.length() == 4){
                EditText cashPassEditText = (EditText)activity.findViewById(R.id.edtCashPass);
                EditText directPassEditText = (EditText)activity.findViewById(R.id.edtDirectPass);
                EditText mileagePassEditText = (EditText)activity.findViewById(R.id.edtMileagePass);
                EditText jcbDebitPassEditText = (EditText)activity.findViewById(R.id.edtJcbDebitPass);
                EditText creditPassEditText = (EditText)activity.findViewById(R.id.edtCreditPass);
                EditText  jcbDebitFamPassEditText= (EditText)activity.findViewById(R.id.edtJcbDebitFamPass);
                StringBuffer sb = new StringBuffer();
                String s = charSequence.toString();
                
                // A match against a hidden field still warns, because these lookups do not look at
                // visibility.
                if(s.equals(cashPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_cash_msg));
                    sb.append("\n");
                }
                if(s.equals(directPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_direct_msg));
                    sb.append("\n");
                }
                if(s.equals(mileagePassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_ana_msg));
                    sb.append("\n");
                }
                if(s.equals(jcbDebitPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_debit_msg));
                    sb.append("\n");
                }
                if(s.equals(creditPassEditText.getText().toString())){
                    sb.append(getString(R.string.pass_dlg_wrn_same_credit_msg));
                    sb.append("\n");
                }
                
                // Same preference and session condition as the other watchers before the family
                // field is compared.
                if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1"))
                {
                	if(settings.getFormValue("jcbdebit_fam_card_req").equals("0"))
                	{
                		if(s.equals(jcbDebitFamPassEditText.getText().toString()))
                    	{
                    		sb.append(getString(R.string.pass_dlg_wrn_same_debit_fam_msg));
                    		sb.append("\n");
                    	}
                	}
                }
                
                // Shown through the same helper and tag as every other PIN warning.
                if(!"".equals(sb.toString())){
                	showMessageDialog(sb.toString(), activity);
                }
                
            }
        }
        
        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

	/**
	 * JCBデビット家族カード 暗証番号のTextWatcher
	 */
   private final TextWatcher jcbDebitFamPassWatcher = new TextWatcher() {

       // Left empty, like the other watchers; only onTextChanged does work.
       @Override
       public void beforeTextChanged(CharSequence charSequence, int start, int count,
               int after) {
       }

       @Override
       public void onTextChanged(CharSequence charSequence, int start, int before,
               int count) {
           // No jcbFlag check is needed here, because onStart() attaches this watcher only when the flag
           // is "1" and jcbdebit_fam_card_req is "0".
           if(charSequence.length() == 4){
        	    // The six main PIN fields are all looked up because the family field is compared
        	    // against each of them.
        	    EditText jcbDebitPassEditText =  (EditText)activity.findViewById(R.id.edtJcbDebitPass);
                EditText cashPassEditText = (EditText)activity.findViewById(R.id.edtCashPass);
               EditText directPassEditText = (EditText)activity.findViewById(R.id.edtDirectPass);
               EditText creditPassEditText = (EditText)activity.findViewById(R.id.edtCreditPass);
               EditText mileagePassEditText = (EditText)activity.findViewById(R.id.edtMileagePass);
               EditText oricoPassEditText = (EditText)activity.findViewById(R.id.edtOricoPass);
               
               StringBuffer sb = new StringBuffer();
               String s = charSequence.toString();
               
               // Checks run as cash, direct, mileage, debit, credit, orico, so the dialog lists
               // matches in that order.
               if(s.equals(cashPassEditText.getText().toString())){
                   sb.append(getString(R.string.pass_dlg_wrn_same_cash_msg));
                   sb.append("\n");
               }
               if(s.equals(directPassEditText.getText().toString())){
                   sb.append(getString(R.string.pass_dlg_wrn_same_direct_msg));
                   sb.append("\n");
               }
               if(s.equals(mileagePassEditText.getText().toString())){
                   sb.append(getString(R.string.pass_dlg_wrn_same_ana_msg));
                   sb.append("\n");
               }
               if(s.equals(jcbDebitPassEditText.getText().toString())){
                   sb.append(getString(R.string.pass_dlg_wrn_same_debit_msg));
                   sb.append("\n");
               }
               if(s.equals(creditPassEditText.getText().toString())){
                   sb.append(getString(R.string.pass_dlg_wrn_same_credit_msg));
                   sb.append("\n");
               }
               if(s.equals(oricoPassEditText.getText().toString())){
                   sb.append(getString(R.string.pass_dlg_wrn_same_orico_msg));
                   sb.append("\n");
               }

               // Shown only when at least one of the six main fields holds the same four
               // characters.
               if(!"".equals(sb.toString())){
               	showMessageDialog(sb.toString(), activity);
               }
           }
       }

       @Override
       public void afterTextChanged(Editable editable) {
       }
   };
	
    /**
     * Builds a SimpleDialogFragment with an empty title and the joined warnings as its message;
     * the activity parameter hides the field of the same name, and every caller passes that field.
     */
    private void showMessageDialog(String message, BaseActivity activity){
    	SimpleDialogFragment dialog = SimpleDialogFragment.newInstance("", message);
    	// The OK handler does nothing, so closing the warning leaves the entered text as it is and
    	// the user decides whether to change it.
    	dialog.setListener(new SimpleDialogFragment.OkListener() {
			
			@Override
			public void onOk() {
				
			}
		});
    	// Displayed under the tag SingleDialogFragment through the activity's showDialogWithTag().
    	activity.showDialogWithTag(dialog, "SingleDialogFragment");
    }

    /**
     * エラーメッセージがあればリストに追加し、入力欄の背景を更新する。
     */
    private boolean collectPassError(String errorMessage, int targetViewId,
            boolean isRequired, List<String> errors) {
        // True when errorMessage holds text; the same value decides the background style and is
        // returned.
        boolean hasError;

        // TextUtils.isEmpty treats both null and an empty string as no error, so a validator may
        // signal success with either.
        if (!TextUtils.isEmpty(errorMessage)) {
            errors.add(errorMessage);
            hasError = true;
        } else {
            hasError = false;
        }

        // The background is set on every call, not only on error, so a field flagged on an earlier
        // press is restyled once its pair passes; isRequired is passed through unchanged to choose
        // the styling.
        BackgroundStyler.setPassBackground(targetViewId, getActivity(), hasError, isRequired);
        return hasError;
    }

    /**
     * {@code InputPassFragment}のインスタンスを生成する。
     * 
     * @return {@code InputPassFragment}のインスタンス
     */
    public static Fragment newInstance()
    	{
        // An empty Bundle is attached so getArguments() is non-null; no argument is read by the
        // shown code.
        Fragment fragment = new InputPassFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * 必須項目チェックとフォーマットチェックを行う
     * 
     * @return エラーメッセージのリスト
     */
    private List<String> validatePasswords() {

        // Uses getActivity() rather than the activity field, though both refer to the same host
        // once onStart() has run.
        final BaseActivity activity = (BaseActivity) getActivity();

        // All twelve values are read up front, even for sections that the conditions below skip.
        final String cashPass = activity.getEditText(R.id.edtCashPass);
        final String cashPassConfirm = activity.getEditText(R.id.edtCashPassConfirm);
        final String directPass = activity.getEditText(R.id.edtDirectPass);
        final String directPassConfirm = activity.getEditText(R.id.edtDirectPassConfirm);
        final String mileagePass = activity.getEditText(R.id.edtMileagePass);
        final String mileagePassConfirm = activity.getEditText(R.id.edtMileagePassConfirm);
        final String jcbPass = activity.getEditText(R.id.edtJcbDebitPass);
        final String jcbPassConfirm = activity.getEditText(R.id.edtJcbDebitPassConfirm);
        final String creditPass = activity.getEditText(R.id.edtCreditPass);
        final String creditPassConfirm = activity.getEditText(R.id.edtCreditPassConfirm);
        final String oricoPass = activity.getEditText(R.id.edtOricoPass);
        final String oricoPassConfirm = activity.getEditText(R.id.edtOricoPassConfirm);

        // Messages are added in check order (cash, card section, debit, family), and showErrors()
        // receives them in that order.
        final List<String> errors = new ArrayList<String>();
        // settings must already be set by onStart(); this method reads the field and does not
        // fetch the session itself.
        final String applyType = settings.getFormValue("conf_applyType");

        // 必須項目チェックを行う
        // 現金
        if ("entry_work".equals(applyType) && activity.isSpecialCompany(settings)) {
            // Both branches make the same check with the same message; only isRequired differs,
            // true for an entry_work special entry, and that flag only changes the background
            // styling.
            String cashErrorMessage = Validators.checkFamilyPassword(cashPass, cashPassConfirm,
                    activity.getString(R.string.err_in_cash_pass),activity,settings);
            collectPassError(cashErrorMessage, R.id.lytCashPass, true, errors);

        } else {
            String cashErrorMessage = Validators.checkFamilyPassword(cashPass, cashPassConfirm,
                    activity.getString(R.string.err_in_cash_pass),activity,settings);
            collectPassError(cashErrorMessage, R.id.lytCashPass, false, errors);
        }

        // Read from the preference on each call, not taken from the value captured in onStart().
        boolean isJCBFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
        // JCBフラグが立っている場合はJCB用のカード種別を参照する
        String cardType = settings.getFormValue("card_sel_type");

	    	// Each lookup picks getJcbCardTypes() when the flag is set and getCardTypes()
	    	// otherwise; only the 12031 item is tested for null below, so both maps must hold the
	    	// other keys or the getValue() calls fail.
	    	CatalogItem directCard = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12011") : settings.getCatalog().getCardTypes().get("12011"));
	        CatalogItem mycardCatalogKey = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12012") : settings.getCatalog().getCardTypes().get("12012"));
	        CatalogItem oricoCatalogKey1 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12013") : settings.getCatalog().getCardTypes().get("12013"));
		    CatalogItem oricoCatalogKey2 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12014") : settings.getCatalog().getCardTypes().get("12014"));
		    CatalogItem oricoCatalogKey3 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12015") : settings.getCatalog().getCardTypes().get("12015"));
			CatalogItem oricoCatalogKey4 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12016") : settings.getCatalog().getCardTypes().get("12016"));
			CatalogItem oricoCatalogKey5 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12017") : settings.getCatalog().getCardTypes().get("12017"));
			CatalogItem oricoCatalogKey6 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12018") : settings.getCatalog().getCardTypes().get("12018"));
	        CatalogItem anamc = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12031") : settings.getCatalog().getCardTypes().get("12031"));
	        
        // ダイレクト、クレジットカード、マイレージ、オリコの暗証番号チェック
        if( !TextUtils.equals(directCard.getValue(), cardType) && !TextUtils.equals(mycardCatalogKey.getValue(), cardType) 
        			&& ( anamc == null || !TextUtils.equals(anamc.getValue(), cardType) ) )
        {
            // Example: a cardType equal to the 12001 item's value takes this branch, checks the
            // direct pair as optional, then the credit pair as optional and the mileage pair as
            // required.
            String directErrorMessage = Validators.checkFamilyPassword(directPass, directPassConfirm,
                    activity.getString(R.string.err_in_direct_pass),activity,settings);
            collectPassError(directErrorMessage, R.id.lytDirectPass, false, errors);

            // Looked up only inside this branch because the direct, mycard and anamc types never
            // need it.
            CatalogItem jcbcard = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12001") : settings.getCatalog().getCardTypes().get("12001"));
            // This matches onStart(), which shows the mileage section only for this same card
            // type.
            if (TextUtils.equals(jcbcard.getValue(), cardType)) {
                String creditErrorMessage = Validators.checkFamilyPassword(creditPass, creditPassConfirm,
                        activity.getString(R.string.err_in_credit_pass),activity,settings);
                collectPassError(creditErrorMessage, R.id.lytCreditPass, false, errors);
                String mileageErrorMessage = Validators.checkFamilyPassword(mileagePass, mileagePassConfirm,
                        activity.getString(R.string.err_in_mileage_pass),activity,settings);
                collectPassError(mileageErrorMessage, R.id.lytMileagePass, true, errors);
            } else if (TextUtils.equals(oricoCatalogKey1.getValue(), cardType) || TextUtils.equals(oricoCatalogKey2.getValue(), cardType)|| TextUtils.equals(oricoCatalogKey3.getValue(), cardType)
            		|| TextUtils.equals(oricoCatalogKey4.getValue(), cardType)|| TextUtils.equals(oricoCatalogKey5.getValue(), cardType)|| TextUtils.equals(oricoCatalogKey6.getValue(), cardType)) {
                // A cardType equal to any of the six items 12013 to 12018 checks the orico pair
                // beside the direct one; the credit pair is not validated here, matching
                // onStart(), which hides credit for these types.
                String oricoErrorMessage = Validators.checkFamilyPassword(oricoPass, oricoPassConfirm,
                        activity.getString(R.string.err_in_orico_pass),activity,settings);
                collectPassError(oricoErrorMessage, R.id.lytOricoPass, false, errors);
            } else {
                // Any other card type checks the credit pair as required; onStart() leaves
                // lytCreditPass visible for such types.
                String classicCardErrorMessage = Validators.checkFamilyPassword(creditPass, creditPassConfirm,
                        activity.getString(R.string.err_in_credit_pass),activity,settings);
                collectPassError(classicCardErrorMessage, R.id.lytCreditPass, true, errors);
            }
        } else if (!"entry_work".equals(applyType) || !activity.isSpecialCompany(settings)) {
            // Direct, mycard or anamc selected: the direct PIN is required, except for an
            // entry_work special entry, where onStart() hides the direct field and nothing is checked
            // here.
            String directOrMycardErrorMessage = Validators.checkFamilyPassword(directPass, directPassConfirm,
                    activity.getString(R.string.err_in_direct_pass),activity,settings);
            // isRequired is true here, unlike the optional direct check in the first branch.
            collectPassError(directOrMycardErrorMessage, R.id.lytDirectPass,  true, errors);
        }
        
        // Debit types come from one catalog map whatever jcbFlag holds, unlike the card types
        // above.
        String accountType = settings.getFormValue("jcbdebit_type");
        // JCBデビット口座サービス
        CatalogItem jcbdebitCatalogKey1 = (CatalogItem) settings.getCatalog().getJcbDebitTypes().get("24001");
        CatalogItem jcbdebitCatalogKey2 = (CatalogItem) settings.getCatalog().getJcbDebitTypes().get("24002");
        CatalogItem jcbdebitCatalogKey3 = (CatalogItem) settings.getCatalog().getJcbDebitTypes().get("24005");
        CatalogItem jcbdebitCatalogKey4 = (CatalogItem) settings.getCatalog().getJcbDebitTypes().get("24006");
        // The debit PIN is checked only for these four debit account types; the same four decide
        // its visibility in onStart().
        if (TextUtils.equals(jcbdebitCatalogKey1.getValue(), accountType)
                || TextUtils.equals(jcbdebitCatalogKey2.getValue(), accountType)
                || TextUtils.equals(jcbdebitCatalogKey3.getValue(), accountType)
                || TextUtils.equals(jcbdebitCatalogKey4.getValue(), accountType)
                ) {
            // With any other jcbdebit_type, including an unset one, no debit message is produced
            // and the debit background is not touched.
            String classicCardErrorMessage = Validators.checkFamilyPassword(jcbPass, jcbPassConfirm,
                    activity.getString(R.string.err_in_jcbdebit_pass),activity,settings);
            collectPassError(classicCardErrorMessage, R.id.lytJcbDebitPass, false, errors);
        }
        
        // JCBデビット口座家族カード
        if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")){
        	// Same condition as the family field setup in onStart(); with any other value the family PIN
        	// is not checked and is removed from the session on Next.
        	if(settings.getFormValue("jcbdebit_fam_card_req").equals("0") ){
        		// The family values are read directly by field id, since they are not among the
        		// values read at the top.
        		String jcbDebitErrorMessage = Validators.checkFamilyPassword(activity.getEditText(R.id.edtJcbDebitFamPass), activity.getEditText(R.id.edtJcbDebitFamPassConfirm),
                        activity.getString(R.string.err_in_fam_pass),activity,settings);
                // Marked as required whenever it is checked, so the family section gets the
                // required styling under the same condition that shows it.
                collectPassError(jcbDebitErrorMessage, R.id.lytJcbDebitFamPass, true, errors);
                 }
        	
        }

        // Never null; an empty list means every checked pair passed and lets the Next handler move
        // on.
        return errors;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the other methods find views through the
        // activity, which works because the fragment's view is part of the activity's hierarchy by
        // onStart().
        return inflater.inflate(R.layout.frg_input_credit_pass, container, false);
    }

    @Override
    public void onStart() {
    	// Called first so the fragment is in its started state before the views are changed.
    	super.onStart();

        // Assigned before any watcher is attached below, which is what lets the watchers use it.
        activity = (OpenAccountActivity) getActivity();
        boolean isJCBFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
        // Fetched again on every start through BaseActivity's static accessor, so a session
        // replaced while the fragment was stopped is picked up.
        settings = BaseActivity.getSession();

        // The header view belongs to the activity layout, so its title is set on every start.
        final TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(R.string.head_title_ID_120);

        // 履歴の追加
        activity.pushHistory(InputPassFragment.class.getName());

        // 入力項目マップ作成
        viewIdByKey = new HashMap<String, Integer>();
        // Keys are session keys; onPause() saves every entry back to the session and Clear empties every
        // entry, so a field left out of the map is neither saved nor cleared.
        viewIdByKey.put("card_cash_ansyhou", R.id.edtCashPass);
        viewIdByKey.put("mmc_ansyou", R.id.edtDirectPass);
        viewIdByKey.put("card_ansyhou", R.id.edtCreditPass);
        viewIdByKey.put("anacard_anamc_ansyhou", R.id.edtMileagePass);
        viewIdByKey.put("jcbdebit_ansyhou", R.id.edtJcbDebitPass);
        viewIdByKey.put("oricocard_ansyhou", R.id.edtOricoPass);
        viewIdByKey.put("conf_card_cash_ansyhou", R.id.edtCashPassConfirm);
        viewIdByKey.put("conf_mmc_ansyou", R.id.edtDirectPassConfirm);
        viewIdByKey.put("conf_card_ansyhou", R.id.edtCreditPassConfirm);
        viewIdByKey.put("conf_anacard_anamc_ansyhou", R.id.edtMileagePassConfirm);
        viewIdByKey.put("conf_jcbdebit_ansyhou", R.id.edtJcbDebitPassConfirm);
        viewIdByKey.put("conf_oricocard_ansyhou", R.id.edtOricoPassConfirm);
        // The family keys join the map only under the preference and request condition, which is
        // what limits the later save and clear to that case.
        if(isJCBFlag){
       
        	if(settings.getFormValue("jcbdebit_fam_card_req").equals("0")){
        		viewIdByKey.put("jcbdebit_fam_ansyhou",R.id.edtJcbDebitFamPass);
        		viewIdByKey.put("conf_jcbdebit_fam_ansyhou",R.id.edtJcbDebitFamPassConfirm);

        	}
        }
        // The same card type drives both the visibility here and the checks in
        // validatePasswords(); the two condition sets must change together or a visible field goes
        // unchecked or a hidden one is required.
        String cardType = settings.getFormValue("card_sel_type");
        
	    // Same lookups and null handling as in validatePasswords(): only anamc may be missing.
	    CatalogItem directCard = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12011") : settings.getCatalog().getCardTypes().get("12011"));
	    CatalogItem mycardCatalogKey = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12012") : settings.getCatalog().getCardTypes().get("12012"));
	    CatalogItem anamc = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12031") : settings.getCatalog().getCardTypes().get("12031"));
        
        // 暗証番号入力欄の表示制御
        if (!TextUtils.equals(directCard.getValue(), cardType) && !TextUtils.equals(mycardCatalogKey.getValue(), cardType) 
        		&& ( anamc == null || !TextUtils.equals(anamc.getValue(), cardType) )){
        	// Reached only for card types other than direct, mycard and anamc; this branch leaves
        	// lytDirectPass's visibility as the layout defines it.
        	CatalogItem jcbcard = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12001") : settings.getCatalog().getCardTypes().get("12001"));
        	// Mileage is shown only for the 12001 item's value; for any other type here it is
        	// hidden and passAna is passed to FormFieldGroups.addFieldsForSelection, the same
        	// pairing used for each section hidden below.
        	if(TextUtils.equals(jcbcard.getValue(), cardType)){
        		activity.findViewById(R.id.lytMileagePassTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.lytMileagePass).setVisibility(View.VISIBLE);
        	}else{
        		activity.findViewById(R.id.lytMileagePassTitle).setVisibility(View.GONE);
                activity.findViewById(R.id.lytMileagePass).setVisibility(View.GONE);
                FormFieldGroups.addFieldsForSelection(settings, "passAna");
        	}
            
            // Credit is made visible here, but the orico block further down runs later and may
            // hide it again, so its result wins.
            activity.findViewById(R.id.lytCreditPassTitle).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.lytCreditPass).setVisibility(View.VISIBLE);
        } else {
            // Direct is hidden only for an entry_work special entry, the same case in which
            // validatePasswords() checks no direct pair.
            if( "entry_work".equals(settings.getFormValue("conf_applyType")) && activity.isSpecialCompany(settings) ){
                activity.findViewById(R.id.lytDirectPassTitle).setVisibility(View.GONE);
                activity.findViewById(R.id.lytDirectPass).setVisibility(View.GONE);
                FormFieldGroups.addFieldsForSelection(settings, "passDirect");
            } else {
                activity.findViewById(R.id.lytDirectPassTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.lytDirectPass).setVisibility(View.VISIBLE);
            }
            
            // For direct, mycard and anamc types neither credit nor mileage is shown; passCredit
            // is passed for the hidden credit section.
            activity.findViewById(R.id.lytCreditPassTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytCreditPass).setVisibility(View.GONE);
            activity.findViewById(R.id.lytMileagePassTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytMileagePass).setVisibility(View.GONE); 
            FormFieldGroups.addFieldsForSelection(settings, "passCredit");
        }
        
        // Read from the same key as in validatePasswords(), so visibility and checking of the
        // debit section follow one value.
        String accountType = settings.getFormValue("jcbdebit_type");
        // JCBデビット口座サービス
        CatalogItem jcbdebitCatalogKey1 = (CatalogItem) settings.getCatalog().getJcbDebitTypes().get("24001");
        CatalogItem jcbdebitCatalogKey2 = (CatalogItem) settings.getCatalog().getJcbDebitTypes().get("24002");
        CatalogItem jcbdebitCatalogKey3 = (CatalogItem) settings.getCatalog().getJcbDebitTypes().get("24005");
        CatalogItem jcbdebitCatalogKey4 = (CatalogItem) settings.getCatalog().getJcbDebitTypes().get("24006");
        
        // The same four debit items decide visibility here and checking in validatePasswords().
        if (TextUtils.equals(jcbdebitCatalogKey1.getValue(), accountType)
                || TextUtils.equals(jcbdebitCatalogKey2.getValue(), accountType)
                || TextUtils.equals(jcbdebitCatalogKey3.getValue(), accountType)
                || TextUtils.equals(jcbdebitCatalogKey4.getValue(), accountType)
                ) {
        	activity.findViewById(R.id.lytJcbDebitPassTitle).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.lytJcbDebitPass).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.lytJcbDebitPassTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytJcbDebitPass).setVisibility(View.GONE);
            // The hidden debit section is paired with passDebit, following the same
            // hide-and-register pattern as the other sections.
            FormFieldGroups.addFieldsForSelection(settings, "passDebit");
        }

        // カードローン未指定の場合は"4"として扱う
        String cardloanType=settings.getFormValue("cardloan_type");
        
        // Null and empty both become 4; for example an unset cardloan_type hides lytForCardloan,
        // while any other non-empty value shows it.
        if(cardloanType==null||"".equals(cardloanType)){
        	cardloanType="4";
        }
        
        if(cardloanType.equals("4")){
        	activity.findViewById(R.id.lytForCardloan).setVisibility(View.GONE);
        }else {
        	activity.findViewById(R.id.lytForCardloan).setVisibility(View.VISIBLE);
        }

        // オリコ
        CatalogItem oricoCatalogKey1 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12013") : settings.getCatalog().getCardTypes().get("12013"));
        // Same six keys as validatePasswords() uses for the orico check; they must stay in step.
        CatalogItem oricoCatalogKey2 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12014") : settings.getCatalog().getCardTypes().get("12014"));
        CatalogItem oricoCatalogKey3 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12015") : settings.getCatalog().getCardTypes().get("12015"));
        CatalogItem oricoCatalogKey4 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12016") : settings.getCatalog().getCardTypes().get("12016"));
        CatalogItem oricoCatalogKey5 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12017") : settings.getCatalog().getCardTypes().get("12017"));
        CatalogItem oricoCatalogKey6 = (CatalogItem) (isJCBFlag ? settings.getCatalog().getJcbCardTypes().get("12018") : settings.getCatalog().getCardTypes().get("12018"));
       
        // Trace for the 12013 item's value: the first block hid mileage and showed credit, this
        // branch then shows orico and hides credit, so orico is the only card PIN section left.
        if (TextUtils.equals(oricoCatalogKey1.getValue(), cardType) ||TextUtils.equals(oricoCatalogKey2.getValue(), cardType)||TextUtils.equals(oricoCatalogKey3.getValue(), cardType)
        		||TextUtils.equals(oricoCatalogKey4.getValue(), cardType)||TextUtils.equals(oricoCatalogKey5.getValue(), cardType)||TextUtils.equals(oricoCatalogKey6.getValue(), cardType)){
            // orico
            activity.findViewById(R.id.lytOricoPassTitle).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.lytOricoPass).setVisibility(View.VISIBLE);
            
            // passCredit is registered because credit ends up hidden for these types.
            FormFieldGroups.addFieldsForSelection(settings, "passCredit");
            activity.findViewById(R.id.lytCreditPassTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytCreditPass).setVisibility(View.GONE);
         } else if (TextUtils.equals(directCard.getValue(), cardType) || TextUtils.equals(mycardCatalogKey.getValue(), cardType)
        		|| ( anamc != null && TextUtils.equals(anamc.getValue(), cardType) )) {
            // For direct, mycard and anamc types credit was already hidden above; this branch also
            // hides orico and registers both groups.
            activity.findViewById(R.id.lytOricoPassTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytOricoPass).setVisibility(View.GONE);
            
            FormFieldGroups.addFieldsForSelection(settings, "passCredit");
            FormFieldGroups.addFieldsForSelection(settings, "passOrico");
            activity.findViewById(R.id.lytCreditPassTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytCreditPass).setVisibility(View.GONE);
        } else {
        	// orico
            activity.findViewById(R.id.lytOricoPassTitle).setVisibility(View.GONE);
            // For any other type orico is hidden and credit is shown again, which keeps the first
            // block's result.
            activity.findViewById(R.id.lytOricoPass).setVisibility(View.GONE);
            
            FormFieldGroups.addFieldsForSelection(settings, "passOrico");
            activity.findViewById(R.id.lytCreditPassTitle).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.lytCreditPass).setVisibility(View.VISIBLE);
        }

        // 保存済みの値を設定
        final EditText edtCashPass = (EditText) activity.findViewById(R.id.edtCashPass);

        // The saved value is written before the watcher is added, so restoring a four-character
        // PIN does not open a warning when the screen starts.
        edtCashPass.setText(settings.getFormValue("card_cash_ansyhou"));
        // onStop() removes this watcher; TextView keeps a list of watchers, so without that
        // removal each restart would add another copy and a match would open one dialog per copy.
        edtCashPass.addTextChangedListener(cashPassWatcher);
        final EditText edtDirectPass = (EditText) activity.findViewById(R.id.edtDirectPass);
        // Same restore-then-attach order as the cash field, for the same reason.
        edtDirectPass.setText(settings.getFormValue("mmc_ansyou"));
        edtDirectPass.addTextChangedListener(directPassWatcher);
        final EditText edtCreditPass = (EditText) activity.findViewById(R.id.edtCreditPass);
        edtCreditPass.setText(settings.getFormValue("card_ansyhou"));
        edtCreditPass.addTextChangedListener(creditPassWatcher);
        final EditText edtMileagePass = (EditText) activity.findViewById(R.id.edtMileagePass);
        edtMileagePass.setText(settings.getFormValue("anacard_anamc_ansyhou"));
        // The mileage watcher is attached even when its section is hidden; a hidden field simply
        // receives no typing.
        edtMileagePass.addTextChangedListener(mileagePassWatcher);
        final EditText edtJcbDebitPass = (EditText) activity.findViewById(R.id.edtJcbDebitPass);
        edtJcbDebitPass.setText(settings.getFormValue("jcbdebit_ansyhou"));
        edtJcbDebitPass.addTextChangedListener(jcbDebitPassWatcher);
        final EditText edtOricoPass = (EditText) activity.findViewById(R.id.edtOricoPass);
        edtOricoPass.setText(settings.getFormValue("oricocard_ansyhou"));
        // The confirmation fields below are only restored and get no watcher, so duplicate
        // warnings never come from them.
        edtOricoPass.addTextChangedListener(oricoPassWatcher);
        
        ((EditText) activity.findViewById(R.id.edtCashPassConfirm)).setText(settings.getFormValue("conf_card_cash_ansyhou"));
        ((EditText) activity.findViewById(R.id.edtDirectPassConfirm)).setText(settings.getFormValue("conf_mmc_ansyou"));
        ((EditText) activity.findViewById(R.id.edtCreditPassConfirm)).setText(settings.getFormValue("conf_card_ansyhou"));
        ((EditText) activity.findViewById(R.id.edtMileagePassConfirm)).setText(settings.getFormValue("conf_anacard_anamc_ansyhou"));
        ((EditText) activity.findViewById(R.id.edtJcbDebitPassConfirm)).setText(settings.getFormValue("conf_jcbdebit_ansyhou"));
        ((EditText) activity.findViewById(R.id.edtOricoPassConfirm)).setText(settings.getFormValue("conf_oricocard_ansyhou"));
        
    		// When this condition fails, the family section keeps the visibility the layout gives
    		// it, its field is not restored and no watcher is attached.
    		if(isJCBFlag){
            	if(settings.getFormValue("jcbdebit_fam_card_req").equals("0")) {
            	activity.findViewById(R.id.lytJcbDebitFamPassTitle).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.lytJcbDebitFamPass).setVisibility(View.VISIBLE);
                final EditText edtJcbDebitFamPass = (EditText) activity.findViewById(R.id.edtJcbDebitFamPass);
                edtJcbDebitFamPass.setText(settings.getFormValue("jcbdebit_fam_ansyhou"));
                // Attached under the same condition that onStop() checks before removing it.
                edtJcbDebitFamPass.addTextChangedListener(jcbDebitFamPassWatcher);
                ((EditText) activity.findViewById(R.id.edtJcbDebitFamPassConfirm)).setText(settings.getFormValue("conf_jcbdebit_fam_ansyhou"));
            	}
 
    }
    // Final copy for the click listener; it holds the preference value read when onStart() ran, not the
    // value at click time.
    final boolean jcbFlag = isJCBFlag;        
        // 次へボタンが押された場合
        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation runs before the family cleanup, and it reads the preference and
                // request value as they are at click time.
                List<String> errors = validatePasswords();
                // 家族カードを申し込まない場合は家族カードの暗証番号を削除する
            	if(jcbFlag)	
            	{
            		// Removing the values when the request is not "0" keeps stale family PINs out
            		// of the session; in that case the map has no family keys, so onPause() does
            		// not write them back.
            		if(!settings.getFormValue("jcbdebit_fam_card_req").equals("0") ){
                		settings.removeFormValue("jcbdebit_fam_ansyhou");
                		settings.removeFormValue("conf_jcbdebit_fam_ansyhou");
                	}
            	}
                                	
                // Navigation happens only with an empty error list; otherwise the messages are
                // shown and the screen stays.
                if (errors.size() <= 0) {
                    // エラーがない場合
                    activity.showFragmentWithTag(EmailInputFragment.newInstance(),EmailInputFragment.class.getName(), true);
                } else {
                    // エラーがある場合、エラーメッセージを表示
                    activity.showErrors(errors);
                }
            }
        });

        // クリアボタンが押された場合
        activity.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog gets an empty title and the clear confirmation text; the third
                // argument is passed on as given.
                OptionDialogFragment dialog = OptionDialogFragment.newInstance("", getString(R.string.cmn_dlg_clear), 3);
                dialog.setListener(new OptionDialogFragment.OptionListener() {

                    @Override
                    public void onPositive() {
                        // Only fields present in viewIdByKey are emptied, so a family pair added
                        // to the map only under its condition is cleared only then.
                        for (Map.Entry<String, Integer> entry : viewIdByKey.entrySet()) {
                            activity.clearEditText(entry.getValue().intValue());
                        }

                        // Existing error messages are removed along with the field contents.
                        activity.clearErrors();
                        // 背景色を戻す
                        BackgroundStyler.setPassBackgrounds(activity);

                        // Called after the fields are emptied, with the group id id1-20.
                        FormFieldGroups.addFieldsForId(settings, "id1-20");
                    }

                    // Declining leaves every field and message as it was.
                    @Override
                    public void onNegative() {
                    }

                    // Backing out of the dialog also changes nothing.
                    @Override
                    public void onBack() {
                    }
                });
                // Uses the tag MessageDialogFragment, which differs from the tag of the warning
                // dialogs.
                activity.showDialogWithTag(dialog, "MessageDialogFragment");
            }
        });
    }
    

    @Override
    public void onPause() {
        // Called first, as the fragment lifecycle requires before the save below.
        super.onPause();

        // Looked up again instead of using the field, though it is the same host.
        final BaseActivity activity = (BaseActivity) getActivity();
        // 入力値の保存
        for (Map.Entry<String, Integer> entry : viewIdByKey.entrySet()) {
            // Each key, its field id and the session go to FormFieldGroups.putStringResource, so
            // leaving the screen in any way, including through Next, writes the current text back
            // under the map's keys.
            FormFieldGroups.putStringResource(settings, entry.getKey(), entry.getValue().intValue(), activity);
        }        
    }

    @Override
    public void onStop() {
        // Called first; the watcher removal below then runs while the views still exist.
        super.onStop();

        // The fields are found again by id because the fragment holds no references to them.
        final BaseActivity activity = (BaseActivity) getActivity();
        // TextWatcher登録解除
        ((EditText) activity.findViewById(R.id.edtCashPass))
                .removeTextChangedListener(cashPassWatcher);
        ((EditText) activity.findViewById(R.id.edtDirectPass))
                .removeTextChangedListener(directPassWatcher);
        ((EditText) activity.findViewById(R.id.edtCreditPass))
                .removeTextChangedListener(creditPassWatcher);
        ((EditText) activity.findViewById(R.id.edtMileagePass))
                .removeTextChangedListener(mileagePassWatcher);
        ((EditText) activity.findViewById(R.id.edtJcbDebitPass))
                .removeTextChangedListener(jcbDebitPassWatcher);
        ((EditText) activity.findViewById(R.id.edtOricoPass))
                .removeTextChangedListener(oricoPassWatcher);
        // Must match the condition used in onStart(), so the family watcher is removed only where it was
        // added.
        if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")){
        	
        	// The session value is read again here; if it differed from the value onStart() saw,
        	// the removal would not match the addition.
        	if(settings.getFormValue("jcbdebit_fam_card_req").equals("0") ){
        	   ((EditText) activity.findViewById(R.id.edtJcbDebitFamPass))
               .removeTextChangedListener(jcbDebitFamPassWatcher);
        	}
        }
    }

	

    @Override
    public void onResume() {
        // Runs after onStart() on every return to the screen, so one view event is logged per
        // resume.
        super.onResume();

        // A fresh session is read into a local that hides the settings field, so this method does
        // not depend on onStart() having run.
        DocumentSession settings = BaseActivity.getSession();

        // Only the apply type and isSpecialCompany decide the event fields; the card types play no
        // part.
        String applyType = settings.getFormValue("conf_applyType");

        Bundle eventBundle = new Bundle();
        String screenId;
        // entry_work with a special company gives type "04" and id "4-12", other entry_work gives
        // "02" and "2-12", anything else "01" and "1-12"; this test uses isSpecialCompany, as the
        // PIN checks do.
        if ("entry_work".equals(applyType)) {
        	// The cast assumes the host is a BaseActivity, as elsewhere in this class.
        	if(((BaseActivity) getActivity()).isSpecialCompany(settings)) {
        		 eventBundle.putString("screen_type", "04"); // 画面タイプ
                 screenId = "4-12"; // 画面ID
             } else {
             eventBundle.putString("screen_type", "02"); // 画面タイプ
             screenId = "2-12"; // 画面ID
        	 }
        } else {
            eventBundle.putString("screen_type", "01"); // 画面タイプ
            screenId = "1-12"; // 画面ID
        }
        // screenId is set in every branch above, so it is always assigned before this put.
        eventBundle.putString("screen_id", screenId); // 画面ID

        // A fixed literal sent with every view event from this screen.
        eventBundle.putString("screen_name", "暗証番号設定画面"); // 画面名
        // The bundle carries exactly three keys: screen_type, screen_id and screen_name.
        AnalyticsHelper.logScreenView(eventBundle);
    }

    @Override
    public void onDestroy() {
    	// Only delegates to the superclass; the watchers were already detached in onStop().
    	super.onDestroy();
    	
    }
    
    }
