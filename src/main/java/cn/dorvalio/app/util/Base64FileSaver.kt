/*
 * Writes the Base64 payload of a data URL to the public Downloads directory under a name built
 * from the current milliseconds. It returns the file path, or null if an IOException occurs.
 */
package cn.dorvalio.app.util

import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import android.util.Base64

object Base64FileSaver {
    fun saveBase64ToFile(url: String): String? {
        // 获取公共下载目录
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The extension is the text between the first '/' and the first ';', so
        // "data:image/png;base64,..." gives "<millis>.png".
        val ext = url.substring(url.indexOf("/")+1, url.indexOf(";"))
        val fileName = "${System.currentTimeMillis()}.$ext"

        // 创建输出文件
        val file = File(downloadsDir, fileName)

        try {
            // 确保目录存在
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }


            // Everything after the first comma is treated as the Base64 body.
            val base64: String = url.substring(url.indexOf(",")+1)
            val imageBytes = Base64.decode(base64, Base64.DEFAULT)

            val fos = FileOutputStream(file)
            fos.write(imageBytes)
            fos.close()
        } catch (e: IOException) {
            Log.w("ExternalStorage", "Error writing $file", e)
            return null
        }

        return file.toString()
    }
}
