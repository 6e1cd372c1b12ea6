/*
 * Builds a navigation bar by inflating a layout into this RelativeLayout and routing clicks from
 * its four icon slots and two text slots to one listener as a NavBarPosition. The preset methods
 * (setDefaultIcon, setWhiteIcon, setWhiteText) each first reset every slot through setDefault or
 * setDefaultWhite. They then reveal only the slots given a non-zero image resource or non-empty
 * text, so each preset call replaces the state the previous one left. The single-slot setters
 * (setLeftText, setRightText, setLeftView, setRightFirst) change one slot and leave the others
 * untouched.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;
import com.welnetra.common.util.StringUtils;

/**
 * Implements OnClickListener itself so one onClick can map each slot's view id to a position;
 * every constructor runs init, so no further setup is needed before use.
 */
public class CommonNavBar extends RelativeLayout implements View.OnClickListener{
    /**
     * Receiver of slot clicks; it is null until setOnNavBarClick is called, and onClick drops
     * clicks while it is null.
     */
    private OnNavBarClickListener onNavBarClick;

    /**
     * Identifies the tapped slot; each constant matches one of the six view ids wired in init.
     */
    public enum NavBarPosition{
        LEFT_FIRST,LEFT_SECOND,RIGHT_FIRST,RIGHT_SECOND,LEFT_TEXT, RIGHT_TEXT
    }

    /**
     * Finds and updates the inflated child views by id; it is created in init, shared by every
     * setter, and handed out by getViewHolder.
     */
    private ViewFinder viewHolder;

    public CommonNavBar(Context context){
        super(context);
        init(context);
    }

    public CommonNavBar(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public CommonNavBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and wires all six clickable slots to onClick. No preset
     * runs here, so the slots look as the layout declares until a preset is called; the divider
     * line starts hidden until setLineIsShow(true).
     */
    private void init(Context mContext){
        viewHolder = ViewFinder.create(mContext, R.layout.layout_nav_bar, this);

        viewHolder.setOnClickListener(R.id.NavBar_LeftFirst, this);
        viewHolder.setOnClickListener(R.id.NavBar_LeftSecond, this);
        viewHolder.setOnClickListener(R.id.NavBar_RightFirst, this);
        viewHolder.setOnClickListener(R.id.NavBar_RightSecond, this);
        viewHolder.setOnClickListener(R.id.NavBar_LeftText, this);
        viewHolder.setOnClickListener(R.id.NavBar_RightText, this);
        setLineIsShow(false);
    }


    /**
     * Baseline for the default presets: white background, default title colour, all four icon
     * slots marked invisible and both text slots hidden. The caller then reveals only the slots it
     * needs.
     */
    private void setDefault(){
        setBG(R.color.color_white);
        setTitleColor(R.color.default_TextColor);
        setLeftRightTextColor(android.R.color.white);
        viewHolder.setInvisible(R.id.NavBar_LeftFirst, true);
        viewHolder.setInvisible(R.id.NavBar_LeftSecond, true);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, true);
        viewHolder.setInvisible(R.id.NavBar_RightSecond, true);
        viewHolder.setVisible(R.id.NavBar_LeftText,false);
        viewHolder.setVisible(R.id.NavBar_RightText,false);
    }

    /**
     * Runs setDefault for the slot reset first, then overrides its background, title colour and
     * side text colour; in the other order setDefault would overwrite these colours.
     */
    private void setDefaultWhite(){
        setDefault();
        setBG(android.R.color.white);
        setTitleColor(R.color.default_NavBar2TitleTextColor);
        setLeftRightTextColor(R.color.default_NavBarIconTextColor);
    }

    @Override
    public void onClick(View v){
        // Only the ids wired in init reach here; a click on any other id falls through every
        // branch and is ignored.
        if(v.getId() == R.id.NavBar_LeftFirst){
            if(onNavBarClick != null)
                onNavBarClick.onItemClick(NavBarPosition.LEFT_FIRST);
        }else if(v.getId() == R.id.NavBar_LeftSecond){
            if(onNavBarClick != null)
                onNavBarClick.onItemClick(NavBarPosition.LEFT_SECOND);
        }else if(v.getId() == R.id.NavBar_RightFirst){
            if(onNavBarClick != null)
                onNavBarClick.onItemClick(NavBarPosition.RIGHT_FIRST);
        }else if(v.getId() == R.id.NavBar_RightSecond){
            if(onNavBarClick != null)
                onNavBarClick.onItemClick(NavBarPosition.RIGHT_SECOND);
        }else if(v.getId() == R.id.NavBar_LeftText){
            if(onNavBarClick !=null)
                onNavBarClick.onItemClick(NavBarPosition.LEFT_TEXT);
        }else if(v.getId() == R.id.NavBar_RightText){
            if(onNavBarClick !=null)
                onNavBarClick.onItemClick(NavBarPosition.RIGHT_TEXT);
        }
    }

    /**
     * colorId is applied as a background resource, so it must be a resource id, not an ARGB value.
     */
    public void setBG(int colorId){
        viewHolder.setBackgroundResource(R.id.NavBar_RL, colorId);
    }

    /**
     * Zero means no icon. For example, setDefaultIcon(icBack, 0, "Home") shows the left icon,
     * hides the right one and sets the title. An empty title leaves the previously set title text
     * in place rather than clearing it.
     */
    public void setDefaultIcon(int resId, int rightResId, String title){
        setDefault();

        viewHolder.setInvisible(R.id.NavBar_LeftFirst, resId == 0);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, rightResId == 0);
        if(resId != 0)
            viewHolder.setImageResource(R.id.NavBar_LeftFirst, resId);
        if(rightResId != 0)
            viewHolder.setImageResource(R.id.NavBar_RightFirst, rightResId);
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }
    /**
     * Same as the three-argument form plus the second right slot; the left second slot stays
     * invisible from setDefault.
     */
    public void setDefaultIcon(int resId, int rightResId, int rightSecondResId, String title){
        setDefault();

        viewHolder.setInvisible(R.id.NavBar_LeftFirst, resId == 0);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, rightResId == 0);
        viewHolder.setInvisible(R.id.NavBar_RightSecond, rightSecondResId == 0);
        if(resId != 0)
            viewHolder.setImageResource(R.id.NavBar_LeftFirst, resId);
        if(rightResId != 0)
            viewHolder.setImageResource(R.id.NavBar_RightFirst, rightResId);
        if(rightSecondResId != 0)
            viewHolder.setImageResource(R.id.NavBar_RightSecond, rightSecondResId);

        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * White-styled counterpart of setDefaultIcon(int, int, String); the slot rules are the same,
     * and only the colours from setDefaultWhite differ.
     */
    public void setWhiteIcon(int resId, int rightResId, String title){
        setDefaultWhite();

        viewHolder.setInvisible(R.id.NavBar_LeftFirst, resId == 0);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, rightResId == 0);
        if(resId != 0)
            viewHolder.setImageResource(R.id.NavBar_LeftFirst, resId);
        if(rightResId != 0)
            viewHolder.setImageResource(R.id.NavBar_RightFirst, rightResId);
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * The left first slot is always shown here without a new image, so it keeps whatever image the
     * layout or an earlier call gave it; resId goes to the right first slot.
     */
    public void setWhiteIcon(int resId, String title){
        setDefaultWhite();

        viewHolder.setVisible(R.id.NavBar_LeftFirst, true);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, resId == 0);
        if(resId != 0)
            viewHolder.setImageResource(R.id.NavBar_RightFirst, resId);
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * The right icon slot is always hidden in favour of the right text, which appears only when
     * secText is non-empty; a non-zero resId becomes the left icon.
     */
    public void setWhiteIcon(int resId, String secText, String title){
        setDefaultWhite();

        viewHolder.setInvisible(R.id.NavBar_LeftFirst, resId == 0);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, true);
        if( resId != 0)
            viewHolder.setImageResource(R.id.NavBar_LeftFirst, resId);
        if(!StringUtils.isEmpty(secText)){
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, secText);
        }
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * Mirror of the previous overload: the left icon is hidden and replaced by text when the text
     * is non-empty, and resId goes on the right icon slot.
     */
    public void setWhiteIcon(String text, int resId, String title){
        setDefaultWhite();
        viewHolder.setInvisible(R.id.NavBar_LeftFirst, true);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, resId == 0);
        if(resId != 0)
            viewHolder.setImageResource(R.id.NavBar_RightFirst, resId);
        if(!StringUtils.isEmpty(text)){
            viewHolder.setVisible(R.id.NavBar_LeftText, true);
            viewHolder.setText(R.id.NavBar_LeftText, text);
        }
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * Unlike the other presets, this switches all four icon slots back from invisible, keeping
     * their current images, and fills the two text slots only when given non-empty strings.
     */
    public void setWhiteText(String secText, String thridText, String title){
        setDefaultWhite();
        viewHolder.setInvisible(R.id.NavBar_LeftFirst, false);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, false);
        viewHolder.setInvisible(R.id.NavBar_LeftSecond, false);
        viewHolder.setInvisible(R.id.NavBar_RightSecond, false);

        if(!StringUtils.isEmpty(secText)){
            viewHolder.setVisible(R.id.NavBar_LeftText, true);
            viewHolder.setText(R.id.NavBar_LeftText, secText);
        }

        if(!StringUtils.isEmpty(thridText)){
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, thridText);
        }
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * The string passed as resId is shown as right text, not used as a resource; the left icon is
     * shown with its existing image.
     */
    public void setWhiteIcon(String resId, String title){
        setDefaultWhite();

        viewHolder.setInvisible(R.id.NavBar_LeftFirst, false);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, true);
        if(!StringUtils.isEmpty(resId)){
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, resId);
        }
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * Default-styled form of setWhiteIcon(int, String): the left icon is always shown and resId
     * goes on the right icon.
     */
    public void setDefaultIcon(int resId, String title){
        setDefault();

        viewHolder.setVisible(R.id.NavBar_LeftFirst, true);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, resId == 0);
        if(resId != 0)
            viewHolder.setImageResource(R.id.NavBar_RightFirst, resId);
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * Default-styled form of setWhiteIcon(int, String, String): left icon from resId, right icon
     * hidden, right text only when secText is non-empty.
     */
    public void setDefaultIcon(int resId, String secText, String title){
        setDefault();
        viewHolder.setInvisible(R.id.NavBar_LeftFirst, resId == 0);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, true);
        if(resId != 0)
            viewHolder.setImageResource(R.id.NavBar_LeftFirst, resId);
        if(!StringUtils.isEmpty(secText)){
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, secText);
        }
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * Default-styled form of setWhiteIcon(String, String): resId is shown as right text.
     */
    public void setDefaultIcon(String resId, String title){
        setDefault();
        viewHolder.setInvisible(R.id.NavBar_LeftFirst, false);
        viewHolder.setInvisible(R.id.NavBar_RightFirst, true);
        if(!StringUtils.isEmpty(resId)){
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, resId);
        }
        if(!StringUtils.isEmpty(title))
            setTitle(title);
    }

    /**
     * Both side text slots share one colour; id is passed to ViewFinder.setTextColor as the colour
     * argument.
     */
    public void setLeftRightTextColor(int id){
        viewHolder.setTextColor(R.id.NavBar_LeftText,id);
        viewHolder.setTextColor(R.id.NavBar_RightText,id);
    }

    public void setTitle(String title){
        viewHolder.setText(R.id.NavBar_Title, title);
    }

    public void setTitleColor(int colorId){
        viewHolder.setTextColor(R.id.NavBar_Title, colorId);
    }

    /**
     * Empty or null text hides the right text slot instead of showing an empty label.
     */
    public void setRightText(String txt){
        if(TextUtils.isEmpty(txt))
            viewHolder.setVisible(R.id.NavBar_RightText, false);
        else{
            viewHolder.setVisible(R.id.NavBar_RightText, true);
            viewHolder.setText(R.id.NavBar_RightText, txt);
        }
    }

    /**
     * id can be any view inside the inflated layout, not only the six slots.
     */
    public void setViewEnabled(int id,boolean isEnabled){
        viewHolder.getView(id).setEnabled(isEnabled);
    }

    /**
     * Returns the current label whether or not the slot is visible.
     */
    public String getRightText(){
        return viewHolder.getText(R.id.NavBar_RightText).toString();
    }

    /**
     * The left first icon is hidden on every call, even when txt is empty, so this call never
     * leaves the icon and the left text showing together.
     */
    public void setLeftText(String txt){
        viewHolder.setInvisible(R.id.NavBar_LeftFirst, true);
        if(TextUtils.isEmpty(txt))
            viewHolder.setVisible(R.id.NavBar_LeftText, false);
        else{
            viewHolder.setVisible(R.id.NavBar_LeftText, true);
            viewHolder.setText(R.id.NavBar_LeftText, txt);
        }
    }

    /**
     * Tests > 0 rather than the presets' != 0, so a negative id also hides the icon.
     */
    public void setLeftView(int resId){
        if(resId > 0) {
            viewHolder.setInvisible(R.id.NavBar_LeftFirst, false);
            viewHolder.setImageResource(R.id.NavBar_LeftFirst, resId);
        } else{
            viewHolder.setInvisible(R.id.NavBar_LeftFirst, true);
        }
    }

    /**
     * Toggles the slot with setVisible, whereas the presets use setInvisible; a resId of zero or
     * below hides the slot.
     */
    public void setRightFirst(int resId){
        if(resId <= 0){
            viewHolder.setVisible(R.id.NavBar_RightFirst, false);
        }else{
            viewHolder.setVisible(R.id.NavBar_RightFirst, true);
            viewHolder.setImageResource(R.id.NavBar_RightFirst, resId);
        }
    }

    public void setLineIsShow(boolean isShow){
        viewHolder.setVisible(R.id.NavBar_Line, isShow);
    }

    public void setOnNavBarClick(OnNavBarClickListener onNavBarClick){
        this.onNavBarClick = onNavBarClick;
    }

    public ViewFinder getViewHolder(){
        return viewHolder;
    }

    /**
     * The callback receives only the position, not the view, so implementers switch on
     * NavBarPosition.
     */
    public interface OnNavBarClickListener{
        void onItemClick(NavBarPosition position);
    }
}
