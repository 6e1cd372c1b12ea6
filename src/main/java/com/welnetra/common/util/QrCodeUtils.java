/*
 * Builds a QR code bitmap from a string with ZXing and can stamp a logo in its middle.
 * createQrCode asks QRCodeWriter for a width-by-height BitMatrix using UTF-8, the highest
 * error-correction level and a margin of 3 modules. It paints set modules black and the rest white
 * into an ARGB_8888 bitmap, then passes the bitmap to overlayLogo when a logo is given. Either
 * method returns null instead of throwing when encoding or drawing fails.
 */
package com.welnetra.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {

    /**
     * 叠加二维码图片
     *
     * @param qrBitmap   二维码图
     * @param logoBitmap logo图
     * @return bitmap
     */
    private static Bitmap overlayLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
        if (qrBitmap == null || logoBitmap == null) {
            return null;
        }
        //源图的宽高
        int width = qrBitmap.getWidth();
        int height = qrBitmap.getHeight();
        // logo图的宽高
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();

        // A zero-size code gives null, while a zero-size logo leaves the code untouched below.
        if (width == 0 || height == 0)
            return null;

        if (logoWidth == 0 || logoHeight == 0)
            return qrBitmap;

        // logo大小为二维码整体大小的1/4
        float scaleFactor = width * 1.0f / 4 / logoWidth;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bmp);
            //画入二维码
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            //画入logo
            canvas.save();
            // The logo is drawn centred at its natural size, and this scale about the canvas
            // centre shrinks it in place. In the example above, a 200 px logo drawn at x 100 ends
            // up spanning x 150 to 250.
            canvas.scale(scaleFactor, scaleFactor, width / 2, height / 2);
            canvas.drawBitmap(logoBitmap, (width - logoWidth) / 2, (height - logoHeight) / 2, null);
            canvas.restore();
        } catch (Exception e) {
            bmp = null;
            e.getStackTrace();
        }
        return bmp;
    }

    /**
     * 生成带logo的二维码
     *
     * @param content       链接
     * @param logoResBitmap logo图
     */
    public static Bitmap createQrCode(String content, int width,
                                      int height, Bitmap logoResBitmap) {
        try {
            // 配置参数
            Map<EncodeHintType, Object> map = new HashMap<EncodeHintType, Object>();
            map.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            map.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //二维码间的空格
            map.put(EncodeHintType.MARGIN, 3);
            // 生成矩阵
            BitMatrix bitMatrix = null;
            try {
                bitMatrix = new QRCodeWriter().encode(
                        content, BarcodeFormat.QR_CODE, width, height, map);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // Pixels are stored row by row: module (x, y) goes to index y * width + x, so in a 300
            // px wide code, (5, 2) is index 605.
            int[] pixels = new int[width * height];
            //生成二维码图片的格式
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap qrBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // An offset of 0 and a stride of width match the row-by-row layout of the pixels
            // array.
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // Without a logo, the plain code is returned; with one, overlayLogo may still return
            // null.
            qrBitmap = logoResBitmap == null ? qrBitmap : overlayLogo(qrBitmap, logoResBitmap);
            return qrBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
