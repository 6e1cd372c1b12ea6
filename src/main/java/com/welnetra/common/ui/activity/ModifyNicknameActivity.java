/*
 * Lets the user change their nickname through a nav bar with a back icon and a save text. initView
 * wires the nav bar and shows the stored nickname as the input's hint. Saving trims the input,
 * rejects empty text, then sends it through updateProfile. The response is turned into a result
 * code by dispatchResult. Only on success is the name stored locally and the screen closed.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;

/**
*@describe 修改昵称
*
*/
public class ModifyNicknameActivity extends BaseActivity
{
	public final static String className = ModifyNicknameActivity.class.getName();

	//change the name
	private EditText nameEditText;

	private void initNavBar()
	{
		CommonNavBar navBar = (CommonNavBar) viewHelper
				.getView(R.id.CommonNavBar);
		navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
				getString(R.string.Save_name),
				getString(R.string.modify_nickname));
		navBar.setOnNavBarClick(position -> onNavBarClick(position));
	}

	private void onNavBarClick(CommonNavBar.NavBarPosition position)
	{
		if (position == CommonNavBar.NavBarPosition.LEFT_FIRST)
		{
			finish();
		}
		else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT)
		{
			// Trimming makes whitespace-only input count as empty, so "  " becomes "" and is
			// rejected by the check below.
			String name = nameEditText.getText().toString().trim();
			if (TextUtils.isEmpty(name))
			{
				ToastUtils.show(getString(R.string.new_name));

				return;
			}
			saveNickname(name);
		}


	}


	private void onSaveResult(String name, FrameConfig.ResultCode resultCode)
	{
		// The message is shown for every result code; on failure the screen stays open so the user
		// can retry.
		showToast(resultCode.getMessage());
		if (resultCode == FrameConfig.ResultCode.SUCCESS)
		{
			// Uses the same "nickname" key that initView reads for the hint.
			ProjectContext.security.putString("nickname", name);
			finish();
		}
	}

	private void onSaveResponse(String name, ApiResponse response)
	{
		ControlApi.getInstance().dispatchResult(response,(resultCode -> {
			onSaveResult(name, resultCode);
		}));
	}

	private void saveNickname(String name)
	{
		ControlApi.getInstance().updateProfile(className, null, name, null, response -> {
			onSaveResponse(name, response);
		});

	}


	@Override
	protected void initData()
	{
	}



	@Override
	protected void initView()
	{
		initNavBar();
		nameEditText = (EditText) viewHelper.getView(R.id.et_name);
		// The stored name is a hint, not text, so the field starts empty and saving needs new
		// input.
		nameEditText.setHint(ProjectContext.security.getString("nickname"));
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_modify_nickname;
	}

	@Override
	public void onClick(View v)
	{

	}

}
