/*
 * Binds a lock's user/unlock history list made of day headers and entry rows. An entry row shows
 * the nickname, marked when "user_category" is "2", the portrait or a default head image, the
 * time, and an unlock method looked up from "open_type". Row kinds come from ItemTypeResolver.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

public class UserListAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Context context;
    /**
     * Indexed by "open_type": 0 maps to machine and 6 to indoor combination, so only the values 0
     * to 6 map to a label.
     */
    private int[] userTypeNames = {R.string.machine, R.string.password, R.string.fingerprint, R.string.badge, R.string.prying_lock
    , R.string.temporary_password, R.string.indoor_combination};

    public UserListAdapter(Context context, ListCallback<Map<String, Object>> listCallback) {
        super(context, null, listCallback);
        this.context = context;
    }


    @Override
    protected void convert(ViewFinder finder, Map<String, Object> item) {
        if (ItemTypeResolver.getItemType(finder.getItemPosition(), item) == 2) {
            String user_category = MapUtils.getString(item, "user_category");
            String userTypeName = "";
            if ("0".equals(user_category)) {
                userTypeName = context.getString(R.string.admin_user);
            } else if ("1".equals(user_category)) {
                userTypeName = context.getString(R.string.base_user);
            } else if ("2".equals(user_category)) {
                userTypeName = context.getString(R.string.temp_user);
            }
            // Category "2" adds the temporary-user label in parentheses after the nickname. Other
            // categories show the nickname alone.
            if ("2".equals(user_category)) {
                finder.setText(R.id.tv_user_name, MapUtils.getString(item, "nickname") + " (" + context.getString(R.string.temp_user) + ")");
            } else {
                finder.setText(R.id.tv_user_name, MapUtils.getString(item, "nickname"));
            }

            String profile = MapUtils.getString(item, "profile");
            // The else branch is needed because rows are recycled: without it, an entry with no
            // profile would show the previous row's portrait.
            if (!StringUtils.isEmpty(profile)) {
                ImageLoader.loadPortrait((ImageView) finder.getView(R.id.iv_image), profile);
            } else{
                finder.setImageResource(R.id.iv_image, R.drawable.me_icon_headportrait);
            }
            finder.setText(R.id.tv_time, DateUtils.format((String) item.get("create_time"), "HH:mm"));
            String open_type = MapUtils.getString(item, "open_type");
            // A non-numeric open_type makes Integer.valueOf throw NumberFormatException, and a
            // value above 6 goes past the array. When open_type is empty, tv_open_style keeps
            // whatever text it already had.
            if (!StringUtils.isEmpty(open_type)) {
                finder.setText(R.id.tv_open_style, context.getString(userTypeNames[Integer.valueOf(open_type)]));
            }
        } else if (ItemTypeResolver.getItemType(finder.getItemPosition(), item) == 1) {
            finder.setText(R.id.tv_head, DateUtils.format((String) item.get("create_time"), "MM月dd日"));
        }
    }
}
