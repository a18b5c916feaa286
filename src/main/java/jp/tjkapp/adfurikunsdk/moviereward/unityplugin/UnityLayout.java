/*
 * RelativeLayout used as the native ad root; the constructor adds one empty child RelativeLayout
 * with 0x0 size, and the controller adds ad frames beside it.
 */
package jp.tjkapp.adfurikunsdk.moviereward.unityplugin;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 親ネイティブルート用Layoutクラス
 */
class UnityLayout extends RelativeLayout {

    private RelativeLayout mCustomSizeAdRoot;

    /**
     * UnityLayoutコンストラクタ処理
     * @param context コンテキスト
     */
    public UnityLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * UnityLayout初期処理
     * @param context コンテキスト
     */
    private void init(Context context) {
        LayoutParams layoutParams = new LayoutParams(0, 0);
        mCustomSizeAdRoot = new RelativeLayout(context);

        addView(mCustomSizeAdRoot, layoutParams);
    }
}
