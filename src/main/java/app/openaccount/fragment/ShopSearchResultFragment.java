/*
 * Lists the shop search results held by SearchShopActivity, one row per shop with its name in one
 * column and its text in the other. onStart() fills the list. When there are no results it shows a
 * single dialog whose OK pops the back stack. Tapping a shop name stores that shop's name and
 * formatted code in the shared DocumentSession and finishes the activity. onResume() logs a screen
 * view whose type and id depend on the apply type.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.ApplyFormHelper;
import app.document.model.DocumentSession;
import app.document.model.FormField;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.SearchShopActivity;

/**
 * ShopSearchResultFragment
 */
public class ShopSearchResultFragment extends Fragment {

	/**
	 * Assigned in onStart() and read again by the row click listeners built there.
	 */
	private DocumentSession	appSession		= null;


	/**
	 * Returns a new instance with an empty arguments Bundle; the fragment reads no arguments.
	 */
	public static Fragment newInstance() {
		Fragment frg = new ShopSearchResultFragment();
		Bundle arguments = new Bundle();
		frg.setArguments(arguments);
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_search_shop_result, container, false);

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		final SearchShopActivity activity = (SearchShopActivity) getActivity();

		appSession = BaseActivity.getSession();

		TextView txtHeadTitle = activity.findViewById(R.id.txtHeadTitle);
		txtHeadTitle.setText(R.string.head_title_ID_113);

		// 検索結果を取得する
		List<FormField> lstShop = activity.getShops();
		// A null list and an empty list are handled the same way.
		if (lstShop == null  || lstShop.size() <= 0) {
			// When a dialog with this tag already exists, onStart() returns early, so running it
			// again while the dialog is shown does not stack a second one.
			if (getParentFragmentManager().findFragmentByTag("SingleDialogFragment") != null) {
				return;
			}
			SimpleDialogFragment frg = SimpleDialogFragment.newInstance("", getString(R.string.ID_113_23_dlg_err_msg));

			frg.setListener(new SimpleDialogFragment.OkListener() {
				@Override
				public void onOk() {
					// Confirming the dialog pops this fragment off the back stack, returning to
					// the previous search screen.
					getParentFragmentManager().popBackStack();
				}
			});
			activity.showDialogWithTag(frg, "SingleDialogFragment");
			return;
		}

		String groupi = appSession.getFormValue("conf_applyType");
		List<FormField> lstOccId = appSession.getItems();

		// The note is shown only for the "entry_work" apply type when the session already holds
		// items; in every other case it gets the other visibility value.
		if ("entry_work".equals(groupi) && lstOccId.size() > 0) {
			activity.findViewById(R.id.txtShopResultOccMsg).setVisibility(View.VISIBLE);
		} else {
			activity.findViewById(R.id.txtShopResultOccMsg)
					.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
		}

		LinearLayout lytShopResult = activity.findViewById(R.id.lytSearchShopResult);
		// The rows are cleared first, so running onStart() again does not duplicate the list.
		lytShopResult.removeAllViews();

		// Width 0 with weight 1 on both columns splits each row evenly; this one params object is
		// shared by both TextViews in every row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D;
		layoutParams.weight = 1;

		for (FormField fld : lstShop) {

			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(params);

			row.setBackgroundResource(R.drawable.bg_land_white_line);

			TextView txtCd = new TextView(activity);
			txtCd.setText(fld.getKey());//店舗名
			// The row's FormField is kept in the tag so the click handler can read that shop's key
			// and label.
			txtCd.setTag(fld);
			txtCd.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
			txtCd.setLayoutParams(layoutParams);
			txtCd.setPadding(5, 5, 5, 5);

			txtCd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FormField item = (FormField) v.getTag();
					DocumentSession appSession = ShopSearchResultFragment.this.appSession;
					appSession.putFormValue("deal_tenpo_name", item.getKey()); //店舗名
					// The label is formatted with the "000" pattern before being stored as the
					// shop code.
					appSession.putFormValue("deal_tenpo_cd", ApplyFormHelper.formatNumber(item.getLabel(), "000")); //店舗コード

					// Finishing with no result set sends the user back to the calling activity,
					// which has to read the choice from the session.
					activity.finish();
				}
			});
			row.addView(txtCd, 0);

			TextView txtName = new TextView(activity);
			// Each full-width "＜br /＞" marker in the value becomes a real line break, so the text
			// shows on several lines.
			txtName.setText(fld.getValue().replace("＜br /＞", "\n"));
			txtName.setTag(fld);
			txtName.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
			txtName.setLayoutParams(layoutParams);
			txtName.setPadding(5, 5, 5, 5);
			row.addView(txtName, 1);

			lytShopResult.addView(row);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		DocumentSession session = BaseActivity.getSession();
		String groupi = session.getFormValue("conf_applyType");
		Bundle bundle = new Bundle();
		String screenId;
		// Same branching as the search screen but with the result ids: "B4-2" for a special
		// company, "B2-2" for other "entry_work", and "B1-2" otherwise.
		if ("entry_work".equals(groupi)) {
			BaseActivity base = (BaseActivity) getActivity();
			if(base.isSpecialCompany(session)) {
				bundle.putString("screen_type", "04");
				screenId = "B4-2";
			} else {
				bundle.putString("screen_type", "02");
				screenId = "B2-2";
			}
		} else {
			bundle.putString("screen_type", "01");
			screenId = "B1-2";
		}
		bundle.putString("screen_id", screenId);
		bundle.putString("screen_name", "開設店舗結果一覧画面");
		AnalyticsHelper.logScreenView(bundle);
	}

}
