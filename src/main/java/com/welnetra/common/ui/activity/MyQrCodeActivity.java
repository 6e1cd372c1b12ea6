/*
 * Shows the stored user's QR code on a screen with a navigation bar. initView finds the views and
 * makes the left nav button close the screen; initData then reads the nickname and username from
 * ProjectContext.security and relies on qrImageView having been assigned by initView. QR creation
 * is posted to the image view, which encodes a fixed prefix plus the username with the profile
 * bitmap and clips the result to rounded corners before display.
 */
package com.welnetra.common.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.QrCodeUtils;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 二维码显示界面
 */
public class MyQrCodeActivity extends BaseActivity {

    private CommonNavBar navBar;
    private ImageView qrImageView;

    @Override
    public void onClick(View v) {

    }

    //圆角
    public static Bitmap makeRoundBitmap(Bitmap bitmap, int rx, int ry) {
        // The output is a new ARGB_8888 bitmap of the same size, so the corners can be transparent
        // even when the input has no alpha channel.
        Bitmap paintingBoard = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paintingBoard);
        //设置paint的描述为抗锯齿，目的为了圆滑
        Paint paint = new Paint();
        //绘制的范围
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectf = new RectF(rect);
        paint.setAntiAlias(true);
        //首先将空间填充为透明的
        canvas.drawARGB(0, 0, 0, 0);
        //给面板设置颜色
        paint.setColor(0xff424242);
        //将bitmap部分透视绘制出来
        canvas.drawRoundRect(rectf, rx, ry, paint);
        // 在得到一个源图形于目标图形相交的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //将bitmap资源绘制到canvas
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return paintingBoard;
    }


    /**
     * The QR size comes from the view's measured size, which is 0 before layout, so this is only
     * called through post.
     */
    private void loadQrCode(String phone) {
        Bitmap bit = ImageLoader.loadBitmap((ImageView) viewHelper.getView(R.id.iv_head), ProjectContext.security.getString("profile"));
        Bitmap qrCodeBitmap = QrCodeUtils.createQrCode("sampleappuser_" + phone, qrImageView.getMeasuredWidth(), qrImageView.getMeasuredHeight(), bit);
        qrImageView.setImageBitmap(makeRoundBitmap(qrCodeBitmap, 4, 4));
    }

    @Override
    protected void initData() {
        String nickname = ProjectContext.security.getString("nickname");
        String phone = ProjectContext.security.getString("username");
        // TextUtils.isEmpty is true for both null and "", so in either case the layout's own text
        // stays.
        if (!TextUtils.isEmpty(nickname)) {
            viewHelper.setText(R.id.tv_name, nickname);
        }
        // Posting defers generation until the view has been measured.
        qrImageView.post(() -> {
            loadQrCode(phone);
        });

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.nav_btn_w_back_n, 0, getString(R.string.my_qrcode));
        navBar.setBG(R.color.default_colorPrimary);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick((navPosition) -> {
            //左一
            if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // The back icon set above sits in the LEFT_FIRST slot.
                finish();
            }
        });
        qrImageView = (ImageView) viewHelper.getView(R.id.iv_qrcode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_qrcode;
    }

    @Override
    protected void initStatusBar() {
        //设置状态栏
        setStatusBarColor(R.color.default_colorPrimary);
    }
}
