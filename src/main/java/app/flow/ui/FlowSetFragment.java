/*
 * Screen fragment that reads a CameraInfo from its arguments and closes the activity when it is
 * missing. It also manages an inform switch that shows or hides a number field. initView wires the
 * keyboard Done handler and initData wires the switch click. Each click flips informOn and redraws
 * the switch image and the field's visibility.
 */
package app.flow.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.fragment.BaseFragment;

public class FlowSetFragment extends BaseFragment implements View.OnClickListener {

    private CameraInfo flowInfo;

    /**
     * Starts false, which matches the unselected switch set in initView; refreshInformSwitch reads
     * it to pick the image and whether EtLayout is shown.
     */
    private boolean informOn;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_flow_set;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        if (args != null)
            flowInfo = (CameraInfo) args.getSerializable("intent_string");

        // Without a camera info stored under the key intent_string, the hosting activity is
        // finished.
        if (flowInfo == null) {
            getActivity().finish();
        }

        viewHelper.setSelected(R.id.tbtn_inform, false);

        // On the "Done" key: hide the keyboard, then check the entered number
        ((EditText) viewHelper.getView(R.id.NumEt)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    validateNumber();
                    // Returning true marks the Done action as handled; any other action returns
                    // false and gets the default editor handling.
                    return true;
                }
                return false;
            }

        });
    }

    public void validateNumber() {
        // Only an empty or whitespace-only entry shows the toast; any other text passes with no
        // further check.
        String cloudStorageNumber = viewHelper.getText(R.id.NumEt).toString().trim();
        if (TextUtils.isEmpty(cloudStorageNumber))
            ToastUtils.show(getActivity().getString(R.string.flow_set_text_5));
    }

    public void refreshInformSwitch() {
        if (informOn)
            viewHelper.setImageResource(R.id.tbtn_inform, R.drawable.list_switch_on);
        else
            viewHelper.setImageResource(R.id.tbtn_inform, R.drawable.list_switch_off);

        viewHelper.setVisible(R.id.EtLayout, informOn);
    }

    @Override
    protected void initData() {
        viewHelper.setOnClickListener(R.id.tbtn_inform, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tbtn_inform) {
            // Each tap inverts the flag before redrawing, so two taps restore the original switch
            // image and field visibility.
            informOn = !informOn;
            refreshInformSwitch();
        }
    }

}
