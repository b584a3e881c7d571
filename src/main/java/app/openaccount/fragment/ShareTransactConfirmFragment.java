/*
 * Presents two yes/no questions, money transfer and large deal, bound to values in the shared
 * document session, and on Next validates both and chooses the next screen. onStart loads the
 * session into formData, wires each pair of radio views through ApplyFormHelper, and may preset
 * and lock the large deal answer. The Next listener runs collectErrors, which highlights each
 * question's layout and gathers messages, then routes on the two answers and stored preferences.
 * onResume only logs a screen view.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class ShareTransactConfirmFragment extends Fragment {
	/**
	 * Stays null until onStart assigns the session, so collectErrors and the Next listener rely on
	 * onStart having run first.
	 */
	private DocumentSession formData = null;

	/**
	 * Styles the layout on every call, with has_error false when err is empty, so a highlight from
	 * an earlier failed attempt is cleared once the answer passes.
	 */
	private boolean collectError(String err, int txtId, List<String> allerrs) {
		boolean has_error = false;
		if (!TextUtils.isEmpty(err)) {
			allerrs.add(err);
			has_error = true;
		}
		BackgroundStyler.setTransBackground(txtId, getActivity(), has_error, null);
		return has_error;
	}

	public static Fragment newInstance() {
		Fragment f = new ShareTransactConfirmFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	/**
	 * Both checks run even if the first fails, so both layouts are restyled; messages come in
	 * screen order, transfer then large deal, and an empty list means the form may proceed.
	 */
	private List<String> collectErrors() {
		BaseActivity openActivity = (BaseActivity) getActivity();
		List<String> allerrors = new ArrayList<String>();

		String err;
		err = Validators.checkSelectedInMap(
				formData.getFormValue("money_transfer"), getString(R.string.err_in_transfer),
				openActivity, formData.getCatalog().getValidationOptions());
		collectError(err, R.id.lytTrans, allerrors);

		err = Validators.checkSelectedInMap(
				formData.getFormValue("large_deal"), getString(R.string.err_in_large_deal),
				openActivity, formData.getCatalog().getValidationOptions());
		collectError(err, R.id.lytLarge, allerrors);

		return allerrors;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		DocumentSession dd = BaseActivity.getSession();
		String conf_apply_type = dd.getFormValue("conf_applyType");
		Bundle adParam = new Bundle();
		// screen_type is "01" unless conf_applyType is "entry_work", in which case it is "04" for
		// a special company and "02" otherwise.
		adParam.putString("screen_type", "entry_work".equals(conf_apply_type)?(((BaseActivity) getActivity()).isSpecialCompany(dd)?"04":"02"):"01");
		adParam.putString("screen_id", "A1-6");
		adParam.putString("screen_name", "取引予定確認画面");
		AnalyticsHelper.logScreenView(adParam);
	}

	@Override
	public void onStart() {
		super.onStart();
		final OpenAccountActivity openActivity = (OpenAccountActivity) getActivity();
		formData = BaseActivity.getSession();

		((TextView) openActivity.findViewById(R.id.txtHeadTitle))
			.setText(R.string.head_title_ID_126);
		openActivity.pushHistory(ShareTransactConfirmFragment.class.getName());

		// Both transfer views share one id list so they act as a single group; codes 26001 and
		// 26002 select entries from the money transfer options.
		List<Integer> allIdsA = new ArrayList<Integer>();
		allIdsA.add(R.id.txtTransferYes);
		allIdsA.add(R.id.txtTransferNo);
		ApplyFormHelper.setupSimpleRadio(openActivity, R.id.txtTransferYes,
				allIdsA, "26001", formData.getCatalog().getMoneyTransferOptions(),
				"money_transfer");
		ApplyFormHelper.setupSimpleRadio(openActivity, R.id.txtTransferNo,
				allIdsA, "26002", formData.getCatalog().getMoneyTransferOptions(),
				"money_transfer");

		// deal_purpose holds codes joined by "/", so "A/H" splits into ["A", "H"] and contains
		// "H".
		List<String> deal_purposes = Arrays.asList(formData.getFormValue("deal_purpose").split("/"));
		if(deal_purposes.contains("H")) {
			// deal purpose "H" presets the large deal answer to the first option (26101)
			formData.putFormValue("large_deal", ((DocumentCatalog.CatalogItem) formData.getCatalog().getLargeDealOptions().get("26101")).getValue());
		}

		List<Integer> largedeal = new ArrayList<Integer>();
		largedeal.add(R.id.txtLargeDealYes);
		largedeal.add(R.id.txtLargeDealNo);
		ApplyFormHelper.setupSimpleRadio(openActivity, R.id.txtLargeDealYes,
				largedeal, "26101", formData.getCatalog().getLargeDealOptions(),
				"large_deal");
		ApplyFormHelper.setupSimpleRadio(openActivity, R.id.txtLargeDealNo,
				largedeal, "26102", formData.getCatalog().getLargeDealOptions(),
				"large_deal");
		// With the answer preset, both large deal views are disabled so it cannot be changed, and
		// lytLargeOver is shown; otherwise that layout is hidden.
		if(deal_purposes.contains("H")) {
			((TextView) openActivity.findViewById(R.id.txtLargeDealYes)).setEnabled(false);
			((TextView) openActivity.findViewById(R.id.txtLargeDealNo)).setEnabled(false);
			openActivity.findViewById(R.id.lytLargeOver).setVisibility(View.VISIBLE);
		} else {
			openActivity.findViewById(R.id.lytLargeOver).setVisibility(View.GONE);
		}

		openActivity.findViewById(R.id.btnNext).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					List<String> errors = collectErrors();
					if (errors.size() > 0) {
						openActivity.showErrors(errors);
					} else {
						Fragment nextFragment = null;
						Class<?> nextFragmentClazz = null;
						String transfer = formData.getFormValue("money_transfer");
						String largedeal = formData.getFormValue("large_deal");
						// A "1" on either answer leads to TransactInfoFragment; the field group id
						// is added only for each answer that is not "1", so transfer "1" with
						// large deal "2" adds just "id1-27-2".
						if(transfer.equals("1") || largedeal.equals("1")) {
							if(!transfer.equals("1")) FormFieldGroups.addFieldsForId(formData, "id1-27-1");
							if(!largedeal.equals("1")) FormFieldGroups.addFieldsForId(formData, "id1-27-2");
							nextFragment =
								TransactInfoFragment.newInstance();
							nextFragmentClazz =	TransactInfoFragment.class;
						} else {
							// With neither answer "1", both groups are added; the screen then
							// depends on apply type, and next on the jcbFlag and jcbCardType
							// preferences, each read as "0" when absent.
							FormFieldGroups.addFieldsForId(formData, "id1-27-1");
							FormFieldGroups.addFieldsForId(formData, "id1-27-2");
							if("entry_work".equals(formData.getFormValue("conf_applyType"))) {
								nextFragment =
									InputShopFragment.newInstance();
								nextFragmentClazz =
									InputShopFragment.class;
							} else if (SharedPrefs.getStringPref(openActivity,
									 "jcbFlag", "0").equals("1")) {
								/* JCB card issue */
								String job = formData.getFormValue( "job");
								// Jobs "13" and "15" get card_sel_type forced to option 12031 and
								// go straight to JCB debit input instead of the card type choice.
								if ("13".equals(job) ||
									"15".equals(job)) {
									DocumentCatalog.CatalogItem selected =
											(DocumentCatalog.CatalogItem) formData.getCatalog().getCardSelTypeOptions().get("12031");
									formData.putFormValue("card_sel_type",
											selected.getValue());
									
									nextFragment =
										JcbDebitInputFragment.newInstance();
									nextFragmentClazz =
										JcbDebitInputFragment.class;
									
								} else {
									nextFragment =
										CardTypeFragment2.newInstance();
									nextFragmentClazz =
										CardTypeFragment2.class;

								}
								/* End of JCB card issue */
							} else if (SharedPrefs.getStringPref(openActivity,
									"jcbCardType", "0").equals("1")) {
								nextFragment =
										CardTypeFragment3.newInstance();
								nextFragmentClazz =
										CardTypeFragment3.class;
							} else {
								nextFragment =
									CardTypeFragment.newInstance();
								nextFragmentClazz =
									CardTypeFragment.class;
							}
						}
						// The class name serves as the fragment tag; every branch above sets both
						// nextFragment and nextFragmentClazz, so neither is null here.
						openActivity.showFragmentWithTag(
								nextFragment,
								nextFragmentClazz.getName(), true);
					}
				}
			});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View fragmentView = inflater.inflate(
				R.layout.frg_input_share_transact_confirm, container, false);
		return fragmentView;
	}
}
