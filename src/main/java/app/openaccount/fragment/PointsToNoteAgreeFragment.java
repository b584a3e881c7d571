/*
 * Shows the points-to-note agreement screen. A tappable check toggles between YES and NO, stored
 * both as the view tag and in the session under conf_agree_points_to_note, and the next button is
 * enabled only while it reads YES. On next, the apply type, the job code and two age tests choose
 * the following screen, some paths first resetting the id1-25 field group. onResume() logs a
 * screen view whose type and id depend on the apply type and on whether the company is special.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.form.FormFieldGroups;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class PointsToNoteAgreeFragment extends Fragment {
    /**
     * Assigned in onViewCreated(); the check's click handler and the card-type lookup in the next
     * handler read this field.
     */
    private DocumentSession session = null;

    /**
     * Unlike the sibling screens, no arguments bundle is attached.
     */
    public static Fragment newInstance() {
        Fragment f = new PointsToNoteAgreeFragment();
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");
        Bundle bundle = new Bundle();
        String screenId = null;

        // entry_work splits into 04/4-16 for a special company and 02/2-16 otherwise; every other
        // apply type, including none, logs 01/1-16.
        if ("entry_work".equals(applyType)) {

            if (((BaseActivity) getActivity()).isSpecialCompany(session)) {
                bundle.putString("screen_type", "04");
                screenId = "4-16";
            } else {
                bundle.putString("screen_type", "02");
                screenId = "2-16";
            }
        } else {
            bundle.putString("screen_type", "01");
            screenId = "1-16";
        }
        bundle.putString("screen_id", screenId);
        bundle.putString("screen_name", "留意事項同意画面");
        AnalyticsHelper.logScreenView(bundle);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_points_to_note_agree, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final BaseActivity activity = (BaseActivity) getActivity();
		session = BaseActivity.getSession();


		// ヘッダのタイトル
		((TextView) activity.findViewById(R.id.txtHeadTitle))
				.setText(R.string.head_title_points_to_note_agree);

		// 次へのボタン
		final Button agreeButton =  (Button)activity.findViewById(R.id.btn_agree);
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // 続ける
                DocumentSession session = BaseActivity.getSession();

                String applyType = session.getFormValue("conf_applyType");
                String job = session.getFormValue("job");
                // Job codes 11, 13 and 15 and either age condition each force the route that skips
                // card-loan info below.
                boolean isJob11 = "11".equals(job);
                boolean isJob13 = "13".equals(job);
                boolean isJob15 = "15".equals(job);
                boolean isAgeBelow20 = ((BaseActivity) getActivity()).isAgeBelow(20);
                // True whenever isAgeBelow(66) is false, so it covers the boundary value as well
                // as everything above it.
                boolean isAgeOver66 = !((BaseActivity) getActivity()).isAgeBelow(66);

                // Individual route: any blocking condition resets id1-25 and goes to
                // InputShopFragment; with none of them set it goes to CardLoanInfoFragment.
                if ("entry_general".equals(applyType)) {
                    // 個人申し込みの場合
                    if(isJob11||isJob13||isJob15||isAgeBelow20||isAgeOver66){
                        FormFieldGroups.addFieldsForId(session,"id1-25");
                        activity.showFragmentWithTag(
                                InputShopFragment.newInstance(), InputShopFragment.class.getName(), true);
                    }else{

                        activity.showFragmentWithTag(
                                CardLoanInfoFragment.newInstance(), CardLoanInfoFragment.class.getName(), true);
                    }
                } else {
                    // 会社申し込みの場合

                    if (activity.hasCardLoanFlag(session)&&isAgeBelow20==false&&isAgeOver66==false&&isJob11==false&&isJob13==false&&isJob15==false) {

                        // Company route: with the card-loan flag and no blocking condition, it
                        // goes straight to card-loan info without resetting id1-25.
                        activity.showFragmentWithTag(
                                CardLoanInfoFragment.newInstance(), CardLoanInfoFragment.class.getName(), true);
                    } else {
                        // Every other company case resets id1-25 and then branches on
                        // card_sel_type.
                        FormFieldGroups.addFieldsForId(session,"id1-25");

                            String cardSelType = PointsToNoteAgreeFragment.this.session.getFormValue("card_sel_type");


                                // Compares against the catalog entry stored under 12031; that key
                                // must be present in the map, or get() returns null and getValue()
                                // throws.
                                if (PointsToNoteAgreeFragment.this.session.getCatalog().getCardSelTypes()
                                        .get("12031").getValue().equals(cardSelType)) {


                                    String cardloanType = BaseActivity.getSession().getFormValue("cardloan_type");

                                    // An empty cardloan_type is treated as 4, so with no choice
                                    // stored the user goes to CardInfoFragment.
                                    if ("".equals(cardloanType)) {
                                        cardloanType = "4";
                                    }

                                    if (!cardloanType.equals("4")) {

                                        // Job codes 11, 12 and 14 lead to FamilyInputFragment and
                                        // every other code to JobInfoFragment2; the else branch
                                        // below repeats the same split for other card types.
                                        if (isJob11 || "12".equals(job) || "14".equals(job)) {
                                            activity.showFragmentWithTag(
                                                    FamilyInputFragment.newInstance(), FamilyInputFragment.class.getName(), true);

                                        } else {
                                            activity.showFragmentWithTag(
                                                    JobInfoFragment2.newInstance(), JobInfoFragment2.class.getName(), true);
                                        }
                                    }else {

                                        activity.showFragmentWithTag(
                                                CardInfoFragment.newInstance(), CardInfoFragment.class.getName(), true);
                                    }

                                }else {

                                        if (isJob11 || "12".equals(job) || "14".equals(job)) {
                                            activity.showFragmentWithTag(
                                                    FamilyInputFragment.newInstance(), FamilyInputFragment.class.getName(), true);

                                        } else {
                                            activity.showFragmentWithTag(
                                                    JobInfoFragment2.newInstance(), JobInfoFragment2.class.getName(), true);
                                        }
                                    }
                    }

                }


            }
		});


		// 留意事項のチェック
        final TextView img_agree = (TextView) activity.findViewById(R.id.check_agree);

        // Restores the check from the session, so revisiting the screen keeps an earlier agreement
        // and the button enabled; any value other than YES shows it unchecked and disabled.
        if(session.getFormValue("conf_agree_points_to_note").equals("YES")){
            // 既に同意している場合
            img_agree.setTag("YES");
            img_agree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);

            agreeButton.setEnabled(true);
            agreeButton.setBackground(getActivity().getDrawable(R.drawable.btn_blue));

        }else {
            img_agree.setTag("NO");
            img_agree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
            agreeButton.setEnabled(false);
            agreeButton.setBackground(getActivity().getDrawable(R.drawable.btn_gray));

        }
        img_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, not the drawable, holds the state. Each tap flips the tag, the icon and
                // the button together, and writes the new value to the session at once.
                if(v.getTag().equals("NO")){
                    img_agree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                    agreeButton.setEnabled(true);
                    agreeButton.setBackground(getActivity().getDrawable(R.drawable.btn_blue));
                    v.setTag("YES");

                    session.putFormValue("conf_agree_points_to_note", "YES");
                }else{
                    img_agree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                    agreeButton.setEnabled(false);
                    agreeButton.setBackground(getActivity().getDrawable(R.drawable.btn_gray));

                    v.setTag("NO");
                    session.putFormValue("conf_agree_points_to_note", "NO");
                }
            }
        });
	}
}
