/*
 * Fragment that loads a CameraInfo from its arguments under intent_string and finishes the hosting
 * activity when it is absent. Its view setup, click and data hooks have empty bodies.
 */
package app.flow.ui;

import android.os.Bundle;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.fragment.BaseFragment;

public class FlowUseFragment extends BaseFragment implements View.OnClickListener {

	private CameraInfo flowInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_flow_use;
	}

	@Override
	protected void initView() {
		Bundle args = getArguments();
		if (args != null)
			flowInfo = (CameraInfo) args.getSerializable("intent_string");

		if (flowInfo == null) {
			getActivity().finish();
		}

		setupViews();
	}

	private void setupViews() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initData() {

	}
}
