/*
 * Keeps one float window's view, layout params and window manager, so both getters can pass them
 * with the config's side pattern to whatever animator the config holds.
 */
package app.floatwindow

import android.animation.Animator
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.data.FloatConfig

/**
 * 使用浮窗配置中的动画器，为浮窗创建进入和退出动画；未配置动画器时返回 null
 */
class FloatAnimatorHelper(
    private val view: View,
    private val params: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val config: FloatConfig
) {
    fun getEnterAnimator(): Animator? {
        return config.floatAnimator?.enterAnim(view, params, windowManager, config.sidePattern)
    }

    fun getExitAnimator(): Animator? {
        return config.floatAnimator?.exitAnim(view, params, windowManager, config.sidePattern)
    }
}
