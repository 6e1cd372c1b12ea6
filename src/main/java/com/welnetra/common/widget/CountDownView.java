/*
 * A row of four countdown items, inflated from count_down_item into this layout through ViewFinder
 * and set up from the CountDownView styled attributes. Each item index from 0 to 3 picks the same
 * position in the four id arrays: progress bar, checkbox, label and container. Starting a
 * countdown hides the item's checkbox and shows its TimeCircleProgressBar. When the bar's
 * animation finishes, onAniFinish swaps the checkbox back in. A click on either view of an item
 * unchecks its checkbox and reports the index to OnItemClickListener, along with whether that bar
 * was still playing.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;

public class CountDownView extends LinearLayout implements View.OnClickListener {
    private ViewFinder viewHolder;
    /**
     * These four arrays run in parallel, so position i in each is item i; public methods index
     * into them directly, and any index outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    private int[] pbResId = {R.id.pb_0, R.id.pb_1, R.id.pb_2, R.id.pb_3};
    private int[] cbResId = {R.id.cb_0, R.id.cb_1, R.id.cb_2, R.id.cb_3};
    private int[] tvResId = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3};
    private int[] llResId = {R.id.ll_0, R.id.ll_1, R.id.ll_2, R.id.ll_3};
    /**
     * Stays null until setListener is called; onClick skips both the callback and the unchecking
     * while it is null.
     */
    private OnItemClickListener listener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before initAttrs, because init finds every child view
        // through viewHolder.
        viewHolder = ViewFinder.create(context, R.layout.count_down_item, this);
        initAttrs(context, attrs);
    }

    /**
     * The top icons go on the checkboxes (CheckBox is a TextView); a null textColor leaves the
     * layout's own label colours in place.
     */
    private void init(Context context, Drawable top_0, Drawable top_1, Drawable top_2, Drawable top_3, String text_0, String text_1, String text_2, String text_3, ColorStateList textColor,boolean showIcon_3) {
        setTopDrawable(R.id.cb_0, top_0);
        setTopDrawable(R.id.cb_1, top_1);
        setTopDrawable(R.id.cb_2, top_2);
        setTopDrawable(R.id.cb_3, top_3);
        viewHolder.setText(R.id.tv_0, text_0);
        viewHolder.setText(R.id.tv_1, text_1);
        viewHolder.setText(R.id.tv_2, text_2);
        viewHolder.setText(R.id.tv_3, text_3);

        if (textColor != null) {
            setTextStateColor(R.id.tv_0,textColor);
            setTextStateColor(R.id.tv_1,textColor);
            setTextStateColor(R.id.tv_2,textColor);
            setTextStateColor(R.id.tv_3,textColor);
        }
        // The fourth item's container is only hidden when cd_icon_3_show is false.
        viewHolder.setGone(R.id.ll_3,!showIcon_3);

        // Checkboxes and progress bars share this view's onClick, which tells items apart by view
        // id.
        viewHolder.setOnClickListener(R.id.cb_0, this);
        viewHolder.setOnClickListener(R.id.cb_1, this);
        viewHolder.setOnClickListener(R.id.cb_2, this);
        viewHolder.setOnClickListener(R.id.cb_3, this);

        viewHolder.setOnClickListener(R.id.pb_0, this);
        viewHolder.setOnClickListener(R.id.pb_1, this);
        viewHolder.setOnClickListener(R.id.pb_2, this);
        viewHolder.setOnClickListener(R.id.pb_3, this);

        //播放动画结束监听
       ((TimeCircleProgressBar) viewHolder.getView(pbResId[0])).setListener(v -> onAniFinish(v));
        ((TimeCircleProgressBar) viewHolder.getView(pbResId[1])).setListener(v -> onAniFinish(v));
        ((TimeCircleProgressBar) viewHolder.getView(pbResId[2])).setListener(v -> onAniFinish(v));
        ((TimeCircleProgressBar) viewHolder.getView(pbResId[3])).setListener(v -> onAniFinish(v));
    }

    //初始化attrs
    private void initAttrs(Context context, AttributeSet attrs) {
        // With null attrs from the one-argument constructor, drawables and strings come back null
        // and cd_icon_3_show defaults to true, so all four items show.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        init(context,
                ta.getDrawable(R.styleable.CountDownView_cd_icon_0),
                ta.getDrawable(R.styleable.CountDownView_cd_icon_1),
                ta.getDrawable(R.styleable.CountDownView_cd_icon_2),
                ta.getDrawable(R.styleable.CountDownView_cd_icon_3),
                ta.getString(R.styleable.CountDownView_cd_text_0),
                ta.getString(R.styleable.CountDownView_cd_text_1),
                ta.getString(R.styleable.CountDownView_cd_text_2),
                ta.getString(R.styleable.CountDownView_cd_text_3),
                ta.getColorStateList(R.styleable.CountDownView_cd_text_color),
                ta.getBoolean(R.styleable.CountDownView_cd_icon_3_show,true));
        // The TypedArray is recycled only after all eleven values have been read.
        ta.recycle();
    }

    //倒计时动画结束
    private void onAniFinish(View pb) {
        // The finished bar is always hidden; the matching checkbox is shown only when the id is
        // one of pbResId.
        int pbId = pb.getId();
        viewHolder.setVisible(pbId, false);
        if (pbId == pbResId[0]) {
            viewHolder.setVisible(cbResId[0], true);
        } else if (pbId == pbResId[1]) {
            viewHolder.setVisible(cbResId[1], true);
        } else if (pbId == pbResId[2]) {
            viewHolder.setVisible(cbResId[2], true);
        } else if (pbId == pbResId[3]) {
            viewHolder.setVisible(cbResId[3], true);
        }
    }

    //某一项是否被勾选
    public boolean isCheck(int index) {
        // Reads the live checked state of the item's checkbox.
        return ((CheckBox) viewHolder.getView(cbResId[index])).isChecked();
    }

    //某一项是否在倒计时中
    public boolean isPlaying(int index) {
        return ((TimeCircleProgressBar) viewHolder.getView(pbResId[index])).isPlaying();
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so each branch resets it to
        // unchecked before calling back; the listener can check it again through setCheck.
        int id = v.getId();
        if (id == pbResId[0] || id == cbResId[0]) {
            if (listener != null) {
                viewHolder.setChecked(cbResId[0], false);
                // isPlaying is read at click time, so the listener learns whether this item's
                // countdown was still running.
                listener.onItemClick(0, isPlaying(0));
            }
        } else if (id == pbResId[1] || id == cbResId[1]) {
            if (listener != null) {
                viewHolder.setChecked(cbResId[1], false);
                listener.onItemClick(1, isPlaying(1));
            }
        } else if (id == pbResId[2] || id == cbResId[2]) {
            if (listener != null) {
                viewHolder.setChecked(cbResId[2], false);
                listener.onItemClick(2, isPlaying(2));
            }
        } else if (id == pbResId[3] || id == cbResId[3]) {
            if (listener != null) {
                viewHolder.setChecked(cbResId[3], false);
                listener.onItemClick(3, isPlaying(3));
            }
        }
    }

    //设置某一项是否勾选
    public void setCheck(int index, boolean checked) {
        ((CheckBox) viewHolder.getView(cbResId[index])).setChecked(checked);
    }

    //设置倒计时进度
    public void setCountDownProgress(int index, int maxProgress, int progress) {
        // The remaining time is max minus progress: for example, max 60 and progress 15 give
        // setTime(45) and a bar at 15.
        viewHolder.getView(cbResId[index]).setVisibility(GONE);
        TimeCircleProgressBar pb = ((TimeCircleProgressBar) viewHolder.getView(pbResId[index]));
        pb.setVisibility(VISIBLE);
        pb.setMaxProgress(maxProgress);
        pb.setTime(maxProgress - progress);
        pb.setProgress(progress);
    }

    //设置倒计时时间，进度从0开始
    public void setCountDownTime(int index, int maxProgress) {
        // Starts a fresh countdown: max 30 gives setTime(30) and progress 0, with the checkbox
        // hidden for the duration.
        viewHolder.getView(cbResId[index]).setVisibility(GONE);
        TimeCircleProgressBar pb = ((TimeCircleProgressBar) viewHolder.getView(pbResId[index]));
        pb.setVisibility(VISIBLE);
        pb.setMaxProgress(maxProgress);
        pb.setTime(maxProgress);
        pb.setProgress(0);
    }

    //某一项设置为默认状态
    public void setDefault(int index) {
        ((TimeCircleProgressBar) viewHolder.getView(pbResId[index])).onPause();
        // After pausing the bar, the item returns to its idle look: bar hidden, checkbox unchecked
        // and visible.
        viewHolder.setVisible(pbResId[index], false);
        viewHolder.setChecked(cbResId[index], false);
        viewHolder.setVisible(cbResId[index], true);
    }

    //设置图标
    public void setImage(int index, int resId) {
        // Loads the drawable resource and puts it on the item's checkbox as its top icon.
        setTopDrawable(cbResId[index], getResources().getDrawable(resId));
    }

    //设置监听
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //设置文字
    public void setText(int index, CharSequence text) {
        viewHolder.setText(tvResId[index], text);
    }

    /**
     * Takes a view id rather than an item index; that view must be a TextView.
     */
    public void setTextStateColor(int resId, ColorStateList textColor) {
        ((TextView) viewHolder.getView(resId)).setTextColor(textColor);
    }

    //设置图标
    public void setTopDrawable(int resId, Drawable top) {
        TextView textView = (TextView) viewHolder.getView(resId);
        if (top != null) {
            // setCompoundDrawables draws using the drawable's current bounds, so they are sized
            // here to its minimum width and height.
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        }
        // Left, right and bottom drawables are cleared each time; a null top clears the icon as
        // well.
        textView.setCompoundDrawables(null, top, null, null);
    }

    //设置每一项是否显示
    public void setVisib(int index, boolean isShow) {
        // GONE removes the whole item container, so it takes no space in the row.
        viewHolder.getView(llResId[index]).setVisibility(isShow ? VISIBLE : GONE);
    }

    //倒计时Item点击事件
    public interface OnItemClickListener {

       /**
        * index is 0 to 3; ins is the item's isPlaying value at the moment of the click.
        */
       void onItemClick(int index, boolean ins);
    }


}
