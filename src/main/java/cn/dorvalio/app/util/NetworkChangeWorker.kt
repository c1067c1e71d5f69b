/*
 * Background work that registers a NetworkChangeCallback for networks with internet capability and
 * reports success right away. The callback stays registered with the system after doWork returns.
 */
package cn.dorvalio.app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

class NetworkChangeWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {

        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Unregistering the previous run's callback first means only one callback stays
        // registered, however many times the work runs.
        activeCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        val networkCallback = NetworkChangeCallback()
        activeCallback = networkCallback
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()

        connectivityManager.registerNetworkCallback(
            networkRequest, networkCallback
        )

        return Result.success()
    }

    companion object {
        /**
         * Shared by all worker instances in the process, so a later run can find and replace the
         * earlier callback.
         */
        private var activeCallback: ConnectivityManager.NetworkCallback? = null
    }

}
