/*
 * Runs the existing-account input step, where the user says whether they already hold an account
 * and, if they do, enters its shop name, shop number and account number. onStart() sets the header
 * and the two links, builds the yes/no radio pair and refills the three text fields from the
 * shared DocumentSession. It also installs the Next and Clear handlers. Next runs
 * collectInputErrors(), then either moves to PersonInfoFragment or shows the messages. onPause()
 * writes the fields back to the session, and onResume() logs a screen view. appSession and
 * fieldIdMap are assigned in onStart() and read later by the handlers and by onPause().
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * ExistAccountFragment
 */
public class ExistAccountFragment extends Fragment {

	private DocumentSession		appSession		= null;
	/**
	 * Maps each session key to the EditText holding it. Built in onStart(); the clear button and onPause()
	 * both iterate it, so onPause() depends on onStart() having run.
	 */
	private Map<String, Integer>	fieldIdMap		= null;


	/**
	 * Creates the fragment with an empty arguments Bundle; no arguments are read anywhere in this
	 * class.
	 */
	public static Fragment newInstance() {
		Fragment frg = new ExistAccountFragment();
		Bundle arguments = new Bundle();
		frg.setArguments(arguments);
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.frg_occ_exist_account, container, false);
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();


		// The host must be an OpenAccountActivity or the cast throws; all views below are looked
		// up through the activity rather than through the fragment's own view.
		final OpenAccountActivity activity = (OpenAccountActivity) getActivity();

		appSession = BaseActivity.getSession();

		TextView txtHeadTitle = activity.findViewById(R.id.txtHeadTitle);
		txtHeadTitle.setText(R.string.head_title_ID_22);

		// edit text
		fieldIdMap = new HashMap<String, Integer>();
		fieldIdMap.put("exist_purpose_tenpo", R.id.edtExistShopName);
		fieldIdMap.put("exist_tenpo_cd", R.id.edtExistShopNum);
		fieldIdMap.put("exist_inqno", R.id.edtExistOpenAccountNum);

		// Runs on every onStart(), so each time this screen becomes visible it records itself in
		// the activity's history again.
		activity.pushHistory(ExistAccountFragment.class.getName());

		// One listener serves both links; each link's destination comes from its own view tag, so
		// adding a link only needs a tag and this listener.
		View.OnTouchListener onTouch = new LinkTouchListener();

		TextView txtLink = activity.findViewById(R.id.txtAtmShopLink);
		txtLink.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_22_shop_link) + "</u>", 0));
		// LinkTouchListener reads this tag on ACTION_UP and passes it to showLink().
		txtLink.setTag("https://shop-sp.bank.example/b/shops/");
		txtLink.setOnTouchListener(onTouch);
		
		TextView txtLink2 = activity.findViewById(R.id.txtApplyAnnLink);
		txtLink2.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_22_ann_link) + "</u>", 0));
		txtLink2.setTag("https://www.bank.example/sp/app/kouza/attention_shokuiki.html");
		txtLink2.setOnTouchListener(onTouch);
		

		// 既存口座の有無ラジオボタン
		final List<Integer> radioIds = new ArrayList<Integer>();
		radioIds.add(R.id.txtExistOpenaccountYes);
		radioIds.add(R.id.txtExistOpenaccountNo);

		// Both options get the same radioIds group and the same session key "exist_entry"; only
		// the catalog code ("22001" for yes, "22002" for no) and the view differ.
		Map<String, DocumentCatalog.CatalogItem> groupn = appSession.getCatalog().getGroupn();
		ApplyFormHelper.setupExistingShopOption(activity, R.id.txtExistOpenaccountYes, radioIds, "22001", groupn, "exist_entry");
		ApplyFormHelper.setupExistingShopOption(activity, R.id.txtExistOpenaccountNo, radioIds, "22002", appSession.getCatalog().getGroupn(), "exist_entry");

		// restore
		EditText edtExistShopName = activity.findViewById(R.id.edtExistShopName);
		// Restores the values that onPause() saved, so leaving the screen and coming back keeps
		// what was typed.
		edtExistShopName.setText(appSession.getFormValue("exist_purpose_tenpo"));
		EditText edtExistShopNum = activity.findViewById(R.id.edtExistShopNum);
		edtExistShopNum.setText(appSession.getFormValue("exist_tenpo_cd"));
		EditText edtExistOpenAccountNum = activity.findViewById(R.id.edtExistOpenAccountNum);
		edtExistOpenAccountNum.setText(appSession.getFormValue("exist_inqno"));

		// Writes exist_creditcard on every onStart(), whatever the user picks. The groupo catalog must
		// contain "22102".
		DocumentCatalog.CatalogItem existItem = appSession.getCatalog().getGroupo().get("22102");
		appSession.putFormValue("exist_creditcard", existItem.getValue());

		activity.findViewById( R.id.btnNext).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list means every check passed, and only then does the flow advance.
				List<String> errors = collectInputErrors();
				if (errors.size() <= 0) {
					activity.showFragmentWithTag(PersonInfoFragment.newInstance(), PersonInfoFragment.class.getName(), true);
				} else {
					activity.showErrors(errors);
				}
			}
		});

		activity.findViewById( R.id.btnClear).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is cleared until the user confirms in this dialog; the negative and back
				// callbacks leave the form untouched.
				OptionDialogFragment frg = OptionDialogFragment.newInstance("", getString(R.string.cmn_dlg_clear), 3);
				frg.setListener(new OptionDialogFragment.OptionListener() {
					@Override
					public void onPositive() {
						// Empties each text field by its resource id; the session values stay
						// until onPause() copies the now-empty fields back.
						for( Map.Entry<String, Integer> entry : fieldIdMap.entrySet()) {
							activity.clearEditText(entry.getValue());
						}

						// Turns every radio in the yes/no pair off by swapping its left drawable
						// to radio_off.
						for( int resid : radioIds) {
							((TextView)activity.findViewById(resid)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
						}

						// After the inputs are reset, any shown errors and error backgrounds are
						// reset too, so no red field stays behind an empty form.
						activity.clearErrors();
						BackgroundStyler.setOpenaccountBackgrounds(activity);
						FormFieldGroups.addFieldsForId(appSession, "id2-2");
					}
					@Override public void onNegative() {}
					@Override public void onBack() {}
				});
				activity.showDialogWithTag(frg, "MessageDialogFragment");
			}
		});
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

	}

	@Override
	public void onPause()
	{
		super.onPause();

		BaseActivity activity =(BaseActivity)getActivity();

		// Copies each EditText into the session under its key; this throws if onStart() has not
		// yet built fieldIdMap.
		for( Map.Entry<String, Integer> entry : fieldIdMap.entrySet()) {
			FormFieldGroups.putStringResource(appSession, entry.getKey(), entry.getValue(), activity);
		}

		// Example: with exist_entry "2" the three shop values were just stored above and are
		// removed again, so a "no" answer leaves no shop data in the session.
		String entry = appSession.getFormValue("exist_entry");
		if (TextUtils.equals(entry, "2")) {
			appSession.removeFormValue("exist_purpose_tenpo");
			appSession.removeFormValue("exist_tenpo_cd");
			appSession.removeFormValue("exist_inqno");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		DocumentSession session = BaseActivity.getSession();
		// A screen view is logged only for the "entry_work" apply type; any other value, null
		// included, logs nothing here.
		String groupi = session.getFormValue("conf_applyType");
		Bundle bundle = new Bundle();
		if ("entry_work".equals(groupi)) {
			BaseActivity base = (BaseActivity) getActivity();
			if(base.isSpecialCompany(session)) {
				bundle.putString("screen_type", "04");
			} else {
				bundle.putString("screen_type", "02");
			}
			bundle.putString("screen_id", "A1-1");
			bundle.putString("screen_name", "既存口座情報入力画面");
			AnalyticsHelper.logScreenView(bundle);
		}
	}

	/**
	 * Builds the list of error messages shown by the Next button, radio selection first and then
	 * the shop fields, in that order.
	 */
	private List<String> collectInputErrors()
	{
		final BaseActivity activity = (BaseActivity) getActivity();


		String shopName = activity.getEditText(R.id.edtExistShopName);
		String shopNum = activity.getEditText(R.id.edtExistShopNum);
		String openAccountNum = activity.getEditText(R.id.edtExistOpenAccountNum);
		String key = appSession.getFormValue("exist_entry");

		// error messages collected here
		List<String> errors = new ArrayList<String>();

		String errText = null;

		// The radio value is checked against the groupn catalog; validateField() then treats any
		// non-empty text as an error and colors lytExistOpenaccount to match.
		errText = Validators.checkNotInMap(key, getString(R.string.err_in_exist), activity, appSession.getCatalog().getGroupn());
		validateField(errText, R.id.lytExistOpenaccount, errors);

		DocumentCatalog.CatalogItem yes = appSession.getCatalog().getGroupn().get("22001");
		// TextUtils.equals() returns false for a null key, so with no radio chosen the shop fields
		// are not checked at all.
		if (TextUtils.equals(key, yes.getValue())) {
			validateShopFields(R.id.lytOpenaccountShop, errors, shopName, shopNum, openAccountNum);
		}

		return errors;
	}

	// 既存口座の店舗名・店番・口座番号の入力チェック
	private boolean validateShopFields(int layoutId, List<String> errors, String exShopName, String exShopNum, String exOccNum)
	{
		// Each validator returns "" when its input passes, which is why each result is compared
		// with "".
		List<String> localErrors = new ArrayList<String>();
		String errText = "";
		Activity activity = getActivity();

		// All three checks always run, so the user sees every shop-field error at once, not just
		// the first.
		errText = Validators.checkEmailR(exShopName, getString(R.string.err_in_shop_name), activity);
		if (!"".equals(errText)) {
			localErrors.add(errText);
		}

		errText = Validators.checkThreeDigits(exShopNum, getString(R.string.err_in_shop_num), activity);
		if (!"".equals(errText)) {
			localErrors.add(errText);
		}

		errText = Validators.checkSevenDigitsArb(exOccNum, activity.getString(R.string.err_in_occ_num), activity);
		if (!"".equals(errText)) {
			localErrors.add(errText);
		}

		// One flag covers the whole shop layout: a single bad field marks the entire block as in
		// error.
		boolean hasError = false;
		if (localErrors.size() > 0) {
			hasError = true;
			errors.addAll(localErrors);
		}

		BackgroundStyler.setOpenaccountBackground(
				layoutId, getActivity(),
				hasError);

		return hasError;
	}

	// エラー文言があれば追加し、レイアウトの背景を更新する
	private boolean validateField(String num, int layoutId, List<String> errors)
	{
		// Null or empty text counts as no error; the background is still set either way, which
		// clears an earlier error color once the field passes.
		boolean hasError = false;

		if (!TextUtils.isEmpty(num)) {
			errors.add(num);
			hasError = true;
		}

		BackgroundStyler.setOpenaccountBackground(layoutId, getActivity(), hasError);

		return hasError;
	}

	public class LinkTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			BaseActivity activity = (BaseActivity) getActivity();
			TextView txtLink = (TextView)v;

			// DOWN darkens the link, UP restores the color and opens the tag's address, and CANCEL
			// restores the color without opening anything, so a drag off the link does not
			// navigate.
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				txtLink.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
				break;
			case MotionEvent.ACTION_UP:
				txtLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));
				activity.showLink(v.getTag().toString());
				break;
			case MotionEvent.ACTION_CANCEL:
				txtLink.setTextColor(ContextCompat.getColor(activity, R.color.blue));
				break;
			}
			// Returning true consumes every touch event, so the tagged address opens only through
			// ACTION_UP here and never through a click listener.
			return true;
		}
	}

}
