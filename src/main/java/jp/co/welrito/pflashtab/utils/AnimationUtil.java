/*
 * Flashes a text color to draw attention to an updated value.
 */
package jp.co.welrito.pflashtab.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * @brief アニメーション実装用クラス
 */
public class AnimationUtil {
    /**
     * アニメーションつきでテキストカラーを変更
     * @param textView 対象テキスト
     * @param startColor 変更開始色
     * @param baseColor 基準色
     */
    public static void updateAnimation(TextView textView, int startColor, int baseColor) {
        ValueAnimator colorAnim = ValueAnimator.ofArgb(startColor, 0);
        colorAnim.setDuration(500);
        colorAnim.setRepeatCount(2);
        colorAnim.addUpdateListener(valueAnimator -> textView.setTextColor((int) valueAnimator.getAnimatedValue()));
        colorAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setTextColor(baseColor);
            }
        });
        colorAnim.start();
    }
}
