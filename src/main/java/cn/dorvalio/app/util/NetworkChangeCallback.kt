/*
 * Logs a warning line when a network matching the registered request becomes available or is lost;
 * it keeps no state.
 */
package cn.dorvalio.app.util

import android.net.ConnectivityManager
import android.net.Network
import com.elvishew.xlog.XLog

class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {

    /**
     * 网络可用时触发此函数
     * @param network 当前可用的网络
     */
    override fun onAvailable(network: Network) {
        XLog.w("NetworkChangeWorker: %s", "Network available")
    }

    /**
     * 网络丢失时触发此函数
     * @param network 丢失的网络
     */
    override fun onLost(network: Network) {
        XLog.w("NetworkChangeWorker: %s", "Network lost")
    }
}
